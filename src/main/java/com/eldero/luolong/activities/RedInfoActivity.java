/*
 * Shows one red packet, fetched from the server by the id in the "rid" extra, either as an
 * unopened envelope that can be claimed or as a detail page listing who claimed it. getRedInfo
 * posts the id, stores the parsed detail in bean and calls showView. showView picks the envelope
 * view when l_status is "0" and the detail view otherwise. Tapping the envelope runs getRed, which
 * on success notifies ChatActivity and fetches the details again, so showView runs with fresh
 * data. The nested adapter draws the claimants held in list and flags the largest amount using
 * maxPrice, both of which showView fills.
 */
package com.eldero.luolong.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.beans.RedDeatilData;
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

public class RedInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.sendred_avata)
    ImageView sendred_avata;
    @ViewInject(R.id.sendred_nicknam)
    TextView sendred_nicknam;
    @ViewInject(R.id.sendred_count)
    TextView sendred_count;
    @ViewInject(R.id.sendred_list)
    TextView sendred_list;
    @ViewInject(R.id.sendred_peoplell)
    LinearLayout sendred_peoplell;
    @ViewInject(R.id.sendred_de)
    TextView sendred_de;
    @ViewInject(R.id.sendred_money)
    TextView sendred_money;
    @ViewInject(R.id.sendred_moneyll)
    LinearLayout sendred_moneyll;
    @ViewInject(R.id.sendred_moneydes)
    TextView sendred_moneydes;
    @ViewInject(R.id.sendred_recycler)
    RecyclerView sendred_recycler;
    @ViewInject(R.id.redinfo_miss)
    FrameLayout redinfo_miss;
    @ViewInject(R.id.sendred_open)
    ImageView sendred_open;
    @ViewInject(R.id.sendred_close)
    ImageView sendred_close;
    @ViewInject(R.id.sendred_des)
    TextView sendred_des;
    @ViewInject(R.id.sendred_avatar)
    ImageView sendred_avatar;
    @ViewInject(R.id.sendred_nickname)
    TextView sendred_nickname;
    @ViewInject(R.id.sendred_none)
    TextView sendred_none;
    @ViewInject(R.id.sendred_click)
    View sendred_click;
    @ViewInject(R.id.redinfo_show)
    LinearLayout redinfo_show;
    @ViewInject(R.id.sendred_have)
    LinearLayout sendred_have;
    @ViewInject(R.id.sendred_type)
    TextView sendred_type;
    @ViewInject(R.id.sendred_detail)
    TextView sendred_detail;
    /**
     * The packet id from the "rid" extra; it is the only parameter sent by both the detail request
     * and the claim request.
     */
    private String redId;
    /**
     * The current user's id from shared preferences, compared with the packet sender to tell
     * whether a one-to-one packet is the user's own.
     */
    private String userId;
    /**
     * The largest claimed amount that showView has seen; the adapter marks any row whose price
     * equals it.
     */
    private double maxPrice = 0;
    /**
     * Taken from the "isGroup" extra; it changes the envelope wording, the count text, which row
     * is shown and whether the best-amount marker is used.
     */
    private boolean isGroup = false;
    /**
     * Null until the first successful detail response; showView draws nothing while it is null.
     */
    private RedDeatilData.RedDeatilBean bean;
    /**
     * The claimants that back the adapter; showView appends bean.list into it.
     */
    private ArrayList<RedDeatilData.RedPeopleBean> list = new ArrayList<>();
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redinfo);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        redId = getIntent().getStringExtra("rid");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        userId = SharedpUtil.getString(KeyBean.user_id, "");
        initView();
        // Runs before any data arrives, so while bean is still null it only hides both panels; the
        // response from getRedInfo calls it again.
        showView();
        getRedInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.attach_red_packet));
        titlebar_rightt.setText(CsUtil.getString(R.string.red_list));
        titlebar_text.setTextColor(CsUtil.getColor(R.color.main_reddes));
        titlebar_rightt.setTextColor(CsUtil.getColor(R.color.main_reddes));
        titlebar_lefti.setSelected(true);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        sendred_list.setOnClickListener(this);
        sendred_close.setOnClickListener(this);
        sendred_click.setOnClickListener(this);
        sendred_detail.setOnClickListener(this);
        sendred_recycler.setLayoutManager(new LinearLayoutManager(this));
        sendred_recycler.setAdapter(adapter);
    }

    /**
     * Both panels start hidden; only a non-null bean turns one of them on, and closeDialog runs
     * only on that path.
     */
    private void showView() {
        redinfo_show.setVisibility(View.GONE);
        redinfo_miss.setVisibility(View.GONE);
        if (bean != null) {
            // An l_status of "0" selects the envelope view (redinfo_show); any other value selects
            // the detail view (redinfo_miss).
            if ("0".equals(bean.l_status)) {
                if (isGroup) {
                    sendred_detail.setVisibility(View.VISIBLE);
                    // Group packets show red_mid without its first two characters, plus a
                    // random-amount note when type is "1".
                    sendred_type.setText(CsUtil.getString(R.string.red_mid).substring(2));
                    if ("1".equals(bean.type)) {
                        sendred_type.append(",金额随机");
                    }
                } else {
                    sendred_type.setText(CsUtil.getString(R.string.red_mid));
                    sendred_detail.setVisibility(View.INVISIBLE);
                }
                redinfo_show.setVisibility(View.VISIBLE);
                EaseUserUtils.setNickAvatar(bean.user_id, sendred_avatar, sendred_nickname);
                sendred_des.setText(bean.title);
                sendred_open.setVisibility(View.INVISIBLE);
                // The claimed count is compared as text with bean.number, so 3 claimants and a
                // number of "3" count as fully claimed. In that case the envelope shows the none
                // message, cannot be tapped, and ChatActivity is notified with action "3".
                if (bean.list != null && ("" + bean.list.size()).equals(bean.number)) {
                    sendred_have.setVisibility(View.INVISIBLE);
                    sendred_none.setVisibility(View.VISIBLE);
                    sendred_click.setClickable(false);
                    sendred_detail.setVisibility(View.VISIBLE);
                    ChatActivity.sendRedPanketAct(null, "3", bean.user_id);
                } else if (!isGroup && bean.user_id.equals(userId)) {
                    //单聊自己的红包
                    sendred_have.setVisibility(View.VISIBLE);
                    // The sender's own one-to-one packet shows the envelope without the open
                    // button and cannot be tapped, but the detail link stays visible.
                    sendred_none.setVisibility(View.INVISIBLE);
                    sendred_click.setClickable(false);
                    sendred_detail.setVisibility(View.VISIBLE);
                } else {
                    // Every other case gets the open button and a tappable area that triggers
                    // getRed.
                    sendred_have.setVisibility(View.VISIBLE);
                    sendred_none.setVisibility(View.INVISIBLE);
                    sendred_open.setVisibility(View.VISIBLE);
                    sendred_click.setClickable(true);
                }
            } else {
                // Cleared first so that the selected state set below for type "1" does not carry
                // over from an earlier render.
                sendred_nicknam.setSelected(false);
                EaseUserUtils.setNickAvatar(bean.user_id, sendred_avata, sendred_nicknam);
                sendred_nicknam.append("的红包");
                if (bean.list != null) {
                    list.addAll(bean.list);
                    // Walks every claimant's price, parsed as a double, and keeps the largest in
                    // maxPrice; prices of 0.5, 1.2 and 0.8 leave maxPrice at 1.2.
                    for (int i = 0; i < list.size(); i++) {
                        String price = list.get(i).price;
                        double p = Double.parseDouble(price);
                        if (p > maxPrice) {
                            maxPrice = p;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // One-to-one packets show the people row with a count line built from number and
                // sum. Group packets show the money row with a claimed/total count, so 2 claimants
                // out of 5 gives 2/5.
                if (!isGroup) {
                    sendred_moneyll.setVisibility(View.GONE);
                    sendred_peoplell.setVisibility(View.VISIBLE);
                    if ("1".equals(bean.type))
                        sendred_nicknam.setSelected(true);
                    sendred_count.setText(bean.number + CsUtil.getString(R.string.ge) + CsUtil.getString(R.string.attach_red_packet)
                            + "共" + bean.sum + CsUtil.getString(R.string.red_yuan));
                } else {
                    sendred_moneyll.setVisibility(View.VISIBLE);
                    sendred_peoplell.setVisibility(View.GONE);
                    sendred_count.setText(CsUtil.getString(R.string.red_geted) + list.size() + "/" + bean.number + CsUtil.getString(R.string.ge) +
                            ",共" + bean.sum + CsUtil.getString(R.string.red_yuan));
                }
                redinfo_miss.setVisibility(View.VISIBLE);
                sendred_de.setText(bean.title);
                sendred_money.setText(bean.sum);
                // The caption next to the amount is shown only when sum is non-empty.
                if (TextUtils.isEmpty(bean.sum)) {
                    sendred_moneydes.setVisibility(View.INVISIBLE);
                } else {
                    sendred_moneydes.setVisibility(View.VISIBLE);
                }
                // Any claimant overrides the choice above: the money row is hidden and the people
                // row is shown, even for group packets.
                if (list.size() > 0) {
                    sendred_moneyll.setVisibility(View.GONE);
                    sendred_peoplell.setVisibility(View.VISIBLE);
                }
            }
            closeDialog();
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
            case R.id.sendred_close:
                finish();
                break;
            case R.id.sendred_detail:
                // Setting l_status to "1" makes showView take the detail branch using the data
                // already held; no request is made.
                bean.l_status = "1";
                showView();
                break;
            case R.id.titlebar_right:
            case R.id.sendred_list:
                // Both the title button and the list link open RedListActivity with no extras.
                startActivity(new Intent(this, RedListActivity.class));
                break;
            case R.id.sendred_click:
                getRed();
                break;
        }
    }

    private void getRedInfo() {
        // The loading dialog is closed in both callbacks and again at the end of showView.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", redId);
        OkUtil.postAsyn("http://www.app.example/api/red/details", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("remove: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    // Only code 1 counts as success. Other codes show the server msg when there is
                    // one, and a body that is not JSON shows a service error.
                    if (code == 1) {
                        RedDeatilData data = JsonUtil.parseJsonToBean(response, RedDeatilData.class);
                        // A parse that yields no data object shows a data error and leaves bean
                        // unchanged.
                        if (data != null && data.data != null) {
                            bean = data.data;
                            showView();
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    private void getRed() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", redId);
        OkUtil.postAsyn("http://www.app.example/api/red/receive", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("RedGet: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // The server msg is shown for both success and failure.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    int code = json.optInt("code");
                    if (code == 1) {
                        // After a successful claim, ChatActivity is notified with action "2", the
                        // packet id and the sender. The details are then fetched again so the view
                        // reflects the new claim.
                        ChatActivity.sendRedPanketAct(redId, "2", bean.user_id);
                        getRedInfo();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Binds one row for each entry in the activity's list, reading bean and maxPrice for the best
     * marker; showView notifies it after filling the list.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(RedInfoActivity.this).inflate(
                    R.layout.item_red_list, parent, false);
            MyRecycleHolder holder = new MyRecycleHolder(viewType, view);
            return holder;
        }

        @Override
        public int getItemCount() {
            // The row count follows list directly, so any change to list only appears after
            // notifyDataSetChanged.
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            final RedDeatilData.RedPeopleBean redBean = list.get(position);
            // Each row gets a click listener that does nothing.
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            EaseUserUtils.setNickAvatar(redBean.user_id, holder.avatar, holder.name);
            // create_time is formatted with the pattern held in the normal_time string.
            holder.time.setText(DateTimeUtil.parseToString(redBean.create_time, CsUtil.getString(R.string.normal_time)));
            holder.money.setText(redBean.price + CsUtil.getString(R.string.red_yuan));
            // The best marker is used only for group packets of type "1". The comparison with
            // maxPrice is exact, so when the maximum is 1.2, two rows of 1.2 are both marked.
            if (isGroup && "1".equals(bean.type)) {
                if (maxPrice == Double.parseDouble(redBean.price)) {
                    holder.best.setVisibility(View.VISIBLE);
                } else {
                    holder.best.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.best.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView avatar;
        TextView name;
        TextView time;
        TextView money;
        TextView best;

        /**
         * Looks up the six row views once per holder; viewType is passed along but the lookups do
         * not use it.
         */
        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            avatar = (ImageView) convertView.findViewById(R.id.red_avatar);
            name = (TextView) convertView.findViewById(R.id.red_name);
            time = (TextView) convertView.findViewById(R.id.red_time);
            money = (TextView) convertView.findViewById(R.id.red_money);
            best = (TextView) convertView.findViewById(R.id.red_best);
        }
    }
}
