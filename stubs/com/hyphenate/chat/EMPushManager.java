// Stand-in for the chat SDK's push manager (the push service can't be had here): nothing here
// shows a push, so the nickname it would carry is taken and dropped.
package com.hyphenate.chat;

public class EMPushManager {
    public boolean updatePushNickname(String nickname) {
        return true;
    }
}
