package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.fragments.FindFragment;
import com.eldero.luolong.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Home: the entries of the screens that nothing else opens, and the space and circle (FindFragment).
 * A profile without a nickname is completed first (SetInfoActivity).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final int[] ENTRIES = {R.id.main_myinfo, R.id.main_search, R.id.main_newfriends, R.id.main_groups,
            R.id.main_collect, R.id.main_money, R.id.main_table, R.id.main_setting};
    private static final Class<?>[] SCREENS = {MyInfoActivity.class, SearchAllActivity.class, NewFriendsMsgActivity.class,
            GroupsActivity.class, ColletionActivity.class, MoneyActivity.class, ClassTableActivity.class, SettingActivity.class};

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(SharedpUtil.getString(KeyBean.nickname, ""))) {
            startActivity(new Intent(this, SetInfoActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        for (int id : ENTRIES) {
            findViewById(id).setOnClickListener(this);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_find, new FindFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ENTRIES.length; i++) {
            if (v.getId() == ENTRIES[i]) {
                // Settings answer 1333 when the user logs out.
                startActivityForResult(new Intent(this, SCREENS[i]), 1234);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1333) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (resultCode == 3002 && data.getIntExtra("result_type", 2) == 1) {
            // A scanned code that the server accepted answers its type and id: a user's (0) opens the
            // profile as added by QR, a group's (1) joins its chat, a timetable's (2) opens it to copy.
            String[] code = data.getStringExtra("result_string").split(":");
            if ("0".equals(code[0])) {
                startActivity(new Intent(this, UserProfileActivity.class).putExtra("username", code[1]).putExtra("type", 4));
            } else if ("1".equals(code[0])) {
                join(code[1]);
            } else {
                startActivity(new Intent(this, ClassTableActivity.class).putExtra("username", code[1]));
            }
        }
    }

    /** Joins the group (the call blocks, so off the main thread) and opens its chat. */
    private void join(final String groupId) {
        offMain(new ChatCall() {
            @Override
            public void run() throws HyphenateException {
                EMClient.getInstance().groupManager().joinGroup(groupId);
            }
        }, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(MainActivity.this, ChatActivity.class).putExtra("chatType", 2).putExtra("userId", groupId));
            }
        });
    }
}
