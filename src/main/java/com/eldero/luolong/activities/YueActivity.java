/*
 * Shows the account balance and lets the user withdraw it to an Alipay account or top it up
 * through the Alipay SDK. Each onResume calls getInfo, which fetches the user profile, stores it
 * through LoginActivity.putInfo and then has showView read the balance back from SharedpUtil. One
 * inflated dialog view, cash, serves both actions; each button click retitles it and rewires its
 * close and confirm listeners before showing it. Withdrawal posts the amount and refreshes the
 * balance on success. Top-up posts the amount, receives an order string and hands it to payz,
 * whose background thread reports the SDK result to mHandler on the main thread.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldero.cs.other.NumberTwoWatcher;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.FriendBean;
import com.eldero.luolong.beans.FriendData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.beans.PayResult;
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
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class YueActivity extends BaseActivity implements OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.money_yue)
    TextView money_yue;
    @ViewInject(R.id.money_push)
    TextView money_push;
    @ViewInject(R.id.money_cash)
    TextView money_cash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yue);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is fetched again every time the screen comes back to the foreground, not
        // only when it is first created.
        getInfo();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.money_yue));
        titlebar_rightt.setText(CsUtil.getString(R.string.money_detail));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        money_push.setOnClickListener(this);
        money_cash.setOnClickListener(this);

        // The dialog content is inflated once here and reused by both the withdraw and top-up
        // buttons. The field references below are usable only after initView has run.
        cash = View.inflate(this, R.layout.dialog_cash, null);
        cash_close = (ImageView) cash.findViewById(R.id.cash_close);
        cash_edit = (EditText) cash.findViewById(R.id.cash_edit);
        cash_zfb = (TextView) cash.findViewById(R.id.cash_zfb);
        cash_title = (TextView) cash.findViewById(R.id.cash_title);
        cash_edit.addTextChangedListener(new NumberTwoWatcher(cash_edit));
    }

    /**
     * Message code that mHandler recognizes as the result from the payment thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it is bound to the main looper. That lets handleMessage touch views after payz's
     * background thread posts to it.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Closes the loading dialog opened by payz before the SDK result is examined.
                    closeDialog();
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only the status string "9000" counts as success and triggers a balance
                    // refresh. Every other status, including a missing one, shows the failure
                    // toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToastN("支付成功");
                        getInfo();
                    } else {
                        ToastUtil.showToastN("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    View cash;
    ImageView cash_close;
    EditText cash_edit;
    TextView cash_zfb;
    TextView cash_title;

    private void showView() {
        // The balance is read from preferences rather than from a response, so it depends on
        // LoginActivity.putInfo having stored the latest profile first. getInfo calls this method
        // only after that.
        String balance = SharedpUtil.getString(KeyBean.balance, "");
        money_yue.setText(FileUtils.formetMoney(Double.parseDouble(balance), 2));
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before handling any click, using the title text's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                startActivity(new Intent(this, DetailActivity.class));
                break;
            case R.id.money_cash:
                // Withdraw: the shared dialog is retitled and both listeners are replaced, so its
                // confirm button calls cash rather than the pay set by an earlier top-up opening.
                cash_title.setText(CsUtil.getString(R.string.money_cash));
                cash_zfb.setText(CsUtil.getString(R.string.cash_zfb));
                cash_close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
                        closeDialog();
                    }
                });
                cash_zfb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
                        // Without a stored Alipay account, the confirm button opens ZfbActivity
                        // instead of submitting, and the dialog stays open.
                        String alipay_account = SharedpUtil.getString(KeyBean.alipay_account, "");
                        if (TextUtils.isEmpty(alipay_account)) { // 去添加支付宝
                            startActivity(new Intent(YueActivity.this, ZfbActivity.class));
                        } else {
                            String money = cash_edit.getText().toString();
                            // Empty input or an amount of zero or less shows the prompt. For
                            // example, "0.00" parses to 0 and is rejected, while "12.5" passes on
                            // to the request.
                            if (TextUtils.isEmpty(money) || Double.parseDouble(money) <= 0) {
                                ToastUtil.showToastN(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.red_jine));
                            } else {
                                // The dialog is closed before cash starts the request and shows
                                // its loading indicator.
                                closeDialog();
                                cash(money);
                            }
                        }
                    }
                });
                // The same inflated view is passed to CsUtil.removeMySelf before every showEvery
                // call, so it can be shown again on each tap.
                CsUtil.removeMySelf(cash);
                showEvery(cash);
                break;
            case R.id.money_push:
                // Top-up uses the same dialog and the same account and amount checks as
                // withdrawal, but its confirm button calls pay. Both the title and the button text
                // are set to the top-up label.
                cash_title.setText(CsUtil.getString(R.string.money_push));
                cash_zfb.setText(CsUtil.getString(R.string.money_push));
                cash_close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
                        closeDialog();
                    }
                });
                cash_zfb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
                        String alipay_account = SharedpUtil.getString(KeyBean.alipay_account, "");
                        if (TextUtils.isEmpty(alipay_account)) { // 去添加支付宝
                            startActivity(new Intent(YueActivity.this, ZfbActivity.class));
                        } else {
                            String money = cash_edit.getText().toString();
                            if (TextUtils.isEmpty(money) || Double.parseDouble(money) <= 0) {
                                ToastUtil.showToastN(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.red_jine));
                            } else {
                                closeDialog();
                                pay(money);
                            }
                        }
                    }
                });
                CsUtil.removeMySelf(cash);
                showEvery(cash);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the amount as "total_fee". The server's "msg" is shown whatever the code, and only
     * code 1 triggers getInfo to reload the balance. A body that is not JSON shows the service
     * error toast.
     */
    private void cash(String price) {
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        map.put("total_fee", price);
        OkUtil.postAsyn("https://www.server.example/api/user/transfer",
                map, new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        closeDialog();
                        ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                    }

                    @Override
                    public void onResponse(String response) {
                        closeDialog();
                        CsUtil.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                            if (json.optInt("code") == 1) { // 成功
                                getInfo();
                            }
                        } catch (JSONException e) {
                            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                        }
                    }
                });
    }

    /**
     * Sends the amount as "price". On code 1, the "data" string from the response is taken as the
     * order info and passed to payz, which reopens the loading dialog that this callback just
     * closed.
     */
    private void pay(String price) {
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        map.put("price", price);
        OkUtil.postAsyn("https://www.server.example/api/user/recharge",
                map, new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        closeDialog();
                        ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                    }

                    @Override
                    public void onResponse(String response) {
                        closeDialog();
                        CsUtil.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                            if (json.optInt("code") == 1) { // 成功
                                String data = json.optString("data");
                                payz(data);
                            }
                        } catch (JSONException e) {
                            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                        }
                    }
                });
    }

    /**
     * Shows the loading dialog, then runs PayTask.payV2 on a new thread with its second argument
     * true. Every key and value of the returned map is logged, and the map is sent to mHandler as
     * msg.obj with what set to SDK_PAY_FLAG.
     */
    protected void payz(final String orderInfo) {
        showLoading();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(YueActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Set<String> strings = result.keySet();
                for (String key : strings) {
                    CsUtil.e(key + ":" + result.get(key));
                }
                // The message carries the raw result map, which mHandler casts back to Map<String,
                // String> for PayResult.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Reads the stored user id and asks the server for that user's profile. No loading dialog is
     * opened here, but closeDialog runs on both outcomes.
     */
    private void getInfo() {
        String id = SharedpUtil.getString(KeyBean.user_id, "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        OkUtil.postAsyn("https://www.server.example/api/friend/user_info",
                map, new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                        closeDialog();
                    }

                    @Override
                    public void onResponse(String response) {
                        closeDialog();
                        CsUtil.e("PROFILE: " + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            // Unlike cash and pay, this callback shows the server message only
                            // when the code is not 1.
                            if (json.optInt("code") == 1) { // 成功
                                FriendData data = JsonUtil.parseJsonToBean(response,
                                        FriendData.class);
                                // A code of 1 with a missing or unparsable "data" object shows the
                                // data error toast and leaves the displayed balance unchanged.
                                if (data != null && data.data != null) {
                                    FriendBean bean = data.data;
                                    LoginActivity.putInfo(bean);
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

}
