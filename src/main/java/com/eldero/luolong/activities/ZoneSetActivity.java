/*
 * Lets the user set zone visibility to either "only me" (type 1) or partial (type 0), with friend
 * lists picked in ChooseFActivity. The stored type, keyed by user_id plus KeyBean.zone_none, is
 * loaded into both type and oldType; showView mirrors type onto the two selectable images. Tapping
 * the partial row opens the chooser, and its result fills addList and subList. On confirm, self
 * posts the "only me" switch and stores 1. Otherwise black posts addList with value "0", then
 * chains subList with value "1", stores 0 after each success and finishes at the end of the chain.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class ZoneSetActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;// 导航栏
    @ViewInject(R.id.zone_myselfll)
    LinearLayout zone_myselfll;
    @ViewInject(R.id.zone_myself)
    ImageView zone_myself;
    @ViewInject(R.id.zone_partll)
    LinearLayout zone_partll;
    @ViewInject(R.id.zone_part)
    ImageView zone_part;

    @ViewInject(R.id.zone_des)
    TextView zone_des;

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;

    /**
     * This is prefixed to the preference key, so each account on the device keeps its own zone
     * setting.
     */
    private String user_id = "";
    /**
     * addList and subList are set only by onActivityResult and are sent unchanged as the "id"
     * parameter.
     */
    private String addList = "";
    private String subList = "";

    /**
     * 记录原空间设置 1.设置仅自己可见 0.设置部分可见
     */
    private int type;
    /**
     * The type at open time, so confirming without switching can finish without a request.
     */
    private int oldType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoneset);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        user_id = SharedpUtil.getString(KeyBean.user_id, "");
        // The default is 0 when nothing is stored, so a user with no saved setting starts on
        // partial visibility.
        type = SharedpUtil.getInt(user_id + KeyBean.zone_none, 0);
        oldType = type;
        initView();
        showView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.zone_set));
        zone_des.setText(CsUtil.getString(R.string.cand3));
        titlebar_rightt.setText(CsUtil.getString(R.string.yes));
        titlebar_rightt.setVisibility(View.VISIBLE);

        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        zone_partll.setOnClickListener(this);
        zone_myselfll.setOnClickListener(this);
    }

    /**
     * Both images are cleared first so that exactly one ends up selected; any type other than 1
     * selects the partial row.
     */
    private void showView() {
        zone_part.setSelected(false);
        zone_myself.setSelected(false);
        if (type == 1) {
            zone_myself.setSelected(true);
        } else {
            zone_part.setSelected(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1235 is checked; any other result leaves both lists as they were.
        if (resultCode == 1235) {
            addList = data.getStringExtra("addList");
            subList = data.getStringExtra("subList");
            Log.e("ssss", "addList:" + addList + " subList:" + subList);
        }
    }

    /**
     * One list of ids is sent per call under "id", always with field "zone" and the given value.
     */
    public void black(final String ids, final String value) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", ids);
        map.put("field", "zone");
        map.put("value", value);

        OkUtil.postAsyn("https://www.api-server.example/api/friend/set_rule", map,
                new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToastN(CsUtil
                                .getString(R.string.netnone));
                        closeDialog();
                    }

                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing; a chained black call reopens it
                        // through showLoading.
                        closeDialog();
                        CsUtil.e("black: " + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                            int code = json.optInt("code");
                            if (code == 1) {
                                // Partial visibility is stored after every successful call, both
                                // the add and the remove step.
                                SharedpUtil.putInt(user_id
                                        + KeyBean.zone_none, 0);
                                // For example, addList "5" and subList "9" first post id=5 with
                                // value "0"; on success addList is cleared and id=9 is posted with
                                // value "1".
                                if ("0".equals(value)
                                        && !TextUtils.isEmpty(subList)) {
                                    addList = "";
                                    if (!TextUtils.isEmpty(subList)) {
                                        black(subList, "1");
                                    } else {
                                        finish();
                                    }
                                } else {
                                    subList = "";
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            ToastUtil.showToastN(CsUtil
                                    .getString(R.string.seviceerror));
                        }
                    }
                });
    }

    /**
     * The request carries no parameters; on code 1 it stores "only me" and finishes.
     */
    public void self() {
        showLoading();
        Map<String, String> map = new HashMap<>();

        OkUtil.postAsyn("https://www.api-server.example/api/friend/zone_none", map,
                new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToastN(CsUtil
                                .getString(R.string.netnone));
                        closeDialog();
                    }

                    @Override
                    public void onResponse(String response) {
                        closeDialog();
                        CsUtil.e("black: " + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                            int code = json.optInt("code");
                            if (code == 1) {
                                SharedpUtil.putInt(user_id
                                        + KeyBean.zone_none, 1);
                                finish();
                            }
                        } catch (JSONException e) {
                            ToastUtil.showToastN(CsUtil
                                    .getString(R.string.seviceerror));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // Confirm handles three cases: "only me" with no change just closes; "only me"
                // after a switch calls self; partial visibility sends addList first (an empty one
                // after a switch from "only me"), then subList, and closes when both are empty.
                if (type == 1) {
                    // Confirming "only me" without having switched sends nothing.
                    if (oldType == type) {
                        finish();
                    } else {
                        self();
                    }
                } else {
                    // 黑名单
                    if (!TextUtils.isEmpty(addList) || oldType != type) {
                        black(addList, "0");
                    } else {
                        // When type is unchanged and nothing was added, only the remove step runs;
                        // for example, subList "9" leads to black("9", "1").
                        if (!TextUtils.isEmpty(subList)) {
                            black(subList, "1");
                        } else {
                            finish();
                        }
                    }
                }
                break;
            case R.id.zone_partll:
                // Type only changes if partial was not already selected, but the chooser opens on
                // every tap.
                if (!zone_part.isSelected()) {
                    type = 0;
                    showView();
                }
                // The result handler ignores request code 1234 and only looks at result code 1235.
                startActivityForResult(new Intent(ZoneSetActivity.this,
                        ChooseFActivity.class).putExtra("type", 3).putExtra(
                        "isAll", true), 1234);
                break;
            case R.id.zone_myselfll:
                // Switching to "only me" keeps addList and subList, but confirm never reads them
                // while type is 1.
                if (!zone_myself.isSelected()) {
                    type = 1;
                    showView();
                }
                break;
            default:
                break;
        }
    }
}
