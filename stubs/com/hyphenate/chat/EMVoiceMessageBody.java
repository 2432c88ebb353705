// Stand-in for the chat SDK's voice body (the chat service can't be had here).
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {
    /** Length in seconds. */
    private final int length;

    public EMVoiceMessageBody(File voiceFile, int length) {
        super(voiceFile.getPath());
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
