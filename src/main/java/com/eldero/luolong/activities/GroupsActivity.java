/*
 * Lists the user's groups, pinned ones first, and opens a group chat when a row is tapped.
 * initData loads and sorts the groups on a background thread and then swaps them into grouplist on
 * the UI thread. The adapter reads that list. Reloads are triggered by onResume, by
 * pull-to-refresh and by the local "action_group_changed" broadcast. The title bar's right button
 * starts ChooseGActivity to create a group. The static instance field points to the live activity
 * between onCreate and onDestroy.
 */
package com.eldero.luolong.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.eldero.luolong.views.NineGrideView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chatuidemo.utils.EaseCommonUtils;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupsActivity extends BaseActivity implements View.OnClickListener {
    public static GroupsActivity instance;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;

    @ViewInject(R.id.groups_recycler)
    RecyclerView groups_recycler;
    @ViewInject(R.id.groups_smart)
    SmartRefreshLayout groups_smart;
    @ViewInject(R.id.groups_count)
    TextView groups_count;
    /**
     * Only touched on the UI thread; the adapter's count and binding both read it.
     */
    protected ArrayList<EMGroup> grouplist = new ArrayList<>();
    private MyRecyclerAdapter groupAdapter = new MyRecyclerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        ViewUtils.inject(this);
        instance = this;
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
        registerGroupChangeReceiver();
    }

    public void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.group_chat));
        titlebar_rightt.setText(CsUtil.getString(R.string.group_create));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);

        // The header does not push the list content down while refreshing.
        groups_smart.setEnableHeaderTranslationContent(false);
        groups_smart.setOnRefreshListener(new OnRefreshListener() { //设置下拉刷新的监听
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
                // The spinner is closed after a fixed 2000 ms delay, not when the background load
                // finishes.
                groups_smart.finishRefresh(2000);
            }
        });
        groups_smart.setEnableRefresh(true); //开启刷新功能
        groups_smart.setOnLoadmoreListener(new OnLoadmoreListener() { //设置上拉加载更多的监听
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) { }
        });
        groups_smart.setEnableLoadmore(false); //关闭加载更多功能
        groups_recycler.setLayoutManager(new LinearLayoutManager(this));
        groups_recycler.setAdapter(groupAdapter);
    }

    public void initData() {
        new Thread() {
            public void run() {
                List<EMGroup> grouplist;
                try {
                    // 判断是否取得成功
                    grouplist = EMClient.getInstance().groupManager().getAllGroups();
                } catch (Exception e1) {
                    // On failure the list is emptied, so the UI shows zero groups instead of
                    // keeping stale rows.
                    grouplist = new ArrayList<>();
                    ToastUtil.showToastN(CsUtil.getString(R.string.Failed_to_get_group_chat_information));
                }
                // The sort works on a private copy, so the shared grouplist is never changed off
                // the UI thread.
                ArrayList<EMGroup> groups = new ArrayList<>(grouplist);
                //排序
                Collections.sort(groups, new Comparator<EMGroup>() {
                    @Override
                    public int compare(EMGroup o1, EMGroup o2) {
                        //判断是否置顶
                        boolean top1 = SharedpUtil.getBoolean(o1.getGroupId() + KeyBean.grouptop, false);
                        boolean top2 = SharedpUtil.getBoolean(o2.getGroupId() + KeyBean.grouptop, false);
                        if (top1 && !top2) {
                            return -1; //置顶
                        }
                        return top2 && !top1 ?
                                1 //置顶
                                : o1.getGroupId().compareTo(o2.getGroupId());
                    }
                });
                // The list is replaced on the UI thread, where the adapter reads it, just before
                // the notify.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GroupsActivity.this.grouplist.clear();
                        GroupsActivity.this.grouplist.addAll(groups);
                        groupAdapter.notifyDataSetChanged();
                        // The count label joins the size with the ge and group_chat strings.
                        groups_count.setText(GroupsActivity.this.grouplist.size() + CsUtil.getString(R.string.ge) + CsUtil.getString(R.string.group_chat));
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); //强制隐藏键盘
        switch (v.getId()) {
            case R.id.titlebar_left: //返回
                finish();
                break;
            case R.id.titlebar_right: //前往新建群组界面
                // Request code 1234; onActivityResult adds no handling, and the list is refreshed
                // by onResume on return anyway.
                startActivityForResult(new Intent(this, ChooseGActivity.class), 1234);
                break;
            default:
                break;
        }

    }

    private BroadcastReceiver broadcastReceiver;

    void registerGroupChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_group_changed");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 更新界面
                if (intent.getAction().equals("action_group_changed")) {
                    // Reloads only when this screen is in front; otherwise the onResume reload
                    // catches up when the user comes back.
                    if (EaseCommonUtils.getTopActivity(GroupsActivity.this)
                            .equals(GroupsActivity.class.getName())) {
                        initData();
                    }
                }
            }
        };
        // The receiver is unregistered in onDestroy, so it does not keep this activity reachable.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also performs the first load, since onCreate only sets up the views and receiver.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so other code cannot reach a destroyed activity through it.
        instance = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * All rows share one view type and the same item id; rows are located only by position in
     * grouplist.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View convertView = LayoutInflater.from(GroupsActivity.this).inflate(R.layout.item_contact_list, viewGroup, false);
            return new MyRecycleHolder(viewType, convertView);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return grouplist.size();
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            final EMGroup group = grouplist.get(position);
            // Fills the nine-grid avatar from the group id.
            EaseUserUtils.setGroupAvatar(group.getGroupId(), holder.nine);
            holder.itemClick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 进入群聊
                    Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
                    // chatType 2 together with the group id in "userId" opens ChatActivity on this
                    // group's conversation.
                    intent.putExtra("chatType", 2);
                    intent.putExtra("userId", group.getGroupId());
                    startActivityForResult(intent, 0);
                }
            });
            holder.name.setText(group.getGroupName());
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView avatar;
        NineGrideView nine;
        TextView name;

        /**
         * viewType is passed through but not used when finding the views.
         */
        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            avatar = (ImageView) convertView.findViewById(R.id.avatar);
            nine = (NineGrideView) convertView.findViewById(R.id.group_nine);
            name = (TextView) convertView.findViewById(R.id.name);
            // The item layout is shared with contacts. INVISIBLE keeps the single avatar's space
            // while the nine-grid group avatar is shown in its place.
            avatar.setVisibility(View.INVISIBLE);
            nine.setVisibility(View.VISIBLE);
        }
    }
}
