// Stand-in for the chat SDK's video body (the chat service can't be had here).
package com.hyphenate.chat;

public class EMVideoMessageBody extends EMFileMessageBody {
    public EMVideoMessageBody(String videoPath) {
        super(videoPath);
    }
}
