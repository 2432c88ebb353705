// Stand-in for the chat SDK's file-carrying body (the chat service can't be had here). Sender and
// receiver live in one process, so the file's "remote" address is the sender's local path, and
// downloadFile copies from it.
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    private String localUrl;
    private final String remoteUrl;
    private final String fileName;

    EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
        this.remoteUrl = localUrl;
        this.fileName = new File(localUrl).getName();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
