// Stand-in for the chat SDK's call manager (the call service, with the device's microphone, camera
// and speaker, can't be had here). It places one call at a time; the call rings until it is ended,
// and carries no sound or picture.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMCallManager {
    public static final int USER_NOT_LOGIN = 201;
    public static final int CALL_BUSY = 801;
    public static final int NO_ACTIVE_CALL = 802;

    /** The user being called, or null when there is no call. */
    private String callee;

    public void makeVoiceCall(String username) throws HyphenateException {
        call(username);
    }

    public void makeVideoCall(String username) throws HyphenateException {
        call(username);
    }

    private synchronized void call(String username) throws HyphenateException {
        if (EMClient.getInstance().getCurrentUser() == null) {
            throw new HyphenateException(USER_NOT_LOGIN, "not logged in");
        }
        if (callee != null) {
            throw new HyphenateException(CALL_BUSY, "a call to " + callee + " is going on");
        }
        callee = username;
    }

    public synchronized void endCall() throws HyphenateException {
        if (callee == null) {
            throw new HyphenateException(NO_ACTIVE_CALL, "no call");
        }
        callee = null;
    }
}
