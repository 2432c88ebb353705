/*
 * Lets the user bind or unbind a payment account whose values are cached in preferences under
 * alipay_account and alipay_name. showView reads only that cache, and the single money_bind button
 * binds or unbinds depending on whether the cached account is blank. Both actions go through
 * submit, which posts the two fields to the user update endpoint. When the response code is 1,
 * getInfo fetches the profile, passes it to LoginActivity.putInfo and then rereads the cache
 * through showView. The loading dialog opened in submit stays up across both requests on success
 * and is closed by whichever callback ends the chain.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.FriendBean;
import com.eldero.luolong.beans.FriendData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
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
 * Clicks on the back button, the background layout and the bind button all go to the single
 * onClick below.
 */
public class ZfbActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;// 导航栏
    @ViewInject(R.id.activity_ll)
    LinearLayout activity_ll;
    @ViewInject(R.id.money_miss)
    LinearLayout money_miss;
    @ViewInject(R.id.money_show)
    LinearLayout money_show;
    /**
     * Holds the bound account text; it is filled only when the cache has a non-blank account.
     */
    @ViewInject(R.id.money_text)
    TextView money_text;
    @ViewInject(R.id.money_bind)
    TextView money_bind;
    /**
     * The account and name inputs are read only by bind, which trims them.
     */
    @ViewInject(R.id.money_edit)
    EditText money_edit;
    @ViewInject(R.id.money_name)
    EditText money_name;

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zfb);
        // Injection has to run before initView and showView, because both dereference the
        // @ViewInject fields.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
        showView();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.money_zfb));
        titlebar_left.setOnClickListener(this);
        activity_ll.setOnClickListener(this);
        // The same view serves for bind and unbind, so its label is set in showView and its action
        // is chosen in onClick.
        money_bind.setOnClickListener(this);

        // 过滤表情
        money_edit.addTextChangedListener(new EmojiTextWatcher(money_edit));
        money_name.addTextChangedListener(new EmojiTextWatcher(money_name));
    }

    private void showView() {
        // The state comes from preferences rather than the server, so the view only changes after
        // the cache is updated.
        String alipay_account = SharedpUtil.getString(KeyBean.alipay_account,
                "");
        String alipay_name = SharedpUtil.getString(KeyBean.alipay_name, "");
        // Blank after trimming counts as unbound, so "  " shows money_show with the bind label,
        // while "abc" shows money_miss, the account text and the unbind label.
        if (TextUtils.isEmpty((alipay_account.trim()))) {
            money_miss.setVisibility(View.GONE);
            money_show.setVisibility(View.VISIBLE);
            money_bind.setText(CsUtil.getString(R.string.money_bind));
        } else {
            money_miss.setVisibility(View.VISIBLE);
            money_show.setVisibility(View.GONE);
            money_text.setText(alipay_account);
            money_bind.setText(CsUtil.getString(R.string.money_unbind));
        }
    }

    /**
     * 绑定
     */
    public void bind() {
        // 账号
        String account = money_edit.getText().toString().trim();
        // The account is checked first and the method returns early, so one tap produces at most
        // one missing-field toast.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.please_input)
                    + CsUtil.getString(R.string.money_zfbaccount));
            return;
        }
        // 姓名
        String name = money_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.please_input)
                    + CsUtil.getString(R.string.money_zfbname));
            return;
        }
        // Both values are already trimmed and non-empty at this point.
        submit(account, name);
    }

    /**
     * 解绑
     */
    public void unbind() {
        // Unbinding reuses the update request with both fields set to empty strings.
        submit("", "");
    }

    public void submit(final String account, final String namee) {
        // On each path the dialog is closed: onError, a code other than 1, a parse failure, or
        // either callback in getInfo after success.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("alipay_account", account);
        map.put("alipay_name", namee);
        OkUtil.postAsyn("https://www.api-server.example/api/user/update", map,
                new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        closeDialog();
                        ToastUtil.showToastN(CsUtil
                                .getString(R.string.netnone));
                    }

                    @Override
                    public void onResponse(String response) {
                        CsUtil.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            // The server message is shown whatever the code is, so success and
                            // failure can both toast.
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                            int code = json.optInt("code");
                            // On success the dialog stays open on purpose, and getInfo's callbacks
                            // close it after the profile reload.
                            if (code == 1) {
                                getInfo();
                            } else {
                                closeDialog();
                            }
                        } catch (Exception e) {
                            closeDialog();
                            ToastUtil.showToastN(CsUtil
                                    .getString(R.string.seviceerror));
                        }
                    }
                });
    }

    /**
     * 获取用户个人信息
     */
    private void getInfo() {
        // If no user id is stored, the request is sent with an empty id.
        String id = SharedpUtil.getString(KeyBean.user_id, "");
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkUtil.postAsyn("https://www.api-server.example/api/friend/user_info", map,
                new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToastN(CsUtil
                                .getString(R.string.netnone));
                        closeDialog();
                        // The view is redrawn even on network failure, so it reflects whatever the
                        // cache holds.
                        showView();
                    }

                    @Override
                    public void onResponse(String response) {
                        closeDialog();
                        CsUtil.e("PROFILE: " + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            int code = json.optInt("code");
                            if (code == 1) {
                                FriendData bean = JsonUtil.parseJsonToBean(
                                        response, FriendData.class);
                                // A null bean or a null data field leaves the cache untouched and
                                // only shows the data-error toast.
                                if (bean != null && bean.data != null) {
                                    FriendBean friendBean = bean.data;
                                    LoginActivity.putInfo(friendBean);
                                } else {
                                    ToastUtil.showToastN(CsUtil
                                            .getString(R.string.dataerror));
                                }
                            } else {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showToastN(msg);
                                }
                            }
                        } catch (JSONException e) {
                            ToastUtil.showToastN(CsUtil
                                    .getString(R.string.seviceerror));
                        }
                        // This runs after success, after a non-1 code and after a JSON error, so
                        // the screen always ends in sync with preferences.
                        showView();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden on every click; a click on activity_ll matches no case, so it
        // only dismisses the keyboard.
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.money_bind:
                // This uses the same trimmed-blank test as showView, so the button's label and its
                // action always agree.
                String alipay_account = SharedpUtil.getString(
                        KeyBean.alipay_account, "");
                if (TextUtils.isEmpty((alipay_account.trim()))) {
                    bind();
                } else {
                    unbind();
                }
                break;
        }
    }
}
