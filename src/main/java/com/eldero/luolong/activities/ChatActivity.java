/*
 * Chat screen for one user or one group. onCreate opens the chat SDK conversation named by the
 * userId extra, builds the title, background and input menu, and sends forwarded content once.
 * Every outgoing message passes through sendMessage, which marks group messages and calls refresh;
 * refresh copies the whole conversation into the adapter's list and scrolls to the newest message.
 * The message listener is registered in onResume and removed in onPause, so messages that arrive
 * while paused appear on the next resume. Extend-menu items open other screens, and
 * onActivityResult turns their results into image, video or red-packet messages, or into new group
 * members.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.camera.CameraActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.hyphenate.chatuidemo.domain.EaseEmojicon;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.hyphenate.chatuidemo.widget.EaseChatExtendMenu;
import com.hyphenate.chatuidemo.widget.EaseChatInputMenu;
import com.hyphenate.chatuidemo.widget.EaseVoiceRecorderView;
import com.hyphenate.chatuidemo.widget.chatrow.EaseChatRow;
import com.hyphenate.chatuidemo.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.chatuidemo.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.chatuidemo.widget.redpacket.ChatRowRedPacketPresenter;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 和一个用户（或一个群，chatType 2）的聊天：消息列表，发文字和表情、语音、图片、红包、收藏，群里还能加人；
 * 带 file_path 打开时先把转发来的内容发出去（file_type 0 文字 1 图片 2 语音 3 视频，file_time 语音秒数）。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /** 打开着的聊天页；别的页面转发前先关掉它 */
    public static ChatActivity activityInstance;

    /**
     * Ids handed to registerExtendMenuItem and switched on in MyItemClickListener. Each chat
     * registers only one of ITEM_ADD_MEMBERS and ITEM_FAVOURITES: groups get the first, one-to-one
     * chats the second.
     */
    static final int ITEM_PICTURE = 1;
    static final int ITEM_TAKE_PICTURE = 2;
    static final int ITEM_RED_PACKET = 3;
    static final int ITEM_ADD_MEMBERS = 4;
    static final int ITEM_FAVOURITES = 5;

    /**
     * These fields are null until ViewUtils.inject runs in onCreate, so nothing may touch them
     * before that call.
     */
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;
    @ViewInject(R.id.chat_bg)
    ImageView chat_bg;
    @ViewInject(R.id.chat_list)
    ListView chat_list;
    @ViewInject(R.id.chat_input)
    EaseChatInputMenu chat_input;
    @ViewInject(R.id.chat_recorder)
    EaseVoiceRecorderView chat_recorder;

    /** 对方的用户 id，群聊时是群 id */
    private String toChatUsername;
    /**
     * Set from the chatType extra; a missing extra defaults to 1, which makes this a one-to-one
     * chat.
     */
    private boolean isGroup;
    /**
     * Fetched once in onCreate; refresh reads every message from it.
     */
    private EMConversation conversation;
    /**
     * Backing list of the adapter; refresh replaces its contents each time.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        // Set before any forward is sent, so other screens can find and close this page.
        activityInstance = this;
        toChatUsername = getIntent().getStringExtra("userId");
        isGroup = getIntent().getIntExtra("chatType", 1) == 2;
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                isGroup ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        initView();
        // 重建时不再发一次
        if (savedInstanceState == null) {
            sendForward();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up messages that arrived while the listener was
        // removed.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 转发时新的聊天页可能已经打开
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    private void initView() {
        titlebar_left.setOnClickListener(this);
        titlebar_right.setVisibility(View.VISIBLE);
        titlebar_righti.setVisibility(View.VISIBLE);
        titlebar_right.setOnClickListener(this);
        if (isGroup) {
            // The group can be unknown locally; in that case the title falls back to the raw group
            // id.
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            titlebar_text.setText(group == null ? toChatUsername : group.getGroupName());
        } else {
            EaseUserUtils.setNickAvatar(toChatUsername, null, titlebar_text);
        }
        // 聊天设置里选的背景
        String background = SharedpUtil.getString(KeyBean.background, "");
        // An empty saved value keeps the layout's default background.
        if (!TextUtils.isEmpty(background)) {
            CsUtil.setGlide(background, R.color.main_bg, chat_bg);
        }

        chat_list.setAdapter(adapter);

        MyItemClickListener itemClickListener = new MyItemClickListener();
        chat_input.registerExtendMenuItem(R.string.chatui_picture, R.mipmap.xiangce, ITEM_PICTURE, itemClickListener);
        chat_input.registerExtendMenuItem(R.string.chatui_take_pic, R.mipmap.paizhao, ITEM_TAKE_PICTURE, itemClickListener);
        chat_input.registerExtendMenuItem(R.string.chatui_red_packet, R.drawable.chatui_red_item, ITEM_RED_PACKET, itemClickListener);
        if (isGroup) {
            chat_input.registerExtendMenuItem(R.string.Select_the_contact, R.mipmap.jiahaohui, ITEM_ADD_MEMBERS, itemClickListener);
        } else {
            chat_input.registerExtendMenuItem(R.string.click_colletiont, R.mipmap.default_image, ITEM_FAVOURITES, itemClickListener);
        }
        chat_input.init(null);
        chat_input.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String s) {
                // Typed text becomes a plain text message; sendMessage adds the group chat type
                // when needed.
                sendMessage(EMMessage.createTxtSendMessage(s, toChatUsername));
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View view, MotionEvent motionEvent) {
                // The recorder view handles the press gesture. Its completion callback sends a
                // voice message carrying the recorded file and length.
                return chat_recorder.onPressToSpeakBtnTouch(view, motionEvent, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendMessage(EMMessage.createVoiceSendMessage(voiceFilePath, voiceTimeLength, toChatUsername));
                    }
                });
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon easeEmojicon) {
                // A big expression is sent as a text message whose body is the emoji's name.
                sendMessage(EMMessage.createTxtSendMessage(easeEmojicon.getName(), toChatUsername));
            }
        });
    }

    class MyItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        @Override
        public void onClick(int itemId, View view) {
            switch (itemId) {
                case ITEM_PICTURE:
                    // Both picture items open the same screen with the same request code and
                    // differ only in the action extra. Their results are told apart later by
                    // resultCode (3020 or 3021), not by request code.
                    startActivityForResult(new Intent(ChatActivity.this, SCPActivity.class).putExtra("isVideo", 2).putExtra("action", 2), 3020);
                    break;
                case ITEM_TAKE_PICTURE:
                    startActivityForResult(new Intent(ChatActivity.this, SCPActivity.class).putExtra("isVideo", 2).putExtra("action", 1), 3020);
                    break;
                case ITEM_RED_PACKET:
                    // 发好后返回 1235
                    startActivityForResult(new Intent(ChatActivity.this, SendRedActivity.class)
                            .putExtra("id", toChatUsername).putExtra("isGroup", isGroup), 1234);
                    break;
                case ITEM_ADD_MEMBERS:
                    // 群里原有的人勾着不能去掉，返回 1235 和新选的 newmembers
                    startActivityForResult(new Intent(ChatActivity.this, ChooseGActivity.class).putExtra("groupId", toChatUsername), 1236);
                    break;
                case ITEM_FAVOURITES:
                    // 长按一条收藏转发，问过后发到这个聊天
                    startActivity(new Intent(ChatActivity.this, ColletionActivity.class).putExtra("user_id", toChatUsername));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The title bar's right button is made visible in initView.
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // 聊天设置：群是群名片，单聊是对方资料
                if (isGroup) {
                    startActivity(new Intent(this, GroupErActivity.class).putExtra("groupid", toChatUsername));
                } else {
                    startActivity(new Intent(this, UserProfileActivity.class).putExtra("username", toChatUsername));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are matched mainly on resultCode. requestCode matters only for 1235: 1235 from
        // request 1236 means new group members, and any other 1235 means a red packet. So the 1236
        // branch must come before the bare 1235 one.
        if (resultCode == 3020) {
            // 相机拍的照片或录的视频
            String filePath = data.getStringExtra("filePath");
            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToastN(CsUtil.getString(R.string.chatui_read_failed));
            } else if (filePath.endsWith(".mp4")) {
                sendMessage(EMMessage.createVideoSendMessage(filePath, "", 0, toChatUsername));
            } else {
                sendMessage(EMMessage.createImageSendMessage(filePath, false, toChatUsername));
            }
        } else if (resultCode == 3021) {
            // 相册选的照片
            for (String filePath : CameraActivity.selectList) {
                sendMessage(EMMessage.createImageSendMessage(filePath, false, toChatUsername));
            }
            CameraActivity.selectList.clear();
        } else if (resultCode == 1235 && requestCode == 1236) {
            addMembers(data.getStringArrayExtra("newmembers"));
        } else if (resultCode == 1235) {
            sendRedPacket(data);
        }
    }

    /**
     * 把新选的人加进群
     */
    private void addMembers(final String[] members) {
        // The blocking SDK call is handed to offMain with no follow-up runnable, so this screen
        // does not refresh after the members are added.
        offMain(new ChatCall() {
            @Override
            public void run() throws HyphenateException {
                EMClient.getInstance().groupManager().addUsersToGroup(toChatUsername, members);
            }
        }, null);
    }

    /**
     * 发转发来的内容（file_path 为空就没有）
     */
    private void sendForward() {
        // Called only on a first create, so a recreated activity does not send the same forward
        // twice.
        String path = getIntent().getStringExtra("file_path");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String type = getIntent().getStringExtra("file_type");
        String time = getIntent().getStringExtra("file_time");
        // The length is used only for voice and video; an empty file_time gives 0.
        int length = TextUtils.isEmpty(time) ? 0 : Integer.parseInt(time);
        // Example: type "2" with file_time "7" sends a 7-second voice message from file_path. Any
        // type other than "0" to "3" sends nothing.
        if ("0".equals(type)) {
            // 文字就在 file_path 里
            sendMessage(EMMessage.createTxtSendMessage(path, toChatUsername));
        } else if ("1".equals(type)) {
            sendMessage(EMMessage.createImageSendMessage(path, false, toChatUsername));
        } else if ("2".equals(type)) {
            sendMessage(EMMessage.createVoiceSendMessage(path, length, toChatUsername));
        } else if ("3".equals(type)) {
            sendMessage(EMMessage.createVideoSendMessage(path, "", length, toChatUsername));
        }
    }

    /**
     * 红包发好后：一条带红包属性的消息，显示成红包行
     */
    private void sendRedPacket(Intent data) {
        String greeting = data.getStringExtra("greeting");
        // The greeting is both the message body and an attribute. The non-empty redpacketId
        // attribute is what makes rowProvider choose the red-packet row.
        EMMessage message = EMMessage.createTxtSendMessage(greeting, toChatUsername);
        message.setAttribute("redpacketId", data.getStringExtra("redpacketId"));
        message.setAttribute("redpacketType", data.getStringExtra("redpacketType"));
        message.setAttribute("money", data.getStringExtra("money"));
        message.setAttribute("greeting", greeting);
        sendMessage(message);
    }

    private void sendMessage(EMMessage message) {
        // Only group messages need their type set; then refresh shows the outgoing message at
        // once.
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    /**
     * 红包领取的通知（type 2 领了，3 已领完），发给红包的主人 userId；不用开着聊天页
     */
    public static void sendRedPanketAct(String redId, String type, String userId) {
        // Static, so it can be called without this screen open. Every type other than "2" gets the
        // "all taken" text, and a null redId is stored as "".
        String text = CsUtil.getString("2".equals(type) ? R.string.chatui_red_get : R.string.chatui_red_over);
        EMMessage message = EMMessage.createTxtSendMessage(text, userId);
        message.setAttribute("redpacketAct", type);
        message.setAttribute("redpacketActId", redId == null ? "" : redId);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private void refresh() {
        // Rebuilds the whole list from the conversation rather than appending, and marks
        // everything read on each call.
        messages.clear();
        messages.addAll(conversation.getAllMessages());
        conversation.markAllMessagesAsRead();
        adapter.notifyDataSetChanged();
        chat_list.setSelection(messages.size() - 1);
    }

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            // refresh touches the list view, so it is posted to the UI thread instead of running
            // in the SDK callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    };

    /** 自定义的行：红包 */
    private final EaseCustomChatRowProvider rowProvider = new EaseCustomChatRowProvider() {
        @Override
        public int getCustomChatRowTypeCount() {
            return 1;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // Returns 1 for a non-empty redpacketId and 0 otherwise. These values are also the
            // adapter's view types, so they must stay below getViewTypeCount().
            return TextUtils.isEmpty(message.getStringAttribute("redpacketId", "")) ? 0 : 1;
        }

        @Override
        public EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            // Returns null for ordinary messages, so getView falls back to a plain EaseChatRow.
            return getCustomChatRowType(message) == 1 ? new ChatRowRedPacketPresenter() : null;
        }
    };

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // 1 + 1 = 2 view types: 0 for ordinary messages and 1 for red packets.
            return 1 + rowProvider.getCustomChatRowTypeCount();
        }

        /** 0 普通消息，其余是自定义的 */
        @Override
        public int getItemViewType(int position) {
            return rowProvider.getCustomChatRowType(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            // ListView hands back a recycled view only of the same view type, so a red-packet row
            // is reused only for another red packet. setUpView rebinds the row to the new message
            // and position.
            if (convertView != null) {
                ((EaseChatRow) convertView).setUpView(message, position);
                return convertView;
            }
            EaseChatRowPresenter presenter = rowProvider.getCustomChatRow(message, position, this);
            if (presenter != null) {
                return presenter.createChatRow(ChatActivity.this, message, position, this);
            }
            return new EaseChatRow(ChatActivity.this, message, position, this);
        }
    }
}
