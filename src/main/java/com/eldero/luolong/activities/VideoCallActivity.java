package com.eldero.luolong.activities;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 视频通话：和语音通话一样，只是打出去的是视频通话。
 */
public class VideoCallActivity extends VoiceCallActivity {

    @Override
    protected void makeCall(String username) throws HyphenateException {
        EMClient.getInstance().callManager().makeVideoCall(username);
    }
}
