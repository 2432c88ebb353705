/*
 * Shows the Find tab's entries with counts of unread notices. Each onResume rebuilds the shared
 * static lists zones and quans from the admin conversation. It then sets the zone counter and the
 * circle banner from the sizes of those lists, and the banner shows the avatar of the last unread
 * circle notice. Tapping the banner marks those circle notices as read and opens
 * NewCommentActivity with their count.
 */
package com.eldero.luolong.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.activities.NewCommentActivity;
import com.eldero.luolong.activities.QuanPActivity;
import com.eldero.luolong.activities.ZoneActivity;
import com.eldero.luolong.utils.CsUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的“发现”：进入个人空间和朋友圈。
 * 点赞和评论的通知是 admin 发来的聊天消息（属性 id、model、user_id、content、url），
 * 每次回到这里都从 admin 会话里取出未读的：model 为 circle 的放进 quans（朋友圈），
 * zone 和 album 的放进 zones（个人空间，ZoneActivity 的新消息条读它）。
 */
public class FindFragment extends Fragment implements View.OnClickListener {
    /**
     * Static so other screens can read them; they hold only the unread notices found by the last
     * onResume.
     */
    public static List<EMMessage> zones = new ArrayList<>();
    public static List<EMMessage> quans = new ArrayList<>();

    private TextView find_zonen;
    private LinearLayout find_new;
    private ImageView find_newa;
    private TextView find_newc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        find_zonen = (TextView) view.findViewById(R.id.find_zonen);
        find_new = (LinearLayout) view.findViewById(R.id.find_new);
        find_newa = (ImageView) view.findViewById(R.id.find_newa);
        find_newc = (TextView) view.findViewById(R.id.find_newc);
        view.findViewById(R.id.find_zonell).setOnClickListener(this);
        view.findViewById(R.id.find_quanll).setOnClickListener(this);
        find_new.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first, so notices read since the last visit drop out.
        zones.clear();
        quans.clear();
        for (EMMessage message : adminConversation().getAllMessages()) {
            if (message.isUnread()) {
                // A message without a model attribute reads as empty and is ignored.
                String model = message.getStringAttribute("model", "");
                if ("circle".equals(model)) {
                    quans.add(message);
                } else if ("zone".equals(model) || "album".equals(model)) {
                    zones.add(message);
                }
            }
        }
        if (zones.size() > 0) {
            // With 3 notices, the text is 3 followed by the two string resources.
            find_zonen.setText(zones.size() + CsUtil.getString(R.string.zone_say1) + CsUtil.getString(R.string.new_message));
            find_zonen.setVisibility(View.VISIBLE);
        } else {
            find_zonen.setVisibility(View.GONE);
        }
        if (quans.size() > 0) {
            //最新一条的人
            EaseUserUtils.setNickAvatar(quans.get(quans.size() - 1).getStringAttribute("user_id", ""), find_newa, null);
            find_newc.setText(quans.size() + CsUtil.getString(R.string.zone_say1) + CsUtil.getString(R.string.new_message));
            find_new.setVisibility(View.VISIBLE);
        } else {
            find_new.setVisibility(View.GONE);
        }
    }

    private EMConversation adminConversation() {
        // true creates the conversation when none exists, so onResume always has one to read.
        return EMClient.getInstance().chatManager().getConversation("admin", EMConversation.EMConversationType.Chat, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_zonell:
                startActivity(new Intent(getActivity(), ZoneActivity.class));
                break;
            case R.id.find_quanll:
                startActivity(new Intent(getActivity(), QuanPActivity.class));
                break;
            case R.id.find_new:
                //朋友圈新消息标为已读，再列出来
                find_new.setVisibility(View.GONE);
                EMConversation conversation = adminConversation();
                for (EMMessage message : quans) {
                    // Each notice is marked read in the conversation and saved with updateMessage,
                    // so the next onResume skips it.
                    message.setAcked(true);
                    conversation.markMessageAsRead(message.getMsgId());
                    EMClient.getInstance().chatManager().updateMessage(message);
                }
                // quans is not cleared here; the next onResume rebuilds it without the notices
                // just marked as read.
                startActivity(new Intent(getActivity(), NewCommentActivity.class).putExtra("isQuan", true).putExtra("count", quans.size()));
                break;
        }
    }
}
