/*
 * Drives one screen that switches between password login, password reset and registration by
 * mobile number, all using the same input fields. The type field decides which rows showView
 * reveals and whether the main button calls login, forget or signup. The title bar back button and
 * the hardware back key either return to mode 1 or leave for FirstActivity. Login and registration
 * post to the server, store the returned profile through putInfo, then sign in to the EMClient
 * chat service in getChatserive before MainActivity opens. getcode requests a verification code,
 * and after a successful request the countdown in startTask blocks further requests for 60 seconds
 * through the isGet flag.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.application.CSApplication;
import com.eldero.luolong.beans.FriendBean;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.beans.LoginData;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.login_ll)
    LinearLayout login_ll;

    @ViewInject(R.id.login_avatar)
    ImageView login_avatar;
    @ViewInject(R.id.login_mobile)
    EditText login_mobile;

    @ViewInject(R.id.login_pass)
    EditText login_pass;
    @ViewInject(R.id.login_forgot)
    TextView login_forgot;
    @ViewInject(R.id.login_forgotll)
    LinearLayout login_forgotll;
    @ViewInject(R.id.login_signup)
    TextView login_signup;

    @ViewInject(R.id.login_login)
    TextView login_login;

    @ViewInject(R.id.login_code)
    EditText login_code;
    @ViewInject(R.id.login_codell)
    LinearLayout login_codell;
    @ViewInject(R.id.login_send)
    TextView login_send;

    @ViewInject(R.id.login_xieyi)
    TextView login_xieyi;
    @ViewInject(R.id.login_xieyiweb)
    TextView login_xieyiweb;
    @ViewInject(R.id.login_xieyill)
    LinearLayout login_xieyill;
    /**
     * Spacer view handed to setStatuTop in onCreate.
     */
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    /**
     * Screen mode: 2 shows the reset form with a code row, 3 shows registration with the code and
     * login_xieyi rows, and showView and onClick treat every other value as plain login. It starts
     * from the intent extra "type", defaulting to 1.
     */
    private int type = 1;
    /**
     * Set to true only when onCreate skips this screen and opens MainActivity directly.
     */
    private boolean autoLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both conditions must hold: the stored KeyBean.ls flag, which putInfo sets after a login
        // or registration, and the chat helper's own logged-in state. If either is false, the form
        // is shown again.
        if (SharedpUtil.getBoolean(KeyBean.ls, false) && DemoHelper.getInstance().isLoggedIn()) {
            autoLogin = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // The layout must be set before ViewUtils.inject, and injection must run before
            // initView and showView, because both of those touch the injected views.
            setContentView(R.layout.activity_login);
            ViewUtils.inject(this);
            setStatuTop(main_statuTop);
            setStatuDark(this, false);
            type = getIntent().getIntExtra("type", 1);
            initView();
            showView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoLogin) {
        }
    }

    /**
     * Only changes labels and visibility. It reads type but never writes it, so callers set type
     * first and then call this, as onClick, onKeyDown and forget do.
     */
    private void showView() {
        if (type == 2) {
            login_login.setText(CsUtil.getString(R.string.yes));
            login_pass.setHint(CsUtil.getString(R.string.pass_inputnew));
            login_forgotll.setVisibility(View.GONE);
            login_codell.setVisibility(View.VISIBLE);
            login_xieyill.setVisibility(View.GONE);
        } else if (type == 3) {
            login_login.setText(CsUtil.getString(R.string.singup));
            login_pass.setHint(CsUtil.getString(R.string.pass_input));
            login_forgotll.setVisibility(View.GONE);
            login_codell.setVisibility(View.VISIBLE);
            login_xieyill.setVisibility(View.VISIBLE);
        } else {
            login_login.setText(CsUtil.getString(R.string.login));
            login_forgotll.setVisibility(View.VISIBLE);
            login_codell.setVisibility(View.GONE);
            login_xieyill.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the click handlers and text watchers, then restores the last stored mobile number.
     */
    private void initView() {
        titlebar_lefti.setSelected(true);
        titlebar_left.setOnClickListener(this);

        login_ll.setOnClickListener(this);
        login_signup.setOnClickListener(this);
        login_forgot.setOnClickListener(this);
        login_login.setOnClickListener(this);
        login_send.setOnClickListener(this);

        // The login_xieyi toggle starts selected, so signup passes its check unless the user
        // clicks the toggle off.
        login_xieyi.setSelected(true);
        login_xieyi.setOnClickListener(this);

        login_xieyiweb.setOnClickListener(this);

        // The watcher is attached before the stored mobile is set below, so that setText fires
        // afterTextChanged and the cached avatar appears as soon as the screen opens.
        login_mobile.addTextChangedListener(new AvatarTextWatcher(login_mobile));
        login_pass.addTextChangedListener(new EmojiTextWatcher(login_pass));

        String username = SharedpUtil.getString(KeyBean.mobile, "");
        if (!TextUtils.isEmpty(username)) {
            login_mobile.setText(username);
            login_mobile.setSelection(username.length());
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the soft keyboard. It uses login_forgot's window token because
        // all the views share one window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(login_forgot.getWindowToken(), 0); //强制隐藏键盘
        switch (v.getId()) {
            case R.id.login_forgot:
                // Switching modes keeps whatever has been typed; only a successful reset in forget
                // clears fields.
                type = 2;
                showView();
                break;
            case R.id.login_login:
                if (type == 2) {
                    forget();
                } else if (type == 3) {
                    signup();
                } else {
                    login();
                }
                break;
            case R.id.login_signup:
                type = 3;
                showView();
                break;
            case R.id.login_send:
                // isGet is false while the countdown runs, so taps on the send button do nothing
                // until it ends.
                if(isGet)
                getcode();
                break;
            case R.id.login_xieyi:
                if (login_xieyi.isSelected()) {
                    login_xieyi.setSelected(false);
                } else {
                    login_xieyi.setSelected(true);
                }
                break;
            case R.id.login_xieyiweb:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("webview", 1);
                intent.putExtra("webviewtitle", CsUtil.getString(R.string.xieyi_click));
                intent.putExtra("webviewurl", "http://www.app.example/portal/page/index/id/2");
                startActivity(intent);
                break;
            // Title bar back: from mode 1 it leaves for FirstActivity, and from modes 2 and 3 it
            // only returns to mode 1. onKeyDown applies the same rule to the hardware back key.
            case R.id.titlebar_left:
                if (type == 1) {
                    startActivity(new Intent(this, FirstActivity.class));
                    finish();
                } else {
                    type = 1;
                    showView();
                }
                break;
        }
    }

    /**
     * Written only inside runnables that startTask posts to the UI thread: cleared when the
     * countdown starts and set again when it ends.
     */
    private boolean isGet = true;

    /**
     * Only a non-blank mobile is required, and the untrimmed text is sent. The countdown starts
     * only when the server replies with code 1. A network error or any other code leaves the send
     * button usable right away.
     */
    public void getcode() {
        String name = login_mobile.getText().toString();
        if (TextUtils.isEmpty(name.trim())) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
            return;
        }
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", name);
        OkUtil.postAsyn("https://www.app.example/api/public/send_verify", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                // The dialog is closed before parsing, so a reply that is not JSON is only printed
                // as a stack trace and shows no toast.
                closeDialog();
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                        startTask();
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Runs the countdown on a plain background thread and posts every view change to the UI thread
     * through CsUtil.runOnUIThread. The loop counts i from 60 down to 1, showing "60S", "59S" …
     * "1S" with a one-second sleep after each. The button is therefore blocked for about 60
     * seconds before its label and color are restored. An interrupt only cuts the current sleep
     * short, and the loop carries on.
     */
    private void startTask(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                CsUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        isGet=false;
                        login_send.setTextColor(CsUtil.getColor(R.color.main_grad));
                    }
                });

                for (int i = 60; i >0 ; i--) {
                    // i is copied into a final local because the posted Runnable runs later, after
                    // the loop variable has moved on.
                    final int temp = i;
                    CsUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            login_send.setText(temp+"S");
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                CsUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        isGet=true;
                        login_send.setText(CsUtil.getString(R.string.getCode));
                        login_send.setTextColor(CsUtil.getColor(R.color.main_logout));
                    }
                });
            }
        }).start();
    }
    /**
     * Returns true for the back key, which stops the default back handling from running. Every
     * other key returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (type == 1) {
                startActivity(new Intent(this, FirstActivity.class));
                finish();
            } else {
                type = 1;
                showView();
            }
            bool = true;
        } else {
            bool = false;
        }
        return bool;

    }

    /**
     * Blankness is checked on trimmed text, but the raw, untrimmed mobile and password are posted.
     * The device field joins Build.BRAND and Build.MODEL with a single space. On success the
     * loading dialog stays open, and getChatserive closes it when the chat login succeeds or
     * fails.
     */
    private void login() {
        String name = login_mobile.getText().toString();
        String pass = login_pass.getText().toString();
        if (TextUtils.isEmpty(name.trim())) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
            return;
        }
        if (TextUtils.isEmpty(pass.trim())) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input));
            return;
        }
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", name);
        map.put("pwd", pass);
        map.put("device", Build.BRAND + " " + Build.MODEL);
        OkUtil.postAsyn("https://www.app.example/api/login/index", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        // The reply is read twice: as a JSONObject for code and msg, then as a
                        // LoginData bean. A null bean or a null data member is reported as a data
                        // error.
                        LoginData data = JsonUtil.parseJsonToBean(response, LoginData.class);
                        if (data == null || data.data == null) {
                            closeDialog();
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                            return;
                        }
                        LoginData.LoginBean loginBean = data.data;
                        putInfo(loginBean);
                        // The server's user_id is passed as both the chat user name and the chat
                        // password.
                        getChatserive(loginBean.user_id, loginBean.user_id);
                    } else {
                        closeDialog();
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    // Only a reply that cannot be parsed as a JSONObject reaches this point, and
                    // it shows the server-error toast.
                    closeDialog();
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));

                }
            }
        });
    }

    /**
     * Writes the whole logged-in profile into SharedpUtil; setting KeyBean.ls to true here is what
     * lets onCreate skip this screen next time. The avatar URL is also stored under the user's
     * user_id, mobile and account values as keys, so AvatarTextWatcher finds it when any of these
     * is typed. The method is static and uses no activity state.
     */
    public static void putInfo(LoginData.LoginBean loginBean) {
        SharedpUtil.putBoolean(KeyBean.ls, true);
        SharedpUtil.putString(KeyBean.id, loginBean.id);
        SharedpUtil.putString(KeyBean.user_id, loginBean.user_id);
        SharedpUtil.putString(KeyBean.token, loginBean.token);
        SharedpUtil.putString(KeyBean.account, loginBean.account);
        SharedpUtil.putString(KeyBean.re_account, loginBean.re_account);
        SharedpUtil.putString(KeyBean.pay_pwd, loginBean.pay_pwd);
        SharedpUtil.putString(KeyBean.mobile, loginBean.mobile);

        SharedpUtil.putString(loginBean.user_id, loginBean.avatar);
        SharedpUtil.putString(loginBean.mobile, loginBean.avatar);
        SharedpUtil.putString(loginBean.account, loginBean.avatar);

        SharedpUtil.putString(KeyBean.nickname, loginBean.nickname);
        SharedpUtil.putString(KeyBean.sex, loginBean.sex);
        SharedpUtil.putString(KeyBean.sign, loginBean.sign);
        SharedpUtil.putString(KeyBean.province, loginBean.province);
        SharedpUtil.putString(KeyBean.city, loginBean.city);
        SharedpUtil.putString(KeyBean.balance, loginBean.balance);
        SharedpUtil.putString(KeyBean.alipay_account, loginBean.alipay_account);
        SharedpUtil.putString(KeyBean.alipay_name, loginBean.alipay_name);
        SharedpUtil.putString(KeyBean.background, loginBean.background);
        SharedpUtil.putString(KeyBean.circle_bg, loginBean.circle_bg);
        SharedpUtil.putString(KeyBean.zone_bg, loginBean.zone_bg);

        SharedpUtil.putInt(KeyBean.add_1, loginBean.add_1);
        SharedpUtil.putInt(KeyBean.add_2, loginBean.add_2);
        SharedpUtil.putInt(KeyBean.add_3, loginBean.add_3);
        SharedpUtil.putInt(KeyBean.add_4, loginBean.add_4);
        SharedpUtil.putInt(KeyBean.not_confirm, loginBean.not_confirm);
        SharedpUtil.putString(KeyBean.circle_time, loginBean.circle_time);
    }
    /**
     * Overwrites the shared profile keys from a FriendBean but leaves KeyBean.ls, id, user_id and
     * token untouched, and it keys the avatar only by mobile and account. It also writes per-user
     * cache entries whose keys are the friend's id concatenated with a KeyBean suffix.
     */
    public static void putInfo(FriendBean friendBean) {

        SharedpUtil.putString(KeyBean.account, friendBean.account);
        SharedpUtil.putString(KeyBean.re_account, friendBean.re_account);
        SharedpUtil.putString(KeyBean.pay_pwd, friendBean.pay_pwd);
        SharedpUtil.putString(KeyBean.mobile, friendBean.mobile);

        SharedpUtil.putString(friendBean.mobile, friendBean.avatar);
        SharedpUtil.putString(friendBean.account, friendBean.avatar);

        SharedpUtil.putString(KeyBean.nickname, friendBean.nickname);
        SharedpUtil.putString(KeyBean.sex, friendBean.sex);
        SharedpUtil.putString(KeyBean.sign, friendBean.sign);
        SharedpUtil.putString(KeyBean.province, friendBean.province);
        SharedpUtil.putString(KeyBean.city, friendBean.city);
        SharedpUtil.putString(KeyBean.balance, friendBean.balance);
        SharedpUtil.putString(KeyBean.alipay_account, friendBean.alipay_account);
        SharedpUtil.putString(KeyBean.alipay_name, friendBean.alipay_name);
        SharedpUtil.putString(KeyBean.background, friendBean.background);
        SharedpUtil.putString(KeyBean.circle_bg, friendBean.circle_bg);
        SharedpUtil.putString(KeyBean.zone_bg, friendBean.zone_bg);

        // For example, an id of "42" and the suffix KeyBean.zone_none give the key "42" +
        // KeyBean.zone_none, so each id gets its own set of entries.
        SharedpUtil.putInt(friendBean.id+KeyBean.zone_none, friendBean.zone_none);
        SharedpUtil.putString(friendBean.id+KeyBean.circle_bg, friendBean.circle_bg);
        SharedpUtil.putString(friendBean.id + KeyBean.zone_bg, friendBean.zone_bg);
        SharedpUtil.putString(friendBean.id+KeyBean.cachea, friendBean.avatar);
        SharedpUtil.putString(friendBean.id+KeyBean.cachen, friendBean.nickname);
        SharedpUtil.putString(friendBean.id+KeyBean.cacheg, friendBean.sign);

        SharedpUtil.putInt(KeyBean.add_1, friendBean.add_1);
        SharedpUtil.putInt(KeyBean.add_2, friendBean.add_2);
        SharedpUtil.putInt(KeyBean.add_3, friendBean.add_3);
        SharedpUtil.putInt(KeyBean.add_4, friendBean.add_4);
        SharedpUtil.putInt(KeyBean.not_confirm, friendBean.not_confirm);
        SharedpUtil.putString(KeyBean.circle_time, friendBean.circle_time);
    }

    /**
     * Checks run in this order: login_xieyi selected, then mobile, code and password, and each
     * check stops at its first failure with its own toast. Unlike login, all three values are
     * trimmed before sending. A successful reply follows the same path as login: putInfo, then the
     * chat sign-in.
     */
    private void signup() {
        if (!login_xieyi.isSelected()) {
            ToastUtil.showToastN(CsUtil.getString(R.string.xieyi_input));
            return;
        }
        String name = login_mobile.getText().toString().trim();
        String code = login_code.getText().toString().trim();
        String pass = login_pass.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.code_input));
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input));
            return;
        }
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", name);
        map.put("code", code);
        map.put("pwd", pass);
        map.put("device", Build.BRAND + " " + Build.MODEL);
        OkUtil.postAsyn("https://www.app.example/api/login/register", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        LoginData data = JsonUtil.parseJsonToBean(response, LoginData.class);
                        if (data == null || data.data == null) {
                            closeDialog();
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                            return;
                        }
                        LoginData.LoginBean loginBean = data.data;
                        putInfo(loginBean);
                        getChatserive(loginBean.user_id, loginBean.user_id);
                    } else {
                        closeDialog();
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    closeDialog();
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));

                }
            }
        });
    }

    /**
     * Signs in to the chat service with the given credentials. In the callbacks, every dialog and
     * toast update is posted through runOnUiThread.
     */
    private void getChatserive(String userName, String password) {

        EMClient.getInstance().login(userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.e("ssss", "login: onSuccess");
                // Group and conversation data are loaded before MainActivity is started.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                // A failed push-nickname update is only logged and does not stop the login.
                boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(
                        CSApplication.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeDialog();
                        ToastUtil.showToastN("登陆成功");
                    }
                });
                // Requests the current user's profile asynchronously, then opens MainActivity and
                // finishes this screen.
                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.e("ssss", "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                Log.e("ssss", "login: onError: " + code);
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeDialog();
                        ToastUtil.showToastN(LoginActivity.this.getString(R.string.Login_failed) + message);
                    }
                });
            }
        });
    }

    /**
     * Performs the same field checks as signup, but without the login_xieyi check and without a
     * device field. The dialog closes as soon as any reply arrives, and the server's msg is shown
     * whatever the code. Only code 1 clears the code and password fields and returns to mode 1;
     * the mobile stays filled for the next login.
     */
    public void forget() {

        String name = login_mobile.getText().toString().trim();
        String code = login_code.getText().toString().trim();
        String pass = login_pass.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.code_input));
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input));
            return;
        }

        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", name);
        map.put("code", code);
        map.put("pwd", pass);
        OkUtil.postAsyn("https://www.app.example/api/login/forget_pwd", map, new OkUtil.ResultCallback<String>() {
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
                    if (json.optInt("code") == 1) {
                        login_code.setText("");
                        login_pass.setText("");
                        type = 1;
                        showView();
                    }

                } catch (Exception e) {
                    // Any exception lands here, whether it comes from parsing or from the view
                    // updates.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }

            }
        });

    }

    /**
     * Runs the EmojiTextWatcher handling through the super call, then swaps login_avatar for the
     * avatar cached under the typed text.
     */
    public class AvatarTextWatcher extends EmojiTextWatcher {

        public AvatarTextWatcher(EditText edit) {
            super(edit);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Empty text leaves the current avatar unchanged.
            if (s.length() > 0) {
                // avatars are cached under the typed mobile/account as key
                String avatar = SharedpUtil.getString(s.toString(), "1");
                // The lookup default is "1", which is not empty, so a key with nothing stored
                // still reaches setGlide with "1". Only a stored empty string skips the image
                // load.
                if (!TextUtils.isEmpty(avatar)) {
                    CsUtil.setGlide(avatar, R.drawable.shape_transparent, login_avatar);
                }
            }
        }
    }

}
