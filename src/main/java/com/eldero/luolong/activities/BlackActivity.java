/*
 * Shows one visibility rule's friend set as a five-column grid of avatars and lets the user change
 * it. The "type" extra picks the rule: 1 for circle, 2 for circle_black, anything else for zone.
 * initData downloads all friends and keeps the friend_id of each one whose flag for that rule is
 * "1". The trailing "+" tile opens ChooseFActivity, whose addList and subList are applied by black
 * in order: the flag is set to "1" for the added ids, then to "0" for the removed ones, and the
 * grid is reloaded. Each avatar's delete badge clears the flag for just that friend.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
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
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    private String title;
    /**
     * Selects both the flag read in initData and the "field" sent by black; it defaults to 1 when
     * the extra is missing.
     */
    private int type;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 1);
        cellSize = getWindowManager().getDefaultDisplay().getWidth();
        // Tile width in pixels: the screen width minus 400, split across the five grid columns.
        // For example, a 1080 px screen gives (1080 - 400) / 5 = 136.
        cellSize = (cellSize - 400) / 5;
        initView();
        initData();
    }

    private void initView() {
        titlebar_text.setText(title);
        titlebar_left.setOnClickListener(this);
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
            }
        });
        // Pull-to-refresh reloads from the server; load-more stays off because the whole list
        // comes in one request.
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

            }
        });
        list_smart.setEnableLoadmore(false);

        list_recycler.setLayoutManager(new GridLayoutManager(this, 5));
        list_recycler.setAdapter(adapter);
        int padd = CsUtil.dp2px(CsUtil.getDimension(R.dimen.main_padding2));
        list_recycler.setPadding(padd, padd, padd, padd);
    }

    /**
     * friend_id values shown in the grid, in server order. The extra last grid cell is the "+"
     * tile.
     */
    ArrayList<String> list = new ArrayList();

    private void initData() {
        Map<String, String> map = new HashMap();
        // Posts an empty parameter map. The response holds every friend, and filtering by the rule
        // happens on the client.
        OkUtil.postAsyn("http://www.app-server.example/api/friend/index", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // On network failure the grid is emptied, leaving only the "+" tile, and any
                // running refresh animation is ended.
                list.clear();
                adapter.notifyDataSetChanged();
                if (list_smart.isRefreshing())
                    list_smart.finishRefresh();
                if (list_smart.isLoading())
                    list_smart.finishLoadmore();
            }

            @Override
            public void onResponse(String response) {
                // The list is cleared before parsing, so on a bad code, missing data or malformed
                // JSON the grid ends up showing only the "+" tile.
                list.clear();
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    if (code == 1) {
                        FriendsData data = JsonUtil.parseJsonToBean(response, FriendsData.class);
                        if (data != null && data.data != null) {
                            for (int i = 0; i < data.data.size(); i++) {
                                FriendBean bean = data.data.get(i);
                                // The same type-to-flag mapping as in black. A friend appears only
                                // when that flag equals the string "1".
                                if (type == 1) {
                                    if ("1".equals(bean.circle)) {
                                        list.add(bean.friend_id);
                                    }
                                } else if (type == 2) {
                                    if ("1".equals(bean.circle_black)) {
                                        list.add(bean.friend_id);
                                    }
                                } else {
                                    if ("1".equals(bean.zone)) {
                                        list.add(bean.friend_id);
                                    }
                                }
                            }
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg))
                            ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Ends the refresh indicator whether or not parsing succeeded.
                if (list_smart.isRefreshing())
                    list_smart.finishRefresh();
                if (list_smart.isLoading())
                    list_smart.finishLoadmore();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets one rule flag for id on the server. The field name follows type, and value is "1" to
     * add or "0" to remove. After a successful add with a non-empty subList, it chains into a
     * removal call for subList. Any other success clears subList and reloads the grid. A failed or
     * non-1 reply stops the chain and leaves the grid unchanged.
     */
    public void black(String id, final String value) {
        showLoading();
        Map<String, String> map = new HashMap();
        map.put("id", id);
        if (type == 1) {
            map.put("field", "circle");
        } else if (type == 2) {
            map.put("field", "circle_black");
        } else {
            map.put("field", "zone");
        }
        map.put("value", value);
        OkUtil.postAsyn("http://www.app-server.example/api/friend/set_rule", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("black: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg))
                        ToastUtil.showToastN(msg);
                    int code = json.optInt("code");
                    if (code == 1) {
                        // 添加完成后再处理需要移除的好友
                        if ("1".equals(value) && !TextUtils.isEmpty(subList)) {
                            // addList is cleared once the add has succeeded. subList stays set
                            // until the removal call reaches the else branch.
                            addList = "";
                            black(subList, "0");
                        } else {
                            subList = "";
                            initData();
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every grid cell, including the "+" tile, uses the same photo layout; delete, video
            // and name are shown or hidden per position.
            View view = LayoutInflater.from(BlackActivity.this).inflate(R.layout.item_photo, parent, false);
            return new MyRecycleHolder(viewType, view);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // For example, 4 friends give 5 cells; position 4 is the "+" tile.
            return BlackActivity.this.list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, final int position) {
            // Every cell gets this listener, but only the last position acts on it. It launches
            // the chooser with the current type, and the chooser answers through onActivityResult.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == getItemCount() - 1) {//添加
                        startActivityForResult(new Intent(BlackActivity.this, ChooseFActivity.class).putExtra("type", type), 1234);
                    }
                }
            });

            // Resets visibility on each bind because holders are reused: the "+" tile needs no
            // name or delete badge, while avatar cells turn them back on below.
            holder.delete.setVisibility(View.GONE);
            holder.video.setVisibility(View.GONE);
            holder.name.setVisibility(View.INVISIBLE);
            if (position == getItemCount() - 1) {
                CsUtil.setGlide(R.mipmap.jiahaohui, R.mipmap.jiahaohui, holder.image);
            } else {
                final String username = list.get(position);
                //设置头像和名字
                EaseUserUtils.setNickAvatar(username, holder.image, holder.name);
                holder.name.setVisibility(View.VISIBLE);
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes just this friend. Since value is "0", black skips the chaining
                        // branch and goes straight to clearing subList and reloading.
                        black(username, "0");
                    }
                });
            }
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView video;
        ImageView delete;
        TextView name;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            image = (ImageView) convertView.findViewById(R.id.photo_image);
            video = (ImageView) convertView.findViewById(R.id.photo_video);
            delete = (ImageView) convertView.findViewById(R.id.photo_delete);
            name = (TextView) convertView.findViewById(R.id.photo_name);
            // The tile is cellSize + 1 wide and cellSize high; with a 1080 px screen that is 137
            // by 136.
            image.setLayoutParams(new FrameLayout.LayoutParams(cellSize + 1, cellSize));
        }
    }

    /**
     * Id lists from the chooser, passed to the server as they are. subList is kept here so black
     * can send it after the add call succeeds.
     */
    private String addList = "";
    private String subList = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1235 is handled, whatever the request code. Other results, such as
        // backing out of the chooser, leave the rule untouched.
        if (resultCode == 1235) {
            addList = data.getStringExtra("addList");
            subList = data.getStringExtra("subList");
            Log.e("ssss", "addList:" + addList + " subList:" + subList);
            // Always starts with the add call, even when addList is empty. The removal of subList
            // only runs if that add call succeeds.
            black(addList, "1");
        }
    }
}
