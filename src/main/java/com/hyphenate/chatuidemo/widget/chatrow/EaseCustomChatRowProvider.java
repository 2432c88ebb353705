package com.hyphenate.chatuidemo.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.widget.presenter.EaseChatRowPresenter;

/**
 * 自定义消息类型监听器，用来返回自定义消息的布局以及该消息所占消息类型的总数
 *
 */
public interface EaseCustomChatRowProvider {
    //返回消息的类型数量
	int getCustomChatRowTypeCount();
	
	//根据EMMessage来判断应该使用哪个layout
	int getCustomChatRowType(EMMessage message);
	
	//准备展示的View
	EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
