package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.eldero.luolong.beans.FriendBean;
import com.eldero.luolong.beans.FriendsData;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.eldero.luolong.views.NineGrideView;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.domain.EaseUser;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBookActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.groups_smart)
    SmartRefreshLayout groups_smart;
    @ViewInject(R.id.groups_recycler)
    RecyclerView groups_recycler;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.groups_count)
    TextView groups_count;

    Map<String,String> map=new HashMap<String,String>();
    protected List<String> contactsList = new ArrayList<String>();
    protected List<FriendBean> friendList=new ArrayList<FriendBean>();
    private MyRecyclerAdapter adapter=new MyRecyclerAdapter();
    private Map<String, EaseUser> contactUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        contactUsers=DemoHelper.getInstance().getContactList();
        initView();
        initData();
    }
    /*
	联系人
	 */
    private void initData() {
        showLoading();
        map.clear();
        contactsList.clear();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        Log.d("SmallLetters", ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                num = num.replace(" ", "");
                contactsList.add(num);
                map.put(num, name);
                CsUtil.e("name" + name + "number" + num);
            }
            cursor.close();
        }
        getUserId_2();

    }

    public void getUserId_2() {
        String uid = "";
        for (int s = 0; s < contactsList.size(); s++) {
            if (s == 0) {
                uid = contactsList.get(s);
            } else {
                uid = uid + "," + contactsList.get(s);
            }

        }
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("mobile", uid);

        OkUtil.postAsyn("https://www.app.example/api/search/by_mobile", stringStringMap, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
                adapter.notifyDataSetChanged();
                groups_count.setText(friendList.size() + CsUtil.getString(R.string.ge) + CsUtil.getString(R.string.main_2));
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                friendList.clear();
                CsUtil.e("getUserId: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    if (jsonObject.optInt("code") == 1) {
                        FriendsData friendsBean = JsonUtil.parseJsonToBean(response, FriendsData.class);
                        if (friendsBean != null && friendsBean.data != null) {
                            friendList.addAll(friendsBean.data);
                        }

                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                groups_count.setText(friendList.size() + CsUtil.getString(R.string.ge) + CsUtil.getString(R.string.main_2));
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.phone_book));
        titlebar_left.setOnClickListener(this);
        groups_smart.setEnableHeaderTranslationContent(false);
        groups_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
                refreshlayout.finishRefresh();
            }
        });
        groups_smart.setEnableRefresh(true);
        groups_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
            }
        });
        groups_smart.setEnableLoadmore(false);
        groups_recycler.setLayoutManager(new LinearLayoutManager(this));
        groups_recycler.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1111) {
            initData();
        }
    }

    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View convertView = LayoutInflater.from(PhoneBookActivity.this).inflate(R.layout.item_newfriend_list, parent, false);
            viewHolder = new MyRecycleHolder(viewType, convertView);
            return (MyRecycleHolder) viewHolder;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return friendList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, int position) {
            final FriendBean friend = friendList.get(position);
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(friend.me_set==null) {
                        startActivityForResult(new Intent(PhoneBookActivity.this, UserProfileActivity.class).putExtra("username", friend.id).
                                putExtra("type", 1), 1234);
                    }
                }
            });
            EaseUserUtils.setNickAvatar(friend.id,holder.avatar,holder.des);
            holder.name.setText(map.get(friend.mobile));
            holder.look.setText(CsUtil.getString(R.string.add));
            holder.added.setText(CsUtil.getString(R.string.add_added));
            if (contactUsers.containsKey(friend.id)) {
                holder.look.setVisibility(View.GONE);
                holder.added.setVisibility(View.VISIBLE);
            } else {
                if (friend.me_set == null && friend.friend_set == null) {
                    holder.look.setVisibility(View.VISIBLE);
                    holder.added.setVisibility(View.GONE);
                } else if (friend.me_set == null && friend.friend_set != null) {
                    //好友申请--添加
                    holder.look.setVisibility(View.VISIBLE);
                    holder.added.setVisibility(View.GONE);
                }
                else{
                    holder.look.setVisibility(View.GONE);
                    holder.added.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView avatar;
        NineGrideView nine;
        TextView name;
        TextView des;
        TextView look;
        TextView added;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            avatar = (ImageView) convertView.findViewById(R.id.add_avatar);
            nine= (NineGrideView) convertView.findViewById(R.id.group_avatar);
            name = (TextView) convertView.findViewById(R.id.add_name);
            des = (TextView) convertView.findViewById(R.id.add_des);
            look = (TextView) convertView.findViewById(R.id.add_look);
            added=(TextView) convertView.findViewById(R.id.add_added);
            avatar.setVisibility(View.VISIBLE);
            nine.setVisibility(View.INVISIBLE);
        }
    }
}
