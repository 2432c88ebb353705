/*
 * onCreateChatRow builds a ChatRowRedPacket from the message, its list position and the adapter;
 * the rest of the presenter behaviour comes from EaseChatRowPresenter.
 */
package com.hyphenate.chatuidemo.widget.redpacket;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.widget.chatrow.EaseChatRow;
import com.hyphenate.chatuidemo.widget.presenter.EaseChatRowPresenter;

public class ChatRowRedPacketPresenter extends EaseChatRowPresenter {
    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new ChatRowRedPacket(context, message, position, adapter);
    }
}
