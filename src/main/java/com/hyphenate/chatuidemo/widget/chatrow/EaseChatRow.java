/*
 * Builds one chat list row with an avatar, an optional sender name and a bubble, and rebinds it to
 * other messages through setUpView. The constructor inflates the frame, lets onInflateView fill
 * the bubble, then binds the first message. Each bind places the avatar by sender and then calls
 * onSetUpView to fill the bubble. Subclasses replace both hooks together, since onSetUpView uses
 * the views onInflateView found. The base bubble shows text, image, voice and video messages and
 * opens a viewer or player on tap.
 */
package com.hyphenate.chatuidemo.widget.chatrow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.activities.ClickImage;
import com.eldero.luolong.camera.VideoUrlActivity;
import com.eldero.luolong.utils.CsUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chatuidemo.utils.EaseSmileUtils;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;

import java.io.File;

/**
 * 聊天列表的一行：头像、（群聊里别人的）名字和气泡。自己发的靠右。
 * 这里的气泡显示文字、图片、语音和视频消息；子类换掉 onInflateView / onSetUpView 显示自己的气泡。
 */
public class EaseChatRow extends LinearLayout {
    protected Context context;
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;

    protected ImageView userAvatarView;
    protected TextView usernickView;
    protected LinearLayout columnLayout;
    protected LinearLayout bubbleLayout;

    private TextView contentView;
    private ImageView imageView;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        setOrientation(HORIZONTAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.main_margin);
        setPadding(padding, padding / 2, padding, padding / 2);
        LayoutInflater.from(context).inflate(R.layout.chatui_row, this);
        userAvatarView = (ImageView) findViewById(R.id.chatrow_avatar);
        usernickView = (TextView) findViewById(R.id.chatrow_nick);
        columnLayout = (LinearLayout) findViewById(R.id.chatrow_column);
        bubbleLayout = (LinearLayout) findViewById(R.id.chatrow_bubble);
        // This hook runs inside the super constructor, before a subclass's constructor body and
        // field initializers.
        onInflateView();
        setUpView(message, position);
    }

    /**
     * 把这一行换成 message（列表复用这一行时）
     */
    public void setUpView(EMMessage message, int position) {
        this.message = message;
        this.position = position;
        // A message counts as sent by this user when its sender equals the logged-in account.
        boolean isSend = message.getFrom().equals(EMClient.getInstance().getCurrentUser());
        // 自己发的：头像在右边，气泡靠右
        removeView(userAvatarView);
        addView(userAvatarView, isSend ? 1 : 0);
        columnLayout.setGravity(isSend ? Gravity.RIGHT : Gravity.LEFT);
        bubbleLayout.setBackgroundResource(isSend ? R.drawable.chatui_bubble_send : R.drawable.chatui_bubble_receive);
        // Names appear only on other people's messages in group chats.
        boolean showNick = !isSend && message.getChatType() == EMMessage.ChatType.GroupChat;
        usernickView.setVisibility(showNick ? VISIBLE : GONE);
        EaseUserUtils.setNickAvatar(message.getFrom(), userAvatarView, usernickView);
        onSetUpView();
    }

    /**
     * 气泡里的内容
     */
    protected void onInflateView() {
        LayoutInflater.from(context).inflate(R.layout.chatui_row_content, bubbleLayout);
        contentView = (TextView) findViewById(R.id.chatrow_text);
        imageView = (ImageView) findViewById(R.id.chatrow_image);
    }

    /**
     * 按消息类型填气泡
     */
    protected void onSetUpView() {
        // Every state a message type may change is reset first, because a reused row still carries
        // the previous message's visibility and click handler.
        contentView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        bubbleLayout.setOnClickListener(null);
        // setOnClickListener makes the view clickable even when given null, so clickable is
        // cleared after it.
        bubbleLayout.setClickable(false);
        switch (message.getType()) {
            case TXT:
                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                contentView.setText(EaseSmileUtils.getSmiledText(context, txtBody.getMessage()), TextView.BufferType.SPANNABLE);
                break;
            case IMAGE:
                EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
                // The local copy is used when it exists on disk, otherwise the remote URL; isNet
                // tells the viewer which one it got.
                final boolean isLocal = isLocalFile(imgBody.getLocalUrl());
                final String path = isLocal ? imgBody.getLocalUrl() : imgBody.getRemoteUrl();
                contentView.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                CsUtil.setGlide(path, R.mipmap.default_image, imageView);
                bubbleLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ClickImage.picture is a static list, so it is emptied and refilled with
                        // just this picture, shown at index 0.
                        ClickImage.picture.clear();
                        ClickImage.picture.add(path);
                        context.startActivity(new Intent(context, ClickImage.class)
                                .putExtra("isNet", !isLocal)
                                .putExtra("index", 0)
                                .putExtra("user_id", message.getFrom()));
                    }
                });
                break;
            case VOICE:
                final EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
                contentView.setText(CsUtil.getString(R.string.chatui_voice_msg) + " " + voiceBody.getLength() + "''");
                bubbleLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EaseChatRowVoicePlayer player = EaseChatRowVoicePlayer.getInstance(context);
                        // The player is shared across all rows, so a tap while any clip plays only
                        // stops that clip; a second tap plays this one.
                        if (player.isPlaying()) {
                            player.stop();
                        } else {
                            player.play(voiceBody.getLocalUrl(), null);
                        }
                    }
                });
                break;
            case VIDEO:
                final EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();
                contentView.setText(R.string.chatui_video_msg);
                bubbleLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, VideoUrlActivity.class)
                                .putExtra("filePath", videoBody.getLocalUrl())
                                .putExtra("isUrl", false));
                    }
                });
                break;
            default:
                // Other message types get an empty text bubble rather than keeping the previous
                // message's text.
                contentView.setText("");
                break;
        }
    }

    private static boolean isLocalFile(String path) {
        // Null or empty paths, and paths with no file on disk, count as not local.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
