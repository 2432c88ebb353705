/*
 * Shows the devices on the user's account, fetched in a single request that sends no page
 * parameter. onCreate binds the views and calls initView, then initData; pull-to-refresh calls
 * initData again. The callback clears the shared list, refills it from the response's data array
 * and then notifies the adapter. Load-more is wired up, but its listener only closes the
 * indicator, so the list never holds more than one response's rows.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.EveryData;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.DateTimeUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    /**
     * Stays at 1. It is never sent, and it only decides whether a response clears the list.
     */
    private int page = 1;

    /**
     * Backing list read by the adapter. Because page is always 1, every callback clears it before
     * adding rows.
     */
    ArrayList<EveryData.EveryBean> list = new ArrayList<>();

    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Must follow setContentView, so that the annotated fields resolve to views in
        // activity_list.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
        // Fetches the device list as soon as the screen opens.
        initData();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.account_devicet));
        titlebar_left.setOnClickListener(this);

        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh(RefreshLayout layout) {
                // Keeps the same reset as the paged screen; the value is already 1, so each
                // refresh replaces the whole list.
                page = 1;
                initData();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // One answer holds every device, so there is no more to load.
                layout.finishLoadmore();
            }
        });
        // Off at start; a response with devices switches it on.
        list_smart.setEnableLoadmore(false);

        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);

    }

    private void initData() {
        // The map stays empty, so the request posts no parameters.
        Map<String, String> map = new HashMap<>();
        OkUtil.postAsyn("https://www.appserver.example/api/user/device", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // page is always 1 here, so a failed load always empties the list.
                if (page == 1) {
                    list.clear();
                }
                adapter.notifyDataSetChanged();
                if (list_smart.isRefreshing()) {
                    list_smart.finishRefresh();
                }
                if (list_smart.isLoading()) {
                    list_smart.finishLoadmore();
                }
            }

            @Override
            public void onResponse(String response) {
                // Clearing before parsing means a failed or non-success response leaves the list
                // empty.
                if (page == 1) {
                    list.clear();
                }
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    if (code == 1) {
                        EveryData everys = JsonUtil.parseJsonToBean(response, EveryData.class);
                        if (everys != null) {
                            // A non-empty response turns load-more on. A pull-up then only shows
                            // the indicator, and the listener closes it again without sending a
                            // request.
                            if (everys.data == null || everys.data.size() == 0) {
                                list_smart.setEnableLoadmore(false);
                            } else {
                                list_smart.setEnableLoadmore(true);
                            }
                            if (everys.data != null) {
                                list.addAll(everys.data);
                            }
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else {
                        // Any code other than 1 shows the server's msg, but only if msg is
                        // non-empty.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }

                // Finishing both indicators covers a request that started from a refresh gesture.
                if (list_smart.isRefreshing()) {
                    list_smart.finishRefresh();
                }
                if (list_smart.isLoading()) {
                    list_smart.finishLoadmore();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the click is handled; only the back area in the title bar
        // has a case, and it closes the screen.
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }


    /**
     * Uses the same item_list row layout as the wallet list, but fills only the title and
     * description views.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(DeviceActivity.this).inflate(R.layout.item_list, parent, false);
            MyRecycleHolder holder = new MyRecycleHolder(viewType, convertView);
            return holder;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            EveryData.EveryBean bean = list.get(position);
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // device fills the title; login_time is formatted with the pattern from the
            // normal_time string resource.
            holder.name.setText(bean.device);
            holder.des.setText(DateTimeUtil.parseToString(bean.login_time, CsUtil.getString(R.string.normal_time)));

        }
    }

    /**
     * Binds the same ids as the wallet holder except list_other, which this screen never fills.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {

        LinearLayout itemClick;
        LinearLayout ll;
        TextView name;
        TextView des;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            ll = (LinearLayout) convertView.findViewById(R.id.list_ll);
            name = (TextView) convertView.findViewById(R.id.list_title);
            des = (TextView) convertView.findViewById(R.id.list_des);
        }
    }
}
