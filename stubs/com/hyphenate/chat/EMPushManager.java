// Stand-in for the chat SDK's push manager (the push service can't be had here): it keeps the
// nickname that pushes would carry.
package com.hyphenate.chat;

public class EMPushManager {
    private String pushNickname;

    public boolean updatePushNickname(String nickname) {
        pushNickname = nickname;
        return true;
    }
}
