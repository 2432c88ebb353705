package com.eldero.luolong.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.utils.CsUtil;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 语音通话（占位：没有通话服务）。显示对方（username）和状态，挂断就关掉。
 * isComingCall：true 对方打来，false 我打出去。
 */
public class VoiceCallActivity extends BaseActivity {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.call_avatar)
    ImageView call_avatar;
    @ViewInject(R.id.call_name)
    TextView call_name;
    @ViewInject(R.id.call_state)
    TextView call_state;
    @ViewInject(R.id.call_hangup)
    TextView call_hangup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        String username = getIntent().getStringExtra("username");
        boolean isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        EaseUserUtils.setNickAvatar(username, call_avatar, call_name);
        call_state.setText(isComingCall ? CsUtil.getString(getIncomingText()) : CsUtil.getString(R.string.chatui_calling));
        call_hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 来电时的状态文字 */
    protected int getIncomingText() {
        return R.string.chatui_voice_incoming;
    }
}
