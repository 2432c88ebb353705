package com.eldero.luolong.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 语音通话：打开就通过通话服务呼叫对方（username），显示对方和状态；挂断（或离开这页）结束通话。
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

    /** 通话已经打出去，还没结束 */
    private boolean calling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        String username = getIntent().getStringExtra("username");
        EaseUserUtils.setNickAvatar(username, call_avatar, call_name);
        call_state.setText(CsUtil.getString(R.string.chatui_calling));
        call_hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            makeCall(username);
            calling = true;
        } catch (HyphenateException e) {
            ToastUtil.showToastN(e.getMessage());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (calling) {
            try {
                EMClient.getInstance().callManager().endCall();
            } catch (HyphenateException e) {
                // 通话已经结束了
            }
        }
    }

    /** 呼叫对方 */
    protected void makeCall(String username) throws HyphenateException {
        EMClient.getInstance().callManager().makeVoiceCall(username);
    }
}
