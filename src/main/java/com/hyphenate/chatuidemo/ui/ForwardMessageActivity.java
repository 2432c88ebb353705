/*
 * Shows the signed-in user's cached contacts sorted by initial letter, then username, and hands
 * the tapped contact's username back to the caller as an activity result. initView copies the
 * contacts once from DemoHelper's contact list into the contacts field. Both the adapter and the
 * click listener read that list by position, so it must not change after the adapter is set.
 * Tapping the back area finishes without calling setResult.
 */
package com.hyphenate.chatuidemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.utils.CsUtil;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.domain.EaseUser;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 转发：选一个联系人，返回 1235，user_id 是选的人。
 */
public class ForwardMessageActivity extends BaseActivity {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.forward_list)
    ListView forward_list;
    @ViewInject(R.id.forward_empty)
    TextView forward_empty;

    /**
     * Filled once in initView. Its order is the order shown, because row positions index straight
     * into it.
     */
    private final List<EaseUser> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        // Must run after setContentView, since it looks up the @ViewInject ids in the inflated
        // layout.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.Select_the_contact));
        titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 按首字母，再按用户名排
        contacts.addAll(DemoHelper.getInstance().getContactList().values());
        // Precondition: every cached contact has an initial letter set, because compareTo is
        // called on it. Example: "B"/"amy" sorts after "A"/"zed" because the letter decides first;
        // "A"/"ann" and "A"/"amy" tie on the letter, so the username puts amy first.
        Collections.sort(contacts, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser o1, EaseUser o2) {
                int c = o1.getInitialLetter().compareTo(o2.getInitialLetter());
                return c != 0 ? c : o1.getUsername().compareTo(o2.getUsername());
            }
        });
        // With no contacts, forward_empty is shown in place of the list.
        forward_list.setEmptyView(forward_empty);
        forward_list.setAdapter(new ContactAdapter());
        forward_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller must match both result code 1235 and the "user_id" extra. The
                // position indexes contacts directly, since the adapter shows that list in the
                // same order.
                setResult(1235, new Intent().putExtra("user_id", contacts.get(position).getUsername()));
                finish();
            }
        });
    }

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public EaseUser getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ForwardMessageActivity.this, R.layout.ease_row_contact, null);
            }
            ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            // Recycled rows are rebound on every call, so each position gets its own avatar and
            // name.
            EaseUserUtils.setNickAvatar(contacts.get(position).getUsername(), avatar, name);
            return convertView;
        }
    }
}
