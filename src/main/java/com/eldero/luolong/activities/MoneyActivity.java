/*
 * Shows the wallet screen: a title bar, balance entries, and a three-column grid of three fixed
 * tiles. onCreate injects the annotated views, works out a square tile size from the screen width
 * and wires the listeners. Each onResume posts the stored user id to the server; a successful
 * reply goes to LoginActivity.putInfo, and then showView reads the balance back from SharedpUtil,
 * so the shared preferences carry the data from the network callback to the screen. Grid tiles and
 * money_sfk only call showKfzing, while money_yuetop and money_zfb open YueActivity and
 * ZfbActivity.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.FriendBean;
import com.eldero.luolong.beans.FriendData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.FileUtils;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包
 */
public class MoneyActivity extends BaseActivity implements View.OnClickListener {
    // 状态栏
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    // 宫格
    @ViewInject(R.id.money_grid)
    GridView money_grid;
    // 钱和卡券
    @ViewInject(R.id.money_zfb)
    TextView money_zfb;
    @ViewInject(R.id.money_sfk)
    TextView money_sfk;
    // 钱
    @ViewInject(R.id.money_yuetop)
    TextView money_yuetop;
    @ViewInject(R.id.money_yue)
    TextView money_yue;

    // 数据
    private int[] images = {
            R.mipmap.llsc,
            R.mipmap.shjf,
            R.mipmap.csfw};

    /**
     * Parallel to images and indexed by grid position; getCount uses images.length, so both arrays
     * must keep the same length, three here.
     */
    private int[] names = {
            R.string.money_5,
            R.string.money_2,
            R.string.money_3};

    /**
     * Side length in pixels of each square grid cell. It is set in onCreate before the grid first
     * asks the adapter for views.
     */
    private int wwhh;
    private MyAdapter adapter = new MyAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        wwhh = getWindowManager().getDefaultDisplay().getWidth();
        // Two pixels come off the width before it is split into three columns, using integer
        // division: a 1080-pixel display gives (1080 - 2) / 3 = 359.
        wwhh = (wwhh - 2) / 3;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the balance is fetched again after
        // returning from YueActivity or ZfbActivity.
        getInfo();
    }


    /**
     * 一些数据
     */
    private void initView() {
        // 顶部
        titlebar_text.setText(CsUtil.getString(R.string.me_moneybox));
        titlebar_lefti.setSelected(true);
        titlebar_left.setOnClickListener(this);

        // 信息
        money_sfk.setOnClickListener(this);
        money_yuetop.setOnClickListener(this);
        money_zfb.setOnClickListener(this);
        money_yue.setOnClickListener(this);

        // 宫格
        money_grid.setNumColumns(3);
        // Three columns, matching the divide by three used for wwhh.
        money_grid.setAdapter(adapter);
        money_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tile, whatever its position, leads to the same showKfzing call.
                showKfzing();
            }
        });
    }

    // 显示信息
    private void showView() {
        // 余额
        String balance = SharedpUtil.getString(KeyBean.balance, "");
        // Formats the stored balance to two decimals behind a yuan sign; the value is whatever
        // sits under KeyBean.balance after LoginActivity.putInfo ran.
        money_yue.setText("￥" + FileUtils.formetMoney(Double.parseDouble(balance), 2));
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden, through the title bar's window token, before any click is
        // handled, including the back button that finishes the screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                this.finish();
                break;
            case R.id.money_sfk:
                showKfzing();
                break;
            case R.id.money_yuetop:
                startActivity(new Intent(this, YueActivity.class));
                break;
            case R.id.money_zfb:
                startActivity(new Intent(this, ZfbActivity.class));
                break;
        }
    }

    /**
     * Builds one cell per entry in images, pairing it with the label at the same index in names.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.length;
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
            MyHolder holder = null;
            // Only new cells are inflated and sized; recycled cells keep their holder in the tag
            // and their layout params, so only text and icon are set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_grid, parent, false);
                holder = new MyHolder();
                holder.main_gl = (LinearLayout) convertView.findViewById(R.id.main_gl);
                holder.main_gi = (ImageView) convertView.findViewById(R.id.main_gi);
                holder.main_gt = (TextView) convertView.findViewById(R.id.main_gt);
                // AbsListView.LayoutParams because the parent is a GridView; both sides use wwhh
                // to make the cell square.
                holder.main_gl.setLayoutParams(new AbsListView.LayoutParams(wwhh, wwhh));
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }

            holder.main_gt.setText(CsUtil.getString(names[position]));
            // Glide loads the local drawable id and falls back to the same id on error.
            Glide.with(parent.getContext()).load(images[position])
                    .error(images[position]).into(holder.main_gi);
            return convertView;
        }
    }

    /**
     * Holds a cell's views so getView skips findViewById on recycled cells.
     */
    public class MyHolder {
        LinearLayout main_gl;
        ImageView main_gi;
        TextView main_gt;
    }

    // 获取用户信息
    private void getInfo() {
        // The stored user id, or an empty string when none is saved, is sent as the only form
        // field.
        String id = SharedpUtil.getString(KeyBean.user_id, "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        OkUtil.postAsyn("http://www.appserver.example/api/friend/user_info", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network failure shows the no-network toast and closes the loading dialog.
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                // The dialog is closed first, so it goes away whatever the response holds.
                closeDialog();
                CsUtil.e("PROFILE: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Code 1 means success; any other code shows the server's msg, and nothing is
                    // shown when msg is empty.
                    if (json.optInt("code") == 1) {
                        // The same response text is parsed again into FriendData; a null result or
                        // a missing data field shows the data-error toast.
                        FriendData data = JsonUtil.parseJsonToBean(response, FriendData.class);
                        if (data != null && data.data != null) {
                            FriendBean bean = data.data;
                            // Hands the user to LoginActivity.putInfo before showView, which reads
                            // its value back from the shared preferences.
                            LoginActivity.putInfo(bean);

                            // 显示
                            showView();
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg))
                            ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    // Only the JSONObject constructor throws here, so an unparsable response shows
                    // the service-error toast.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

}
