/*
 * Lets the user set a remark and phone number for another user, then acts on the integer `agree`
 * passed in the Intent. Extras "text" and "phone" prefill the two fields, and "username" becomes
 * `id`, the other user. When `agree` is 1, submitting posts to friend/add and, on success, accepts
 * the chat invitation off the main thread and updates the per-user cached add-message list. When
 * it is 2, submitting posts to friend/set_remark. Any other value forwards the input to
 * AddPeopleActivity. A result code of 1235 from the child, or from any successful path here, is
 * set as this activity's result before it finishes.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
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
import com.eldero.luolong.beans.AddMessageBean;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMarkActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.setmark_ll)
    LinearLayout setmark_ll;
    @ViewInject(R.id.setmark_miss)
    LinearLayout setmark_miss;
    @ViewInject(R.id.setmark_submit)
    TextView setmark_submit;
    @ViewInject(R.id.setmark_mark)
    EditText setmark_mark;
    @ViewInject(R.id.setmark_phone)
    EditText setmark_phone;
    /**
     * `id` is sent as the request "id" and is also the contact name passed to the chat client and
     * used as the cache map key.
     */
    private String text;
    private String phone;
    private String id;
    private String type;
    /**
     * Defaults to 0 when the extra is missing. The button label treats any value other than 0 and
     * 2 as "agree", while onClick runs agree() only for exactly 1 and treats every value other
     * than 1 and 2 like 0.
     */
    private int agree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setmark);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        text = getIntent().getStringExtra("text");
        phone = getIntent().getStringExtra("phone");
        id = getIntent().getStringExtra("username");
        type = getIntent().getStringExtra("type");
        agree = getIntent().getIntExtra("agree", 0);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked and the request code is ignored. Any child that returns
        // 1235 makes this screen pass the same code to its own caller and close.
        if (1235 == resultCode) {
            setResult(1235);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.profile_mark));
        titlebar_left.setOnClickListener(this);
        // setmark_ll has no case in onClick, so tapping it only hides the keyboard and falls
        // through to default.
        setmark_ll.setOnClickListener(this);
        setmark_submit.setOnClickListener(this);
        if (agree == 0) {
            setmark_submit.setText(CsUtil.getString(R.string.change_submit));
        } else if (agree == 2) {
            setmark_submit.setText(CsUtil.getString(R.string.yes));
        } else {
            setmark_submit.setText(CsUtil.getString(R.string.agree));
        }
        if (!TextUtils.isEmpty(text)) {
            setmark_mark.setText(text);
            // Puts the cursor after the prefilled text, so typing appends rather than inserting at
            // the start.
            setmark_mark.setSelection(text.length());
        }
        if (!TextUtils.isEmpty(phone)) {
            setmark_phone.setText(phone);
            setmark_phone.setSelection(phone.length());
        }
        // The watchers are added after the prefill setText calls, so they react only to later
        // edits and not to the initial values.
        setmark_mark.addTextChangedListener(new EmojiTextWatcher(setmark_mark));
        setmark_phone.addTextChangedListener(new EmojiTextWatcher(setmark_phone));

    }

    @Override
    public void onClick(View v) {
        //强制隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to this window supplies a valid token. The keyboard is hidden on every
        // click before the switch runs, including clicks that reach no case.
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.setmark_submit:
                if (agree == 1) {
                    agree();
                } else if (agree == 2) {
                    mark();
                } else {
                    // These locals shadow the `phone` field, so the forwarded values are the
                    // current field contents, not the Intent extras.
                    String mark = setmark_mark.getText().toString();
                    String phone = setmark_phone.getText().toString();
                    Intent intent = new Intent(SetMarkActivity.this, AddPeopleActivity.class)
                            .putExtra("username", id)
                            .putExtra("type", type)
                            .putExtra("mark", mark)
                            .putExtra("phone", phone);
                    // The request code 1234 plays no part in onActivityResult, which reacts only
                    // to the result code.
                    startActivityForResult(intent, 1234);
                }
                break;
            default:
                break;
        }
    }

    public void agree() {
        String mark = setmark_mark.getText().toString();
        String phone = setmark_phone.getText().toString();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("type", type);
        // When called from onClick this is always "1", because agree() runs only when agree == 1.
        map.put("agree", agree + "");
        // getText().toString() cannot return null, so an empty field is sent as an empty string
        // rather than being left out of the form.
        if (TextUtils.isEmpty(mark)) {
            map.put("remark", "");
        } else {
            map.put("remark", mark);
        }
        if (TextUtils.isEmpty(phone)) {
            map.put("phone", "");
        } else {
            map.put("phone", phone);
        }
        String url = "http://www.api-host.example/api/friend/add";
        OkUtil.postAsyn(url, map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                // The raw response is logged before parsing, so a non-JSON body still shows up in
                // the log before the seviceerror toast.
                CsUtil.e("remove: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    // optInt yields 0 when "code" is missing or not numeric, so such a response
                    // counts as failure. Any "msg" has already been shown either way.
                    if (json.optInt("code") == 1) {
                        acceptInvitation();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Sends only id, remark and phone to set_remark. Unlike agree(), success closes the screen
     * directly with no chat-client step.
     */
    public void mark() {
        String mark = setmark_mark.getText().toString();
        String phone = setmark_phone.getText().toString();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        if (TextUtils.isEmpty(mark)) {
            map.put("remark", "");
        } else {
            map.put("remark", mark);
        }
        if (TextUtils.isEmpty(phone)) {
            map.put("phone", "");
        } else {
            map.put("phone", phone);
        }
        String url = "http://www.api-host.example/api/friend/set_remark";
        OkUtil.postAsyn(url, map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("remove: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    if (json.optInt("code") == 1) {
                        setResult(1235);
                        finish();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * 同意好友请求，并更新本地缓存的加好友消息
     */
    private void acceptInvitation() {
        // The loading dialog opens before the thread starts. Both the success and failure branches
        // close it on the UI thread.
        showLoading();
        //需异步处理
        new Thread(new Runnable() {
            public void run() {
                try {
                    // This call blocks, which is why the whole body runs on a new thread. If it
                    // throws, control jumps to the catch, so the cache below is left unchanged.
                    EMClient.getInstance().contactManager().acceptInvitation(id);

                    // The cache key is the current user's id followed by KeyBean.cacheaddlist, so
                    // each account signed in on the device keeps its own list.
                    String userId = SharedpUtil.getString(KeyBean.user_id, "");
                    //获取缓存加好友的用户信息
                    String cacheaddlist = SharedpUtil.getString(userId + KeyBean.cacheaddlist, "");
                    LinkedHashMap<String, AddMessageBean> messageBeans = JsonUtil.parseJsonToAddMessage(cacheaddlist);
                    // A null parse result is replaced with an empty map, so the first accepted
                    // request can still be stored.
                    if (messageBeans == null) {
                        messageBeans = new LinkedHashMap<String, AddMessageBean>();
                    }
                    AddMessageBean bean = messageBeans.get(id);
                    if (bean == null) {
                        // An existing entry is reused so fields not overwritten below keep their
                        // cached values. from, to, time and status are always overwritten.
                        bean = new AddMessageBean();
                    }
                    bean.from = id;
                    bean.to = SharedpUtil.getString(KeyBean.user_id, "");
                    bean.time = System.currentTimeMillis() + "";
                    bean.status = 1;
                    // Removing before putting moves the entry to the end of the LinkedHashMap's
                    // insertion order. A plain put on an existing key would keep its old position.
                    // For example, with keys [a, b, c] and id "a", the order becomes [b, c, a].
                    if (messageBeans.containsKey(id)) {
                        messageBeans.remove(id);
                    }
                    messageBeans.put(id, bean);
                    //将利用户信息缓存或替换
                    String json = JsonUtil.parseAddMessageToJson(messageBeans);
                    SharedpUtil.putString(userId + KeyBean.cacheaddlist, json);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeDialog();
                            // Result 1235 matches the code that onActivityResult in this class
                            // forwards, so the caller sees the same code on every success path.
                            setResult(1235);
                            finish();
                        }
                    });

                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeDialog();
                            ToastUtil.showToastN(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
