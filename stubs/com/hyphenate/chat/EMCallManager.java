// Stand-in for the chat SDK's call manager (the call service, with the device's microphone, camera
// and speaker, can't be had here). It places one call at a time; the call rings until it is ended,
// and carries no sound or picture.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMCallManager {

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
            throw new HyphenateException("not logged in");
        }
        if (callee != null) {
            throw new HyphenateException("a call to " + callee + " is going on");
        }
        callee = username;
    }

    public synchronized void endCall() throws HyphenateException {
        if (callee == null) {
            throw new HyphenateException("no call");
        }
        callee = null;
    }
}
