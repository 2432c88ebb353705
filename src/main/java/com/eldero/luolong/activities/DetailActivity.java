/*
 * Shows a paged list of wallet records from the server, with pull-to-refresh and load-more.
 * onCreate binds the views, initView wires the refresh layout and the adapter, and initData posts
 * the current page; the asynchronous callback then replaces or extends the shared list and
 * notifies the adapter. The page field is the state shared by the listeners and the callback:
 * refresh resets it to 1, load-more raises it before the request, and an error on a later page
 * lowers it again. Load-more starts disabled and is turned on only by a successful response whose
 * data array is not empty.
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

public class DetailActivity extends BaseActivity implements View.OnClickListener {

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
     * One-based page number. It is sent as the "page" parameter, and it also decides whether a
     * response replaces the list (page 1) or appends to it.
     */
    private int page = 1;

    /**
     * Backing list that the adapter reads directly. The request callbacks change it and always
     * call notifyDataSetChanged afterwards.
     */
    ArrayList<EveryData.EveryBean> list = new ArrayList<>();

    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Must run after setContentView, so that the annotated fields resolve to views in that
        // layout; before this call they are null.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
        // Loads page 1 as soon as the screen opens. No refresh gesture started this request, so
        // the isRefreshing and isLoading checks in the callback find nothing to finish.
        initData();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.money_detail));
        titlebar_left.setOnClickListener(this);

        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh(RefreshLayout layout) {
                // Resetting to 1 makes the response clear the list before the fresh rows are
                // added.
                page = 1;
                initData();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // The page is advanced before the request. A failed load-more rolls it back, so
                // the next attempt asks for the same page again.
                page++;
                initData();
            }
        });
        // Stays off until a response reports data, so an empty or failed first load offers no
        // pull-up.
        list_smart.setEnableLoadmore(false);

        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        // Sent as a decimal string, for example page 3 becomes "3".
        map.put("page", page + "");
        OkUtil.postAsyn("https://www.appserver.example/api/user/wallet", map, new OkUtil.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // On page 1 the list is emptied, so stale rows are not kept after a failed
                // refresh. On later pages the increment from load-more is undone: a load-more that
                // moved page from 2 to 3 and failed returns it to 2, and the rows of pages 1 and 2
                // stay.
                if (page == 1) {
                    list.clear();
                } else {
                    page--;
                }
                adapter.notifyDataSetChanged();
                // Both indicators are checked because the request may have come from either
                // gesture.
                if (list_smart.isRefreshing()) {
                    list_smart.finishRefresh();
                }
                if (list_smart.isLoading()) {
                    list_smart.finishLoadmore();
                }
            }

            @Override
            public void onResponse(String response) {
                // The clear happens before parsing, so on page 1 the list ends up empty even when
                // the code is not 1 or the JSON fails to parse.
                if (page == 1) {
                    list.clear();
                }
                CsUtil.e(response);

                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    // Code 1 is the only success case. Any other code shows the server's msg, but
                    // only if msg is non-empty.
                    if (code == 1) {
                        EveryData everys = JsonUtil.parseJsonToBean(response, EveryData.class);
                        if (everys != null) {
                            // An empty page ends pagination. For example, if page 4 returns []
                            // then load-more is switched off, and page stays at 4 until a refresh
                            // resets it.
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
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }

                // The indicators are stopped in every outcome: success, server error or parse
                // failure.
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
        // The soft keyboard is hidden before any click is handled.
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }


    /**
     * Rows are drawn from the outer list, and all of them share the item_list layout.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_list, parent, false);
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
            // description fills the title; create_time is formatted with the pattern held in the
            // normal_time string resource.
            holder.name.setText(bean.description);
            holder.des.setText(DateTimeUtil.parseToString(bean.create_time, CsUtil.getString(R.string.normal_time)));
            // The sign decides the colour. A value with "-" such as "-3" is shown as is in
            // main_black. Any other value uses main_titlebar and gets a "+" if it lacks one, so
            // "12.5" becomes "+12.5" while "+8" stays "+8".
            if (bean.change.contains("-")) {
                holder.other.setTextColor(CsUtil.getColor(R.color.main_black));
                holder.other.setText(bean.change);
            } else {
                holder.other.setTextColor(CsUtil.getColor(R.color.main_titlebar));
                if (bean.change.contains("+")) {
                    holder.other.setText(bean.change);
                } else {
                    holder.other.setText("+" + bean.change);
                }
            }
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search the
     * view tree each time.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {

        LinearLayout itemClick;
        LinearLayout ll;
        TextView name;
        TextView des;
        TextView other;

        public MyRecycleHolder(int viewType, View convertView) {

            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            ll = (LinearLayout) convertView.findViewById(R.id.list_ll);
            name = (TextView) convertView.findViewById(R.id.list_title);
            des = (TextView) convertView.findViewById(R.id.list_des);
            other = (TextView) convertView.findViewById(R.id.list_other);
        }
    }
}
