// Stand-in for the chat SDK's file-carrying body (the chat service can't be had here). Sender and
// receiver live in one process, so the file's "remote" address is the sender's local path, and
// downloadFile copies from it.
package com.hyphenate.chat;

public abstract class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;
    private final String remoteUrl;

    EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
        this.remoteUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
