package com.eldero.luolong.activities;

import com.eldero.luolong.R;

/**
 * 视频通话（占位：没有通话服务），和语音通话一样只显示对方和挂断。
 */
public class VideoCallActivity extends VoiceCallActivity {

    @Override
    protected int getIncomingText() {
        return R.string.chatui_video_incoming;
    }
}
