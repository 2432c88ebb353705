/*
 * Searches the signed-in user's contacts and groups locally and lists the matches under "contact"
 * and "group" headers. initData reads the contact map and group list on a worker thread, sorts
 * both, and builds allList as all usernames followed by all group ids, then calls refresh on the
 * UI thread. refresh filters allList by the text in the search box into showList and records in
 * index how many matches are contacts, so the adapter can tell a contact row from a group row by
 * position. The submit button toggles between search and cancel, and any edit to the text resets
 * it to search.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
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
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.domain.EaseUser;
import com.hyphenate.chatuidemo.utils.EaseCommonUtils;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchAllActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.search_edit)
    EditText search_edit;
    @ViewInject(R.id.search_clear)
    ImageView search_clear;
    @ViewInject(R.id.search_submit)
    TextView search_submit;
    @ViewInject(R.id.search_empty)
    TextView search_empty;
    @ViewInject(R.id.search_people)
    RecyclerView search_people;
    @ViewInject(R.id.search_smart)
    SmartRefreshLayout search_smart;


    /**
     * Count of contact matches at the head of showList, set by refresh: positions below it are
     * contacts and positions from it onward are groups. With no contact matches it stays 0, so
     * every row is treated as a group.
     */
    private int index = 0;
    /**
     * True while the submit button reads "cancel"; a successful submit sets it, and a second
     * submit or any text change clears it.
     */
    private boolean isSearch = false;
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();
    /**
     * Filled once by the worker thread in initData, in sorted order; refresh relies on this order
     * matching the first peopleList.size() entries of allList.
     */
    protected List<EaseUser> peopleList = new ArrayList<EaseUser>();
    ArrayList<EMGroup> groupList = new ArrayList<EMGroup>();

    /**
     * Usernames of peopleList followed by ids of groupList, in the same order, so entry i is
     * contact i when i < peopleList.size() and otherwise group i - peopleList.size().
     */
    ArrayList<String> allList = new ArrayList<String>();
    /**
     * Ids that matched the last refresh, contacts first and then groups; the adapter reads its
     * rows from here.
     */
    ArrayList<String> showList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.search));

        titlebar_left.setOnClickListener(this);
        search_submit.setOnClickListener(this);

        //smartrefresh
        search_smart.setEnableHeaderTranslationContent(false);
        // Pull-to-refresh and load-more are both switched off here, so the list changes only
        // through refresh().
        search_smart.setEnableRefresh(false);
        search_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }
        });
        search_smart.setEnableLoadmore(false);
        search_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

            }
        });

        // Any touch on the results hides the keyboard; returning false leaves the event to the
        // RecyclerView, so scrolling and row clicks still work.
        search_people.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
                return false;
            }
        });
        search_people.setLayoutManager(new LinearLayoutManager(this));
        search_people.setAdapter(adapter);


        // The watcher puts the submit button back to "search" on every edit, so typing after a
        // search makes the next submit start a new search instead of cancelling.
        search_edit.addTextChangedListener(new AvatarTextWatcher(search_edit));
    }

    /**
     * Shows a loading dialog and builds peopleList, groupList and allList on a new thread, since
     * the SDK calls may block; the dialog is closed and the list redrawn back on the UI thread.
     */
    public void initData() {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                // 获取所有聊天人员
                Map<String, EaseUser> users = DemoHelper.getInstance().getContactList();
                // When the contact map is a Hashtable, the loop walks a shallow clone, so changes
                // made to the shared map meanwhile do not disturb this iterator.
                if (users instanceof Hashtable) {
                    users = (Map<String, EaseUser>) ((Hashtable<String, EaseUser>) users).clone();
                }
                Iterator<Map.Entry<String, EaseUser>> iterator = users.entrySet().iterator();
                List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
                while (iterator.hasNext()) {
                    Map.Entry<String, EaseUser> entry = iterator.next();
                    // Skips the four fixed keys and any username on the SDK blacklist; every other
                    // contact is kept.
                    if (!entry.getKey().equals("item_new_friends")
                            && !entry.getKey().equals("item_groups")
                            && !entry.getKey().equals("item_chatroom")
                            && !entry.getKey().equals("item_robots")) {
                        if (!blackList.contains(entry.getKey())) {
                            EaseUser user = entry.getValue();
                            // The initial letter must be set before sorting, because the
                            // comparator below reads it for every contact.
                            EaseCommonUtils.setUserInitialLetter(user);
                            peopleList.add(user);
                        }
                    }
                }
                //sort
                Collections.sort(peopleList, new Comparator<EaseUser>() {
                    @Override
                    public int compare(EaseUser lhs, EaseUser rhs) {
                        if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                            return lhs.getNickname().compareTo(rhs.getNickname());
                        } else {
                            if ("#".equals(lhs.getInitialLetter())) {
                                return 1;
                            } else if ("#".equals(rhs.getInitialLetter())) {
                                return -1;
                            }
                            return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                        }

                    }
                });

                //group list
                List<EMGroup> list = null;
                // If loading groups throws, an empty list is used and a toast is shown, so
                // contacts can still be searched.
                try {
                    list = EMClient.getInstance().groupManager().getAllGroups();
                } catch (Exception e) {
                    list = new ArrayList<EMGroup>();
                    ToastUtil.showToastN(CsUtil.getString(R.string.Failed_to_get_group_chat_information));
                }

                // Sorts a copy of the SDK list, so the list returned by getAllGroups is not
                // reordered.
                ArrayList<EMGroup> listAll = new ArrayList<>(list);
                // Pinned groups (a per-group boolean stored under groupId + KeyBean.grouptop) go
                // first, and the rest go by group id, as do two pinned groups.
                Collections.sort(listAll, new Comparator<EMGroup>() {
                    @Override
                    public int compare(EMGroup lhs, EMGroup rhs) {
                        // The pinned flag is read from preferences on each comparison, keyed by
                        // the group id followed by KeyBean.grouptop.
                        boolean t1 = SharedpUtil.getBoolean(lhs.getGroupId() + KeyBean.grouptop, false);
                        boolean t2 = SharedpUtil.getBoolean(rhs.getGroupId() + KeyBean.grouptop, false);
                        if (t1 && !t2) {
                            return -1;
                        } else if (t2 && !t1){
                            return 1;
                        } else {
                            return lhs.getGroupId().compareTo(rhs.getGroupId());
                        }
                    }
                });
                groupList.clear();
                groupList.addAll(listAll);

                // Contacts go in first and groups after them; refresh and the adapter both depend
                // on this order.
                allList.clear();
                for (int i = 0; i < peopleList.size(); i++) {
                    allList.add(peopleList.get(i).getUsername());
                }
                for (int i = 0; i < groupList.size(); i++) {
                    allList.add(groupList.get(i).getGroupId());
                }
                // The views may only be touched on the UI thread, so closing the dialog and
                // redrawing the list are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                        refresh();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);

        // Every click first hides the keyboard, whichever view was tapped.
        switch (v.getId()) {

            case R.id.titlebar_left:
                finish();
                break;
            case R.id.search_submit:
                // Cancelling empties the search box, and the refresh that follows then clears the
                // list, since empty text matches nothing.
                if (isSearch) {
                    isSearch = false;
                    search_edit.setText("");
                    search_submit.setText(CsUtil.getString(R.string.search));
                } else {
                    String text = search_edit.getText().toString();
                    // With an empty box the button stays on "search", but refresh still runs and
                    // shows an empty list.
                    if (!TextUtils.isEmpty(text)) {
                        isSearch = true;
                        search_submit.setText(CsUtil.getString(R.string.cancel));
                    }
                }
                refresh();
                break;
        }
    }

    /**
     * Rebuilds showList from allList using the current text; with empty text nothing is shown.
     * Example: 3 contacts and 2 groups, with contacts 0 and 2 and group 1 matching, give showList
     * of three ids and index 2, so position 0 carries the "contact" header and position 2 the
     * "group" header.
     */
    public void refresh() {
        showList.clear();
        index = 0;

        String text = search_edit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            for (int i = 0; i < allList.size(); i++) {
                String id = allList.get(i);
                if (i < peopleList.size()) {
                    //people
                    String cachen = SharedpUtil.getString(id + KeyBean.cachen, "");
                    if (cachen.contains(text)) {
                        showList.add(id);
                        // Contacts come first in allList, so after the loop this holds the number
                        // of contact matches.
                        index = showList.size();
                    }
                } else {
                    //group
                    EMGroup group = groupList.get(i - peopleList.size());
                    if (group.getGroupName().contains(text)) {
                        showList.add(id);
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * Binds showList; rows before index are contacts, the rest groups.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false);
            //创建一个ViewHolder
            MyRecycleHolder holder = new MyRecycleHolder(viewType, view);
            return holder;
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
        public void onBindViewHolder(final MyRecycleHolder holder, final int position) {
            final String id = showList.get(position);
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A contact row opens its profile; a group row opens the chat screen for that
                    // group id with chat type 2.
                    if (position < index) {
                        //people
                        startActivityForResult(new Intent(SearchAllActivity.this, UserProfileActivity.class)
                                .putExtra("username", id), 1234);
                    } else {
                        //group
                        Intent intent = new Intent(SearchAllActivity.this, ChatActivity.class);
                        intent.putExtra("chatType", 2);
                        intent.putExtra("userId", id);
                        startActivityForResult(intent, 0);
                    }
                }
            });

            // Holders are recycled, so the header is hidden first and shown again only on the
            // first row of each section.
            holder.header.setVisibility(View.GONE);
            if (position < index) {
                //people
                if (position == 0) {
                    holder.header.setVisibility(View.VISIBLE);
                    holder.header_text.setText(CsUtil.getString(R.string.contact));
                }

                EaseUserUtils.setNickAvatar(id, holder.avatar, holder.name);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.nine.setVisibility(View.INVISIBLE);
            } else {
                // The first group row is the one at position index, so it carries the "group"
                // header.
                if (index == position) {
                    holder.header.setVisibility(View.VISIBLE);
                    holder.header_text.setText(CsUtil.getString(R.string.group));
                }

                // the shown groups are filtered, so look the group up by its id
                EMGroup group = null;
                // showList holds only ids, so the group is found again by a linear scan of
                // groupList; if none matches, the name view keeps whatever text it had.
                for (EMGroup item : groupList) {
                    if (item.getGroupId().equals(id)) {
                        group = item;
                        break;
                    }
                }
                if (group != null) {
                    holder.name.setText(group.getGroupName());
                }
                EaseUserUtils.setGroupAvatar(id, holder.nine);
                // Contacts show a single avatar and groups the nine-grid view; each branch hides
                // the other so a recycled holder shows the right one.
                holder.avatar.setVisibility(View.INVISIBLE);
                holder.nine.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return showList.size();
        }
    }

    /**
     * Holds the views of one row of item_contact_list, looked up once when the holder is created.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        LinearLayout header;
        TextView header_text;
        ImageView avatar;
        NineGrideView nine;
        TextView name;
        TextView des;


        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View view) {
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
            header = (LinearLayout) view.findViewById(R.id.header);
            header_text = (TextView) view.findViewById(R.id.header_text);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            nine = (NineGrideView) view.findViewById(R.id.group_nine);
            name = (TextView) view.findViewById(R.id.name);
            des = (TextView) view.findViewById(R.id.des);
        }

    }

    /**
     * Runs the inherited emoji handling first, then resets the search state and the button label
     * on every change.
     */
    public class AvatarTextWatcher extends EmojiTextWatcher {
        public AvatarTextWatcher(EditText edit) {
            super(edit);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);

            isSearch = false;
            search_submit.setText(CsUtil.getString(R.string.search));
        }
    }
}
