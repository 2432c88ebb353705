/*
 * Chat row for red packet messages. The bubble shows the greeting attribute, and a tap opens
 * RedInfoActivity with the packet id and whether the chat is a group.
 */
package com.hyphenate.chatuidemo.widget.redpacket;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.activities.RedInfoActivity;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.widget.chatrow.EaseChatRow;

/**
 * 红包消息的一行：红色气泡显示祝福语，点了打开红包（RedInfoActivity）。
 * 消息的属性 redpacketId、greeting 由 ChatActivity 发红包时写上。
 */
public class ChatRowRedPacket extends EaseChatRow {
    /**
     * This field has no initializer because onInflateView sets it during the super constructor,
     * and an initializer would run afterwards and reset it.
     */
    private TextView chatrow_greeting;

    public ChatRowRedPacket(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        LayoutInflater.from(context).inflate(R.layout.chatui_row_redpacket, bubbleLayout);
        chatrow_greeting = (TextView) findViewById(R.id.chatrow_greeting);
    }

    @Override
    protected void onSetUpView() {
        // This runs after setUpView has set the send or receive bubble, so the red background
        // replaces it for both directions.
        bubbleLayout.setBackgroundResource(R.drawable.chatui_bubble_red);
        // A missing attribute gives an empty greeting here and an empty id on tap.
        chatrow_greeting.setText(message.getStringAttribute("greeting", ""));
        bubbleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, RedInfoActivity.class)
                        .putExtra("rid", message.getStringAttribute("redpacketId", ""))
                        .putExtra("isGroup", message.getChatType() == EMMessage.ChatType.GroupChat));
            }
        });
    }
}
