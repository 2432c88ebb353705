/*
 * Message notification settings backed by the chat helper's DemoModel, with a one-tap mute switch
 * and separate sound and vibrate switches. The selected state of the three images is never stored
 * here; showView derives it from the model. Each click updates the model and then calls showView
 * again. Mute appears selected when notification is off, or when both sound and vibrate are off.
 * Turning sound or vibrate on also switches notification on.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.utils.CsUtil;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.DemoModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class NotifyActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.notify_onekey)
    ImageView notify_onekey;
    @ViewInject(R.id.notify_voice)
    ImageView notify_voice;
    @ViewInject(R.id.notify_shake)
    ImageView notify_shake;

    /**
     * Set in initView, so showView must run after it, as onCreate orders them.
     */
    private DemoModel settingsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        initView();
        showView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.set_message));
        titlebar_left.setOnClickListener(this);
        notify_voice.setOnClickListener(this);
        notify_shake.setOnClickListener(this);
        notify_onekey.setOnClickListener(this);
        settingsModel = DemoHelper.getInstance().getModel();
    }

    private void showView() {
        // For example, notification true with sound and vibrate both false takes the else branch
        // and shows mute selected, even though the notification flag stays true.
        if (settingsModel.getSettingMsgNotification() && (settingsModel.getSettingMsgSound() || settingsModel.getSettingMsgVibrate())) {
            notify_onekey.setSelected(false);
            if (settingsModel.getSettingMsgSound()) {
                notify_voice.setSelected(true);
            } else {
                notify_voice.setSelected(false);
            }
            if (settingsModel.getSettingMsgVibrate()) {
                notify_shake.setSelected(true);
            } else {
                notify_shake.setSelected(false);
            }
        } else {
            notify_onekey.setSelected(true);
            notify_voice.setSelected(false);
            notify_shake.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before handling any click.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);                 //键盘隐藏
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.notify_onekey:
                // Selected mute means everything is off now, so the click turns all three flags
                // on. Otherwise it turns all three off.
                if (notify_onekey.isSelected()) {
                    settingsModel.setSettingMsgNotification(true);
                    settingsModel.setSettingMsgSound(true);
                    settingsModel.setSettingMsgVibrate(true);
                } else {
                    settingsModel.setSettingMsgNotification(false);
                    settingsModel.setSettingMsgSound(false);
                    settingsModel.setSettingMsgVibrate(false);
                }
                showView();
                break;
            case R.id.notify_voice:
                // Turning sound off leaves the notification flag as it is. If vibrate is also off,
                // showView then shows mute selected.
                if (notify_voice.isSelected()) {
                    settingsModel.setSettingMsgSound(false);
                } else {
                    // From the muted state, tapping voice sets notification and sound to true and
                    // leaves vibrate false. The result is voice selected, shake not selected and
                    // mute not selected.
                    if (!settingsModel.getSettingMsgNotification()) {
                        settingsModel.setSettingMsgNotification(true);
                    }
                    settingsModel.setSettingMsgSound(true);
                }
                showView();
                break;
            case R.id.notify_shake:
                // Same rules as the voice switch, applied to the vibrate flag.
                if (notify_shake.isSelected()) {
                    settingsModel.setSettingMsgVibrate(false);
                } else {
                    if (!settingsModel.getSettingMsgNotification()) {
                        settingsModel.setSettingMsgNotification(true);
                    }
                    settingsModel.setSettingMsgVibrate(true);
                }
                showView();
                break;
        }

    }
}
