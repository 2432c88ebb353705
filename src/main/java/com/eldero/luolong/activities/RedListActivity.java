/*
 * Shows the user's red packet records. On creation it posts to the records endpoint and parses the
 * reply into a summary bean. It then fills a RecyclerView whose first row is a summary header and
 * whose other rows are single records. The header's views are not injected. They are captured into
 * activity fields when the adapter creates the type-0 holder, so showView can write totals only
 * once that holder exists. initData hides the content and shows a loading dialog, and the callback
 * stores the bean and calls showView, which appends the records and reveals the layout.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.eldero.luolong.beans.RedListData;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.DateTimeUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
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

//红包记录
public class RedListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.redlist_smart)
    SmartRefreshLayout redlist_smart;
    @ViewInject(R.id.redlist_ll)
    LinearLayout redlist_ll;

    @ViewInject(R.id.redlist_recycler)
    RecyclerView redlist_recycler;
    /**
     * Records in display order; adapter position p (p ≥ 1) reads list.get(p - 1). showView only
     * appends to it with addAll and never clears it.
     */
    private ArrayList<RedListData.RedListBean> list = new ArrayList<>();
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();
    /**
     * Last parsed summary; stays null until a reply with code 1 and a non-null data object
     * arrives.
     */
    private RedListData.RedList bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redlist);
        // Injection must follow setContentView and precede any use of the annotated fields,
        // otherwise main_statuTop and the others are still null.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,false);
        initView();
        // initView runs first so the adapter is attached before the network reply can call
        // notifyDataSetChanged.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.attach_red_packet));
        titlebar_text.setTextColor(CsUtil.getColor(R.color.main_reddes));
        titlebar_lefti.setSelected(true);
        titlebar_left.setOnClickListener(this);

        redlist_smart.setEnableHeaderTranslationContent(false);
        redlist_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
            }
        });
        // The refresh listener above is wired but disabled here, so a pull gesture never reaches
        // initData; load-more is likewise disabled and its listener does nothing.
        redlist_smart.setEnableRefresh(false);
        redlist_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
            }
        });
        redlist_smart.setEnableLoadmore(false);

        redlist_recycler.setLayoutManager(new LinearLayoutManager(this));
        redlist_recycler.setAdapter(adapter);
    }

    private void showView() {
        if (bean != null) {
            // redlist_get is non-null only after the adapter has created the header holder;
            // onBindViewHolder never writes these totals, so they are set only here.
            if (redlist_get != null) {
                redlist_get.setText(bean.pull);
                redlist_getcount.setText(CsUtil.getString(R.string.red_get) + bean.pull_number + CsUtil.getString(R.string.ge));
                redlist_put.setText(bean.push);
                redlist_putcount.setText(CsUtil.getString(R.string.red_put) + bean.push_number + CsUtil.getString(R.string.ge));
            }
            if (bean.list != null) {
                // Appended rather than replaced, so the header stays at position 0 and the records
                // shift to positions 1..n.
                list.addAll(bean.list);
                adapter.notifyDataSetChanged();
            }
            redlist_ll.setVisibility(View.VISIBLE);

            closeDialog();
        } else {
            // A null bean keeps the content hidden instead of showing an empty header.
            redlist_ll.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden before any click is handled, whichever view was tapped.
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                this.finish();
                break;
        }
    }

    //联网获取数据
    private void initData() {
        showLoading();
        // The content stays invisible until showView reveals it, so on a network error, a non-1
        // code or bad JSON the screen stays blank apart from the toast.
        redlist_ll.setVisibility(View.INVISIBLE);

        // No request parameters are sent; the map is posted empty.
        Map<String, String> map = new HashMap<>();
        String URL = "https://www.app.example/api/red/records";
        OkUtil.postAsyn(URL, map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("redList: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    // Any code other than 1 shows the server's msg, and the content stays invisible.
                    if (code == 1) {//成功
                        // The whole response is parsed a second time into the typed bean; a null
                        // result or a missing data object falls to the data-error toast.
                        RedListData data = JsonUtil.parseJsonToBean(response, RedListData.class);
                        if (data != null && data.data != null) {
                            bean = data.data;
                            showView();
                        }else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    // Thrown when the response is not a JSON object, before any code or msg is
                    // read.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Assigned by MyRecycleHolder.getholder for the header row and null until that holder exists.
     */
    TextView redlist_get, redlist_getcount, redlist_put, redlist_putcount;
    ImageView redlist_avatar;

    /**
     * Row 0 is the summary header (view_redlist) and every later row is one record
     * (item_red_list), chosen by getItemViewType.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            MyRecycleHolder holder = null;
            if (viewType == 0) {
                view = LayoutInflater.from(RedListActivity.this).inflate(R.layout.view_redlist, parent, false);
                holder = new MyRecycleHolder(viewType, view);
            } else {
                view = LayoutInflater.from(RedListActivity.this).inflate(R.layout.item_red_list, parent, false);
                holder = new MyRecycleHolder(viewType, view);
            }
            return holder;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header: with 3 records the count is 4, and positions 1..3 map
            // to list indices 0..2.
            return list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }


        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            if (position == 0) {
                //头像
                String user_id = SharedpUtil.getString(KeyBean.user_id, "");
                EaseUserUtils.setNickAvatar(user_id, redlist_avatar, null);
            } else {
                // Subtract one because position 0 is taken by the header.
                final RedListData.RedListBean bean = list.get(position - 1);
                holder.itemClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // The avatar is hidden, but it is still passed below so that setNickAvatar can
                // fill the name view.
                holder.avatar.setVisibility(View.GONE);
                EaseUserUtils.setNickAvatar(bean.user_id, holder.avatar, holder.name);
                holder.time.setText(DateTimeUtil.parseToString(bean.create_time, CsUtil.getString(R.string.normal_time)));
                // Only push equal to "1" counts as sent; any other value, null included, is shown
                // as received. Example: price "5" with push "1" gives "-5" followed by the yuan
                // suffix in black, and otherwise "+5" in the title bar colour.
                if ("1".equals(bean.push)) {
                    holder.money.setTextColor(CsUtil.getColor(R.color.main_black));
                    holder.money.setText("-" + bean.price + CsUtil.getString(R.string.red_yuan));
                } else {
                    holder.money.setTextColor(CsUtil.getColor(R.color.main_titlebar));
                    holder.money.setText("+" + bean.price + CsUtil.getString(R.string.red_yuan));
                }
            }

        }

    }

    /**
     * Holds the record row's views; for a header holder these fields stay null and the header's
     * views go to the activity's fields instead.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, time, money, best;
        LinearLayout itemClick;

        public MyRecycleHolder(int viewtype, View convertView) {
            super(convertView);
            getholder(viewtype, convertView);
        }

        //卡片数据对应的组件
        public void getholder(int viewtype, View convertView) {
            // Each header holder created overwrites the activity's header fields, so showView
            // always writes to the most recently created header views.
            if (viewtype == 0) {//头部
                redlist_avatar = (ImageView) convertView.findViewById(R.id.redlist_avatar);
                redlist_get = (TextView) convertView.findViewById(R.id.redlist_get);
                redlist_getcount = (TextView) convertView.findViewById(R.id.redlist_getcount);
                redlist_put = (TextView) convertView.findViewById(R.id.redlist_put);
                redlist_putcount = (TextView) convertView.findViewById(R.id.redlist_putcount);
            } else {
                itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
                avatar = (ImageView) convertView.findViewById(R.id.red_avatar);
                name = (TextView) convertView.findViewById(R.id.red_name);
                time = (TextView) convertView.findViewById(R.id.red_time);
                money = (TextView) convertView.findViewById(R.id.red_money);
                best = (TextView) convertView.findViewById(R.id.red_best);
            }
        }

    }
}
