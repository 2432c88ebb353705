// Stand-in for the chat SDK's image body (the chat service can't be had here).
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {

    public EMImageMessageBody(File imageFile) {
        super(imageFile.getPath());
    }
}
