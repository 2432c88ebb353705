/*
 * Collects free-text feedback and submits it to the server. initView wires the title bar's back
 * button and the submit button to onClick, which hides the keyboard and then either finishes or
 * calls submit. submit rejects empty text locally; otherwise it posts the text as content and
 * shows the server's msg. Only a reply code of 1 closes the screen, so on any failure the typed
 * text stays in place for another try.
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
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.fankui_submit)
    TextView fankui_submit;
    @ViewInject(R.id.fankui_content)
    EditText fankui_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.set_fankuititle));
        titlebar_left.setOnClickListener(this);
        fankui_submit.setOnClickListener(this);
        fankui_content.setHint(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.set_fankuititle));
        fankui_content.addTextChangedListener(new EmojiTextWatcher(fankui_content));
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.fankui_submit:
                submit();
                break;
            case R.id.titlebar_left:
                finish();
                break;

        }
    }

    public void submit() {
        // The dialog opens before validation, so the empty-input branch has to close it again.
        showLoading();
        String content = fankui_content.getText().toString();
        // TextUtils.isEmpty checks only for null or zero length, so whitespace-only feedback
        // passes and is sent.
        if (TextUtils.isEmpty(content)) {
            closeDialog();
            ToastUtil.showToastN(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.set_fankuititle));
        } else {
            // 提交接口
            Map<String, String> map = new HashMap<>();
            map.put("content", content);
            // Every callback path closes the dialog; a network error leaves the screen open and
            // shows a toast.
            OkUtil.postAsyn("http://www.app-server.example/api/user/feedback", map, new OkUtil.ResultCallback<String>() {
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
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                        // Only code 1 finishes the activity; other codes keep it open so the text
                        // can be edited and sent again.
                        if (json.optInt("code") == 1) {
                            finish();
                        }
                    } catch (JSONException e) {
                        // An unparsable reply is reported as a server error and keeps the screen
                        // open.
                        ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                    }
                }
            });
        }
    }
}
