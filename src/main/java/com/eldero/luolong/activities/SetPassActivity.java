/*
 * Changes the user's password in one of two modes, switched by two tabs through `isLeft`. In the
 * default mode the user gives the old password. In the other mode the user gives an SMS code sent
 * to the mobile number stored in preferences. getcode requests the SMS code and, on success,
 * startTask runs a 60-second countdown that blocks resending through `isGet`. submit checks the
 * field for the active mode and the new password, then posts to set_pwd, adding type=pay when the
 * Intent asked for the payment password. showView keeps the tabs, underlines and input rows in
 * step with `isLeft`.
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
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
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
 * 修改密码 || 旧密码修改，手机验证
 */
public class SetPassActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.activity_ll)
    LinearLayout activity_ll;
    @ViewInject(R.id.setpa_phone)
    TextView setpa_phone;
    @ViewInject(R.id.setpa_code)
    EditText setpa_code;
    @ViewInject(R.id.setpa_getcode)
    TextView setpa_getcode;
    @ViewInject(R.id.setpa_pass1)
    EditText setpa_pass1;
    @ViewInject(R.id.setpa_pass2)
    EditText setpa_pass2;
    @ViewInject(R.id.setpa_phonell)
    LinearLayout setpa_phonell;
    @ViewInject(R.id.setpa_codell)
    LinearLayout setpa_codell;
    @ViewInject(R.id.setpa_passll1)
    LinearLayout setpa_passll1;
    @ViewInject(R.id.pass_oldnew)
    TextView pass_oldnew;
    @ViewInject(R.id.pass_mobile)
    TextView pass_mobile;
    @ViewInject(R.id.pass_mobileline)
    View pass_mobileline;
    @ViewInject(R.id.pass_oldnewline)
    View pass_oldnewline;
    @ViewInject(R.id.setpa_submit)
    TextView setpa_submit;
    /**
     * Read once in onCreate and defaults to an empty string. It is used both for the masked
     * display and as the "mobile" sent with getcode and the SMS-mode submit.
     */
    private String phone;
    /**
     * True when a code request is allowed. The countdown sets it to false on the UI thread when it
     * starts, not at the moment of the click.
     */
    private boolean isGet = true;
    private boolean isPay = false;
    /**
     * True selects old-password mode and false selects SMS-code mode. It starts true, which is why
     * onCreate calls showView right after initView.
     */
    private boolean isLeft = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpass);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        isPay = getIntent().getBooleanExtra("isPay", false);
        phone = SharedpUtil.getString(KeyBean.mobile, "");
        initView();
        showView();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.pass_change));
        titlebar_left.setOnClickListener(this);
        // activity_ll has no case in onClick, so tapping the background only triggers the keyboard
        // hide.
        activity_ll.setOnClickListener(this);
        setpa_getcode.setOnClickListener(this);
        setpa_submit.setOnClickListener(this);
        pass_oldnew.setOnClickListener(this);
        pass_mobile.setOnClickListener(this);

        setpa_code.addTextChangedListener(new EmojiTextWatcher(setpa_code));
        setpa_pass1.addTextChangedListener(new EmojiTextWatcher(setpa_pass1));
        setpa_pass2.addTextChangedListener(new EmojiTextWatcher(setpa_pass2));

        // 手机号过短时无法打码，直接显示
        if (phone.length() >= 7) {
            // Keeps the first three and last digits. For example, an 11-digit number "13812345678"
            // is shown as "138****5678". With exactly 7 characters, substring(7) is empty, so
            // "1234567" shows as "123****".
            setpa_phone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
        } else {
            setpa_phone.setText(phone);
        }
    }

    /**
     * 获取验证码
     */
    public void getcode() {
        // Each of the two callbacks calls closeDialog first, so the dialog closes on both network
        // failure and any response.
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        String url = "https://www.api-host.example/api/public/send_verify";
        OkUtil.postAsyn(url, map, new OkUtil.ResultCallback<String>() {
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
                    // The countdown starts only when "code" is 1. A server message is shown in
                    // both cases. A JSON parse failure is only printed, with no toast.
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

    private void startTask() {
        // The countdown runs on its own thread so that sleep never blocks the UI. All view and
        // flag changes are posted back through CsUtil.runOnUIThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CsUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        isGet = false;
                        setpa_getcode.setTextColor(CsUtil.getColor(R.color.main_grad));
                    }
                });
                // Sixty ticks one second apart, labelled "60S" down to "1S", then the label and
                // colour are restored. An interrupt only cuts short the current sleep, and the
                // loop carries on.
                for (int i = 60; i > 0; i--) {
                    final int temp = i;
                    CsUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            setpa_getcode.setText(temp + "S");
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
                        isGet = true;
                        setpa_getcode.setText(CsUtil.getString(R.string.getCode));
                        setpa_getcode.setTextColor(CsUtil.getColor(R.color.main_logout));
                    }
                });
            }
        }).start();
    }

    /**
     * 修改密码
     */
    public void submit() {
        Map<String, String> map = new HashMap<String, String>();
        // Old-password mode sends "old". SMS mode sends "mobile" and "code" instead. Only the
        // field for the active mode is read, even if the hidden one still holds text.
        if (isLeft) {
            String pass1 = setpa_pass1.getText().toString().trim();
            if (!TextUtils.isEmpty(pass1)) {
                map.put("old", pass1);
            } else {
                ToastUtil.showToastN(CsUtil.getString(R.string.pass_input));
                return;
            }
        } else {
            String code = setpa_code.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                map.put("mobile", phone);
                map.put("code", code);
            } else {
                ToastUtil.showToastN(CsUtil.getString(R.string.code_input));
                return;
            }
        }
        // The new password always comes from setpa_pass2 in both modes. trim() makes a value of
        // only spaces count as empty.
        String pass2 = setpa_pass2.getText().toString().trim();
        if (TextUtils.isEmpty(pass2)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input));
            return;
        }
        // The dialog opens only after every check passes, so the early returns above never leave
        // it showing.
        showLoading();
        map.put("pwd", pass2);
        // Without isPay, "type" is left out of the form entirely rather than sent empty.
        if (isPay) {
            map.put("type", "pay");
        }
        String url = "https://www.api-host.example/api/user/set_pwd";
        OkUtil.postAsyn(url, map, new OkUtil.ResultCallback<String>() {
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
                        // The pay_pwd flag is stored only after a successful payment-password
                        // change, never for the other password.
                        if (isPay) {
                            SharedpUtil.putString(KeyBean.pay_pwd, "1");
                        }
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * The active tab gets main_button colour and a visible underline. The inactive underline uses
     * INVISIBLE so it keeps its space and the tabs don't shift, while input rows use GONE so they
     * collapse.
     */
    private void showView() {
        if (isLeft) {
            pass_oldnew.setTextColor(CsUtil.getColor(R.color.main_button));
            pass_mobile.setTextColor(CsUtil.getColor(R.color.main_grad));
            pass_oldnewline.setVisibility(View.VISIBLE);
            pass_mobileline.setVisibility(View.INVISIBLE);

            setpa_passll1.setVisibility(View.VISIBLE);
            setpa_codell.setVisibility(View.GONE);
            setpa_phonell.setVisibility(View.GONE);
        } else {
            pass_mobile.setTextColor(CsUtil.getColor(R.color.main_button));
            pass_oldnew.setTextColor(CsUtil.getColor(R.color.main_grad));
            pass_mobileline.setVisibility(View.VISIBLE);
            pass_oldnewline.setVisibility(View.INVISIBLE);

            setpa_passll1.setVisibility(View.GONE);
            // The masked phone row and the code row appear together, only in SMS mode.
            setpa_codell.setVisibility(View.VISIBLE);
            setpa_phonell.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        //强制隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(setpa_getcode.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.setpa_getcode:
                // Clicks during the countdown are ignored because isGet is false then.
                if (isGet) getcode();
                break;
            case R.id.setpa_submit:
                submit();
                break;
            case R.id.pass_oldnew:
                // Switching tabs changes only the mode and visibility. Text already typed into the
                // hidden fields stays there.
                isLeft = true;
                showView();
                break;
            case R.id.pass_mobile:
                isLeft = false;
                showView();
                break;
            default:
                break;
        }
    }
}
