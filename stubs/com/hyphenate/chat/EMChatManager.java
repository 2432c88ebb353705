// Stand-in for the chat SDK's chat manager (the chat service can't be had here).
package com.hyphenate.chat;

public class EMChatManager {

    public void loadAllConversations() {
    }
}
