/*
 * Shows the signed-in user's friend requests and offers ways to find new contacts. The requests
 * are kept as a JSON map in shared preferences, under the user id joined to a cache key. On every
 * resume, initData reloads that cache, drops bad entries, writes the cleaned map back, and either
 * copies it into beans or, when parseJsonToAddMessage returns null, calls getAddMessage to rebuild
 * beans and the cache from the server. The adapter reads beans in insertion order, and a long
 * press on a row runs delete, which rewrites the cache and reloads. The contacts and scan entries
 * set isSao before the permission check, so that openPhone knows which screen to start once access
 * is granted.
 */
package com.eldero.luolong.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.AddMessageBean;
import com.eldero.luolong.beans.FriendBean;
import com.eldero.luolong.beans.FriendsData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.eldero.luolong.views.NineGrideView;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.hyphenate.chatuidemo.widget.ContactItemView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsMsgActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.add_search)
    LinearLayout add_search;
    @ViewInject(R.id.add_myluolong)
    TextView add_myluolong;
    @ViewInject(R.id.add_myluolongll)
    LinearLayout add_myluolongll;
    @ViewInject(R.id.search_frombook)
    ContactItemView search_frombook;
    @ViewInject(R.id.search_sao)
    ContactItemView search_sao;


    /**
     * The pending requests shown by the list. LinkedHashMap keeps insertion order, so row
     * positions in getView map to keys in a stable order. Entries built from the server are keyed
     * by the sender id, which also equals bean.from.
     */
    LinkedHashMap<String, AddMessageBean> beans = new LinkedHashMap<>();
    /**
     * Reads beans directly, so every change to beans must be followed by notifyDataSetChanged.
     */
    NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);
        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so the list is rebuilt from the cache whenever
        // the screen returns to the foreground.
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 3002 result from any child is passed up to this screen's caller and the screen closes.
        // requestCode is not checked, and other results are ignored.
        if (resultCode == 3002) {
            setResult(resultCode, data);
            finish();
        }

    }

    private void initView() {

        titlebar_text.setText(CsUtil.getString(R.string.add_friend));
        titlebar_left.setOnClickListener(this);
        add_search.setOnClickListener(this);
        add_myluolongll.setOnClickListener(this);
        search_sao.setOnClickListener(this);
        search_frombook.setOnClickListener(this);
        // The account defaults to empty, which leaves just the label followed by the full-width
        // colon.
        String account = SharedpUtil.getString(KeyBean.account, "");
        add_myluolong.setText(CsUtil.getString(R.string.add_myluolong) + "：" + account);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
    }

    //删除好友的请求列表
    private void delete(final String username) {
        // Nothing is removed until the confirm listener runs.
        showYesNo(CsUtil.getString(R.string.add_deletemsg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                // The key is bean.from of the long-pressed row, so only an entry whose key equals
                // its from is found.
                beans.remove(username);
                String json = JsonUtil.parseAddMessageToJson(beans);
                String user_id = SharedpUtil.getString(KeyBean.user_id, "");
                // Uses the same per-user key as initData and getAddMessage, so each account keeps
                // its own request list.
                SharedpUtil.putString(user_id + KeyBean.cacheaddlist, json);
                initData();
            }
        });
    }

    private void initData() {
        String user_id = SharedpUtil.getString(KeyBean.user_id, "");
        String cacheaddlist = SharedpUtil.getString(user_id + KeyBean.cacheaddlist, "");
        LinkedHashMap<String, AddMessageBean> temp = JsonUtil.parseJsonToAddMessage(cacheaddlist);
        LinkedHashMap<String, AddMessageBean> messageBeans = new LinkedHashMap<>();

        if (temp != null) {
            Set<Map.Entry<String, AddMessageBean>> entries = temp.entrySet();
            for (Map.Entry<String, AddMessageBean> entry : entries) {
                // Skips empty keys, the literal key "null" and null values. For example, {"a":
                // bean, "null": bean} keeps only "a".
                if (!TextUtils.isEmpty(entry.getKey()) && !"null".equals(entry.getKey()) && entry.getValue() != null) {
                    messageBeans.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // Writing the filtered map back means the dropped entries are gone from the cache as well,
        // not just hidden.
        String json = JsonUtil.parseAddMessageToJson(messageBeans);
        SharedpUtil.putString(user_id + KeyBean.cacheaddlist, json);
        Log.e("ssss", cacheaddlist);
        Log.e("ssss", messageBeans.size() + "");
        // A cache never written falls back to the server; beans keeps its old contents until the
        // response arrives. One emptied by deletes stays empty.
        if (temp == null) {
            // beans is not cleared on this path, so the notify below redraws the previous contents
            // until the response replaces them.
            getAddMessage();
        } else {
            beans.clear();
            beans.putAll(messageBeans);
        }
        adapter.notifyDataSetChanged();
    }

    private void getAddMessage() {
        // Both onError and onResponse close this dialog.
        showLoading();
        // The request is sent with no parameters.
        Map<String, String> map = new HashMap<>();

        OkUtil.postAsyn("http://www.app-server.example/api/friend/apply", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }
            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("getAddMessage: " + response);

                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Code 1 is success. Any other code shows the server's msg, if one is present.
                    if (json.optInt("code") == 1) {
                        FriendsData data = JsonUtil.parseJsonToBean(response, FriendsData.class);
                        // An empty or missing list leaves beans untouched, and the cache keeps
                        // what initData wrote.
                        if (data != null && data.data != null && data.data.size() > 0) {
                            beans.clear();
                            String user_id = SharedpUtil.getString(KeyBean.user_id, "");
                            for (int i = 0; i < data.data.size(); i++) {
                                FriendBean friendBean = data.data.get(i);
                                AddMessageBean bean = new AddMessageBean();
                                // Status 0 renders as an open request with the look button. The
                                // empty reason is replaced by default text in getView. The time is
                                // the local clock in milliseconds when the response was parsed,
                                // not a server value.
                                bean.status = 0;
                                bean.reason = "";
                                bean.time = "" + System.currentTimeMillis();
                                bean.from = friendBean.user_id;
                                bean.to = user_id;
                                // A repeated user_id overwrites the earlier value but keeps that
                                // entry's original position in the map.
                                beans.put(friendBean.user_id, bean);
                            }
                            // Once this cache is written, the next initData takes the cache branch
                            // instead of calling the server.
                            SharedpUtil.putString(user_id + KeyBean.cacheaddlist, JsonUtil.parseAddMessageToJson(beans));
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    // Also reached when the response is not JSON at all.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.add_myluolongll://我的二维码
                startActivity(new Intent(this, MyErActivity.class));
                break;
            case R.id.add_search://查找用户
                startActivity(new Intent(this, SearchPeopleActivity.class));
                break;
            case R.id.search_frombook://通讯录好友
                // isSao is set before asking for permission because the grant arrives later in
                // onRequestPermissionsResult, and openPhone reads it there.
                isSao = false;
                // Below API 23, permissions are granted at install time, so the screen opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPersimmions(Manifest.permission.READ_CONTACTS);
                } else {
                    openPhone();
                }
                break;
            case R.id.search_sao://扫一扫
                isSao = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPersimmions(Manifest.permission.CAMERA);
                } else {
                    openPhone();
                }
                break;
        }
    }

    /**
     * true means open the scanner for a result; false means open the phone book.
     */
    public boolean isSao = false;

    public void openPhone() {
        if (isSao) {
            // Started for a result so that a 3002 reply reaches onActivityResult and closes this
            // screen too.
            startActivityForResult(new Intent(this, SaoActivity.class), 3001);
        } else {
            startActivity(new Intent(this, PhoneBookActivity.class));
        }
    }

    /**
     * 获取权限
     */
    @TargetApi(23)
    private void getPersimmions(String permission) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Holds at most one permission: the one passed in, if it is not yet granted.
            ArrayList<String> permissions = new ArrayList<>();
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
            if (permissions.size() > 0) {
                // Request code 127 is not checked by onRequestPermissionsResult.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
            } else {
                // Permission already granted, so the target screen opens without a request.
                openPhone();
            }
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denial shows the settings prompt. An empty grantResults array skips the loop and
        // goes straight to openPhone.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                showLog();
                return;
            }
        }
        openPhone();
    }

    @TargetApi(23)
    private void showLog() {
        showYesNo(CsUtil.getString(R.string.authorization), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                // Opens this app's system details page, where the user can grant the permission by
                // hand.
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            }
        });
    }

    public class NewFriendsMsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows beans. Rows are resolved by position in getView, not through
            // getItem or getItemId.
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches child views only for a new row. A recycled row reuses its holder
            // from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(NewFriendsMsgActivity.this, R.layout.item_newfriend_list, null);
                holder.itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
                holder.avatar = (ImageView) convertView.findViewById(R.id.add_avatar);
                holder.group_avatar = (NineGrideView) convertView.findViewById(R.id.group_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.add_name);
                holder.message = (TextView) convertView.findViewById(R.id.add_des);
                holder.look = (TextView) convertView.findViewById(R.id.add_look);
                holder.added = (TextView) convertView.findViewById(R.id.add_added);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The key array is rebuilt for each row. For example, keys [a, b, c] at position 1
            // give b.
            Set<String> users = beans.keySet();
            Object[] ids = users.toArray(new String[users.size()]);
            final AddMessageBean bean = beans.get(ids[position]);

            // Every recycled row is reset first, since it may still show the previous bean's
            // state.
            holder.group_avatar.setVisibility(View.GONE);
            holder.look.setVisibility(View.GONE);
            holder.added.setVisibility(View.VISIBLE);
            holder.added.setText("");
            // Status 1 shows the added label and 2 the refused label. Any other value, such as the
            // server's 0, hides that label and shows the look button instead.
            if (bean.status == 1) {
                holder.added.setText(CsUtil.getString(R.string.add_added));
            } else if (bean.status == 2) {
                holder.added.setText(CsUtil.getString(R.string.Has_refused_to));
            } else {

                holder.look.setVisibility(View.VISIBLE);
                holder.added.setVisibility(View.GONE);
            }
            // Listeners are reassigned on each bind so a recycled row acts on its current bean.
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(NewFriendsMsgActivity.this, UserProfileActivity.class).putExtra("username", bean.from));
                }
            });
            holder.itemClick.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    delete(bean.from);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
            if (TextUtils.isEmpty(bean.reason)) {
                // The default text is stored in the bean itself, so it stays in beans and is saved
                // if delete later serializes the map.
                bean.reason = CsUtil.getString(R.string.Add_a_friend);
            }
            holder.message.setText(bean.reason);
            // Name and avatar are resolved from the sender id by the chat UI helper.
            EaseUserUtils.setNickAvatar(bean.from, holder.avatar, holder.name);
            return convertView;
        }

        private class ViewHolder {
            LinearLayout itemClick;
            NineGrideView group_avatar;//群头像
            ImageView avatar;//好友头像
            TextView look;//查看按钮
            TextView added;//已添加
            TextView message;//描述信息
            TextView name;//名字
        }
    }
}
