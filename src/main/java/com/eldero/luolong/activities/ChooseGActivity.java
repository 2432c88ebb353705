/*
 * Lets the user pick contacts, either to start a new group chat or to add people to an existing
 * group, depending on whether a "groupId" extra arrived. onCreate fills existMembers with the
 * group's current people and copies them into oldList. initView then keeps only those who are
 * contacts, sorts the contact list and binds it to PickContactAdapter. Row taps toggle usernames
 * in existMembers, and addImage redraws the strip of selected avatars after each change. The
 * title-bar right button either returns only the newly added usernames (save) or creates a public
 * group on a worker thread and then registers it with the server (create, then pushCreate).
 */
package com.eldero.luolong.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.adapter.EaseContactAdapter;
import com.hyphenate.chatuidemo.domain.EaseUser;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.hyphenate.chatuidemo.widget.EaseSidebar;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGActivity extends BaseActivity implements View.OnClickListener {
    private PickContactAdapter contactAdapter;
    /**
     * Current selection, shared by the adapter's click handler, addImage, save and create. In edit
     * mode it starts out holding the group's existing members.
     */
    private List<String> existMembers = new ArrayList<String>();
    /**
     * Snapshot of the members the group already had, and empty when creating a group. Rows in it
     * cannot be unchecked, and save subtracts it to find the newcomers.
     */
    private List<String> oldList = new ArrayList<String>();
    protected boolean isCreatingNewGroup;
    private EMGroup group;
    @ViewInject(R.id.main_statuTop) View main_statuTop;
    @ViewInject(R.id.titlebar_left) LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_right) LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt) TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_text) TextView titlebar_text;
    @ViewInject(R.id.group_avatars) LinearLayout group_avatars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        // A missing extra is the only thing that selects create mode; otherwise the group is read
        // from the local group manager.
        String groupId = getIntent().getStringExtra("groupId");
        if (groupId == null) {
            isCreatingNewGroup = true;
        } else {
            group = EMClient.getInstance().groupManager().getGroup(groupId);
            String userId = SharedpUtil.getString(KeyBean.user_id, "");
            // The owner goes to index 0 unless the logged-in user, compared by the stored user_id,
            // is the owner, so the user never pre-selects themselves as owner.
            if (!userId.equals(group.getOwner())) {
                existMembers.add(0, group.getOwner());
            }
            existMembers.addAll(group.getAdminList());
            existMembers.addAll(group.getMembers());
        }
        if (existMembers == null)
            existMembers = new ArrayList<>();
        // Copied only after existMembers is complete, so oldList holds exactly the members the
        // group had before this screen.
        oldList.addAll(existMembers);
        initView();
    }

    private void initView() {
        if (isCreatingNewGroup) {
            titlebar_text.setText(CsUtil.getString(R.string.group_choose));
            titlebar_rightt.setText(CsUtil.getString(R.string.yes));
        } else {
            titlebar_rightt.setText(CsUtil.getString(R.string.save));
            titlebar_text.setText(CsUtil.getString(R.string.Select_the_contact));
        }
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        Map<String, EaseUser> contacts = DemoHelper.getInstance().getContactList();

        // keep only the existing members that are also contacts
        for (int i = 0; i < existMembers.size(); i++) {
            // Removal happens on oldList while iterating existMembers, so the loop index stays
            // valid; the filtered result is then copied back. Example: existMembers [a,b,c] with
            // contacts holding only a and c gives [a,c] in both lists.
            if (!contacts.containsKey(existMembers.get(i))) {
                oldList.remove(existMembers.get(i));
            }
        }
        existMembers.clear();
        existMembers.addAll(oldList);
        List<EaseUser> alluserList = new ArrayList<>();
        for (EaseUser user : contacts.values()) {
            // Skips the four placeholder entries (new friends, groups, chatroom, robots) when they
            // appear in the contact map, so only real users can be picked.
            if (!user.getUsername().equals("item_new_friends") & !user.getUsername().equals("item_groups") & !user.getUsername().equals("item_chatroom")
                    & !user.getUsername().equals("item_robots")) {
                alluserList.add(user);
            }
        }

        // Orders by initial letter, and by nickname within the same letter, with "#" always last.
        // Example: initials B, #, A sort as A, B, #.
        Collections.sort(alluserList, new Comparator<EaseUser>() {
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
        ListView listView = (ListView) findViewById(R.id.group_list);
        contactAdapter = new PickContactAdapter(this, R.layout.em_row_contact_with_checkbox, alluserList);
        listView.setAdapter(contactAdapter);
        EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.group_sidebar);
        sidebar.setListView(listView);
    }

    @Override
    public void onClick(View v) {
        // 隐藏软键盘
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        // The keyboard is hidden before the switch, so it happens for every click, including
        // unhandled ids.
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                if (isCreatingNewGroup) {
                    create();
                } else {
                    save();
                }
                break;
            default:
                break;
        }
    }

    public void save() {
        // Only newcomers are returned. Example: oldList [a,c] and existMembers [a,c,d,e] give
        // ["d","e"] under result code 1235; with no new picks the array is empty.
        List<String> newMembers = new ArrayList<>();
        newMembers.addAll(existMembers);
        newMembers.removeAll(oldList);
        setResult(1235, new Intent().putExtra("newmembers",
                newMembers.toArray(new String[newMembers.size()])));
        finish();
    }

    public void create() {
        // Creating needs at least one picked member. Otherwise a toast is shown and no dialog or
        // thread is started.
        if (existMembers.size() < 1) {
            ToastUtil.showToastN(CsUtil.getString(R.string.please_choose));
            return;
        }

        final String st1 = getResources().getString(R.string.Is_to_create_a_group_chat);
        final String st2 = getResources().getString(R.string.Failed_to_create_groups);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(st1);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String temp = "";
        // Joins the selection with commas for the server call, e.g. [x,y,z] gives "x,y,z" and a
        // single pick gives just "x".
        for (int i = 0; i < existMembers.size(); i++) {
            if (i == 0)
                temp = existMembers.get(i);
            else
                temp += "," + existMembers.get(i);
        }
        final String ids = temp;
        // The SDK call runs on a worker thread. The dialog and toasts are only touched through
        // runOnUiThread, because views belong to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String nickname = SharedpUtil.getString(KeyBean.nickname, "");
                // The group name is the user's nickname, a space, and the Open_group_chat text
                // with its first two characters dropped.
                final String groupName = nickname + " " + CsUtil.getString(R.string.Open_group_chat).substring(2);
                String desc = "";
                String[] members = existMembers.toArray(new String[existMembers.size()]);
                try {
                    EMGroupOptions option = new EMGroupOptions();
                    // Up to 200 users, invitees join without confirming, and anyone may join the
                    // public group.
                    option.maxUsers = 200;
                    option.inviteNeedConfirm = false;
                    String reason = ChooseGActivity.this.getString(R.string.invite_join_group);
                    // The invitation reason reads as current user id + invite text + group name.
                    reason = EMClient.getInstance().getCurrentUser() + reason + groupName;
                    option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;// 创建公开群
                    // 创建群，groupName:群名称，desc：群描述，members：群初始成员，reason：邀请成员加入的reason，option：群选项
                    final EMGroup group = EMClient.getInstance().groupManager().createGroup(groupName, desc, members, reason, option);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            // Runs only after the SDK group exists, because the server request
                            // needs its group id.
                            pushCreate(group, ids);
                        }
                    });
                } catch (final HyphenateException e) {
                    ChooseGActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            // The failure text is followed by the SDK's own message, so the user
                            // sees the cause.
                            ToastUtil.showToastN(st2 + e.getLocalizedMessage());
                        }
                    });
                }
            }
        }).start();
    }

    public void pushCreate(final EMGroup group, String ids) {
        // Both callbacks call closeDialog, so the loading state opened here is always closed on
        // error and on response.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("members", ids);
        map.put("groupid", group.getGroupId());
        Log.e("ssss", "groupid:" + group.getGroupId());
        OkUtil.postAsyn("http://www.server.example/api/group/create", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("pushCreate: " + response);
                closeDialog();
                try {
                    // Any non-empty "msg" is toasted whatever the code. Only code 1 opens the
                    // group chat (chatType 2, group id passed as userId) and closes this screen;
                    // other codes leave the user here, and a body that is not JSON gives the
                    // server-error toast.
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg))
                        ToastUtil.showToastN(msg);
                    if (json.optInt("code") == 1) {
                        Intent intent = new Intent(ChooseGActivity.this, ChatActivity.class);
                        intent.putExtra("chatType", 2);
                        intent.putExtra("userId", group.getGroupId());
                        startActivityForResult(intent, 0);
                        finish();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    private class PickContactAdapter extends EaseContactAdapter {

        public PickContactAdapter(Context context, int resource, List<EaseUser> users) {
            super(context, resource, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter builds the row. This override adds the selection behaviour and the
            // checkbox state on top of it.
            View view = super.getView(position, convertView, parent);
            final String username = getItem(position).getUsername();
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
            TextView nameView = (TextView) view.findViewById(R.id.name);

            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three cases: a picked newcomer is unpicked; a pre-existing member stays
                    // checked, so the tap does nothing; an unpicked user is added. The avatar
                    // strip is then redrawn.
                    if (existMembers.contains(username)) {
                        if (!oldList.contains(username)) {
                            existMembers.remove(username);
                            checkBox.setChecked(false);
                        }
                    } else {
                        existMembers.add(username);
                        checkBox.setChecked(true);
                    }
                    addImage();
                }
            });
            // 获得用户信息，并设置头像昵称
            EaseUserUtils.setNickAvatar(username, avatarView, nameView);
            // Binding row 0 redraws the avatar strip, so the initial selection shows when the list
            // first appears. The redraw repeats whenever row 0 is bound again.
            if (position == 0) {
                addImage();
            }
            // The check state is set again on every bind from existMembers, so a recycled
            // convertView never keeps another user's check mark.
            if (checkBox != null) {
                if (existMembers.contains(username))
                    checkBox.setChecked(true);
                else
                    checkBox.setChecked(false);
            }
            return view;
        }

    }

    private void addImage() {
        // Rebuilt from scratch each time, one avatar per selected username, in existMembers order.
        group_avatars.removeAllViews();
        for (int i = 0; i < existMembers.size(); i++) {
            ImageView image = new ImageView(ChooseGActivity.this);
            group_avatars.addView(image);
            // The params are read after addView because LinearLayout gives the child its
            // LinearLayout.LayoutParams there; before that the cast target would not exist.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
            // Each avatar is a square whose sides equal the main_title dimension, with the
            // main_padding margin on all four sides.
            params.width = (int) CsUtil.getDimension(R.dimen.main_title);
            params.height = (int) CsUtil.getDimension(R.dimen.main_title);
            params.gravity = Gravity.CENTER_VERTICAL;
            int padding = (int) CsUtil.getDimension(R.dimen.main_padding);
            params.setMargins(padding, padding, padding, padding);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            EaseUserUtils.setNickAvatar(existMembers.get(i), image, null);
        }
    }

    @Override
    public void back(View view) {
        finish();
    }
}
