package com.hyphenate.chatuidemo;

import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;

/**
 * The new-message notification settings, kept in the app's preferences so they survive a
 * restart. All three are on until the user turns them off.
 */
public class DemoModel {
    private static final String NOTIFICATION = KeyBean.app_sign + "setting_notification";
    private static final String SOUND = KeyBean.app_sign + "setting_sound";
    private static final String VIBRATE = KeyBean.app_sign + "setting_vibrate";

    public boolean getSettingMsgNotification() {
        return SharedpUtil.getBoolean(NOTIFICATION, true);
    }

    public void setSettingMsgNotification(boolean on) {
        SharedpUtil.putBoolean(NOTIFICATION, on);
    }

    public boolean getSettingMsgSound() {
        return SharedpUtil.getBoolean(SOUND, true);
    }

    public void setSettingMsgSound(boolean on) {
        SharedpUtil.putBoolean(SOUND, on);
    }

    public boolean getSettingMsgVibrate() {
        return SharedpUtil.getBoolean(VIBRATE, true);
    }

    public void setSettingMsgVibrate(boolean on) {
        SharedpUtil.putBoolean(VIBRATE, on);
    }
}
