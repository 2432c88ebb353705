package com.hyphenate.chatuidemo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chatuidemo.domain.EaseUser;

import java.util.List;

public class EaseCommonUtils {

    /**
     * Sets the user's initial letter from the nickname, or from the username when there is no
     * nickname: its first character in upper case when that is A-Z, otherwise "#". A Chinese
     * first character would need a pinyin library, which the app does not have, so it goes under
     * "#" too.
     */
    public static void setUserInitialLetter(EaseUser user) {
        String name = TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname();
        String letter = "#";
        if (!TextUtils.isEmpty(name)) {
            char first = Character.toUpperCase(name.charAt(0));
            if (first >= 'A' && first <= 'Z') {
                letter = String.valueOf(first);
            }
        }
        user.setInitialLetter(letter);
    }

    /**
     * The class name of the activity on top of the current task, or "" when there is none.
     */
    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks.isEmpty() ? "" : tasks.get(0).topActivity.getClassName();
    }

    /** 1 is a single chat, anything else a group chat. */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        return chatType == 1 ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat;
    }
}
