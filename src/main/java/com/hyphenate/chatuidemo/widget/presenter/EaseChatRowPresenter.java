/*
 * Base for factories that each build a chat row for one custom message kind; createChatRow
 * delegates to the subclass's onCreateChatRow.
 */
package com.hyphenate.chatuidemo.widget.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.widget.chatrow.EaseChatRow;

/**
 * 给一种自定义消息生成它的行（见 EaseCustomChatRowProvider）。
 */
public abstract class EaseChatRowPresenter {

    public EaseChatRow createChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return onCreateChatRow(context, message, position, adapter);
    }

    /**
     * Returns a new row bound to message at position.
     */
    protected abstract EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter);
}
