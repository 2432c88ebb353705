// Stand-in for the chat SDK's group manager (the chat service can't be had here).
package com.hyphenate.chat;

public class EMGroupManager {

    public void loadAllGroups() {
    }
}
