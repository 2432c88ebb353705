/*
 * Shows and edits the signed-in user's profile: avatar, nickname, account, sex, area and
 * signature. The screen is always drawn from values held in SharedpUtil, so showView only reflects
 * what was last saved there. On every resume, getInfo fetches the profile from the server, passes
 * it to LoginActivity.putInfo and then redraws. Edits go through submit, which posts only the
 * non-empty fields and, on success, calls getInfo again so the screen reloads from the server. A
 * new avatar first goes through upload, and the data string it returns is submitted as the avatar;
 * text edits return through onActivityResult, and sex and area return through the PopupUtil
 * OnOkListener.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.FriendBean;
import com.eldero.luolong.beans.FriendData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.PopupUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.myinfo_avatar)
    ImageView myinfo_avatar;
    @ViewInject(R.id.myinfo_nickname)
    TextView myinfo_nickname;
    @ViewInject(R.id.myinfo_luolong)
    TextView myinfo_luolong;
    @ViewInject(R.id.myinfo_er)
    TextView myinfo_er;
    @ViewInject(R.id.myinfo_sex)
    TextView myinfo_sex;
    @ViewInject(R.id.myinfo_area)
    TextView myinfo_area;
    @ViewInject(R.id.myinfo_gexing)
    TextView myinfo_gexing;
    @ViewInject(R.id.myinfo_address)
    TextView myinfo_address;

    @ViewInject(R.id.myinfo_ll)
    LinearLayout myinfo_ll;
    @ViewInject(R.id.myinfo_picll)
    LinearLayout myinfo_picll;
    @ViewInject(R.id.myinfo_nicknamell)
    LinearLayout myinfo_nicknamell;
    @ViewInject(R.id.myinfo_luolongll)
    LinearLayout myinfo_luolongll;
    @ViewInject(R.id.myinfo_erll)
    LinearLayout myinfo_erll;
    @ViewInject(R.id.myinfo_sexll)
    LinearLayout myinfo_sexll;

    /**
     * Records which ChangeNickActivity edit is pending: 1 for nickname, 2 for signature, and 0
     * until one of them is opened. onActivityResult reads it to decide which field to submit.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        // The cached profile is drawn straight away; the getInfo call in onResume then replaces it
        // with fresh server data.
        initView();
        showView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including returns from SetLuolongActivity and
        // MyErActivity, so the profile is fetched again each time.
        getInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener registered in initView goes through PopupUtil's static API and holds a
        // reference to this activity, so it is removed here when the activity is destroyed.
        PopupUtil.removeOnOkListener();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.title_myinfo));

        titlebar_lefti.setSelected(true);

        titlebar_left.setOnClickListener(this);
        myinfo_ll.setOnClickListener(this);
        myinfo_picll.setOnClickListener(this);
        myinfo_nicknamell.setOnClickListener(this);
        myinfo_luolongll.setOnClickListener(this);
        myinfo_erll.setOnClickListener(this);
        myinfo_sexll.setOnClickListener(this);
        myinfo_area.setOnClickListener(this);
        myinfo_gexing.setOnClickListener(this);
        myinfo_address.setOnClickListener(this);

        // The handler does not receive the chosen value. It reads it back from the TextView that
        // was passed to the picker, so that view must already show the new choice when onOk fires.
        PopupUtil.setOnOkListener(new PopupUtil.OnOkListener() {
            @Override
            public void onOk(int position) {
                if (position == 3) {//性别
                    // Only the visible sex label is sent; submit converts it to "1" or "2".
                    submit(null, null, myinfo_sex.getText().toString(), null, null);
                } else if (position == 4) {//地址
                    submit(null, null, null, myinfo_area.getText().toString(), null);
                }
            }
        });
    }

    private void showView() {
        String mobile = SharedpUtil.getString(KeyBean.mobile, "");
        // The avatar path is stored under the user's mobile value as its key, not under a fixed
        // KeyBean key.
        String absolutePhoto = SharedpUtil.getString(mobile, "");
        String nickname = SharedpUtil.getString(KeyBean.nickname, "");
        String account = SharedpUtil.getString(KeyBean.account, "");
        String sex = SharedpUtil.getString(KeyBean.sex, "");
        String province = SharedpUtil.getString(KeyBean.province, "");
        String city = SharedpUtil.getString(KeyBean.city, "");
        String sign = SharedpUtil.getString(KeyBean.sign, "");


        CsUtil.setGlide(absolutePhoto, R.mipmap.default_avatar, myinfo_avatar);
        myinfo_nickname.setText(nickname);
        myinfo_luolong.setText(account);
        // Only a stored "2" shows the sex2 label. Any other value, including a missing one, shows
        // sex1.
        if ("2".equals(sex)) {
            myinfo_sex.setText(CsUtil.getString(R.string.sex2));
        } else {
            myinfo_sex.setText(CsUtil.getString(R.string.sex1));
        }
        // Joined with "-" so that submit can split it back. For example, province "A" and city "B"
        // display as "A-B", and a missing province and city display as "-".
        myinfo_area.setText(province + "-" + city);
        myinfo_gexing.setText(sign);
    }

    @Override
    public void onClick(View v) {
        // Any click first hides the soft keyboard, because several of these actions open pickers
        // or other screens.
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.myinfo_address:
                showKfzing();
                break;
            case R.id.myinfo_area:
                PopupUtil.showAddressButtom(MyInfoActivity.this,
                        myinfo_area);
                break;
            case R.id.myinfo_erll:
                startActivity(new Intent(MyInfoActivity.this, MyErActivity.class));
                break;
            case R.id.myinfo_gexing:
                // type must be set before launching, because onActivityResult chooses the field
                // from it. Results are told apart by result code, not by the request code 1234.
                type = 2;
                startActivityForResult(new Intent(MyInfoActivity.this, ChangeNickActivity.class)
                        .putExtra("title", CsUtil.getString(R.string.set) + CsUtil.getString(R.string.profile_gexing))
                        .putExtra("text", myinfo_gexing.getText().toString())
                        .putExtra("type", type), 1234);
                break;
            case R.id.myinfo_luolongll:
                // The account can only be changed when re_account is "0". The default of "1" means
                // a missing flag blocks the edit.
                String re_account = SharedpUtil.getString(KeyBean.re_account, "1");
                if ("0".equals(re_account)) {
                    startActivity(new Intent(MyInfoActivity.this, SetLuolongActivity.class));
                }
                break;
            case R.id.myinfo_nicknamell:
                type = 1;
                startActivityForResult(new Intent(MyInfoActivity.this, ChangeNickActivity.class)
                        .putExtra("title", CsUtil.getString(R.string.set) + CsUtil.getString(R.string.nickname))
                        .putExtra("text", myinfo_nickname.getText().toString())
                        .putExtra("type", type), 1234);
                break;
            case R.id.myinfo_picll:
                // onActivityResult expects result code 3001 back from this screen, with the file
                // in the "picturePath" extra.
                Intent intent = new Intent(MyInfoActivity.this, UploadPhotoActivity.class);
                intent.putExtra("isBig", false);
                intent.putExtra("isZheng", true);
                startActivityForResult(intent, 3001);
                break;
            case R.id.myinfo_sexll:
                // The item order matches submit's mapping: the sex1 label becomes "1" and any
                // other label becomes "2".
                ArrayList<String> items = new ArrayList<>();
                items.add(CsUtil.getString(R.string.sex1));
                items.add(CsUtil.getString(R.string.sex2));
                PopupUtil.showWheelButtom(MyInfoActivity.this, myinfo_sex, items);
                break;
            case R.id.titlebar_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts a partial profile update. Each argument that is null or empty is left out of the map,
     * so a call changes only the fields it is given. The loading dialog opened here is closed on
     * error or failure; on success it stays open until getInfo's callback closes it.
     */
    private void submit(String photo, String nickname, String sex,
                        String area, String gexing) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(photo)) {
            map.put("avatar", photo);
        }
        if (!TextUtils.isEmpty(nickname)) {
            map.put("nickname", nickname);
        }

        if (!TextUtils.isEmpty(sex)) {
            // Compared against the localized label text, so any value other than the sex1 label is
            // sent as "2".
            if (CsUtil.getString(R.string.sex1).equals(sex)) {
                map.put("sex", "1");
            } else {
                map.put("sex", "2");
            }
        }

        if (!TextUtils.isEmpty(area)) {
            // Reverses the display format from showView. For example, "A-B" becomes province "A"
            // and city "B".
            String[] split = area.split("-");
            map.put("province", split[0]);
            map.put("city", split[1]);
        }

        if (!TextUtils.isEmpty(gexing)) {
            map.put("sign", gexing);
        }

        OkUtil.postAsyn("http://www.app-server.example/api/user/update", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        // On success the dialog is not closed here; getInfo's response handler
                        // closes it and redraws the screen.
                        getInfo();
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
     * Requests the profile by the stored user_id. On code 1 with a non-null data object, it passes
     * the bean to LoginActivity.putInfo and then calls showView. The redraw therefore depends on
     * putInfo updating the values that showView reads.
     */
    private void getInfo() {
        String id = SharedpUtil.getString(KeyBean.user_id, "");
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkUtil.postAsyn("http://www.app-server.example/api/friend/user_info", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // closeDialog is also called when getInfo was started from onResume and no loading
                // dialog was opened.
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                // Closing the dialog first means it is closed on every response path, including
                // parse failures.
                closeDialog();
                CsUtil.e("My getInfo: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        FriendData data = JsonUtil.parseJsonToBean(response, FriendData.class);
                        if (data != null && data.data != null) {
                            FriendBean bean = data.data;
                            LoginActivity.putInfo(bean);
                            showView();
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
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by result code, not request code: 3001 carries a picturePath from
        // the photo screen, and 1233 carries the edited text.
        if (resultCode == 3001) {
            String filePath = data.getStringExtra("picturePath");
            CsUtil.e(filePath);
            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
            } else {
                upload(filePath);
            }
        } else if (resultCode == 1233) {
            String text = data.getStringExtra("text");
            if (type == 1) {
                if (TextUtils.isEmpty(text)) {
                    // An empty result is replaced by a single space, because submit drops empty
                    // fields. The space passes the TextUtils.isEmpty check, so clearing the
                    // nickname still sends an update.
                    text = " ";
                }
                submit(null, text, null, null, null);
            } else if (type == 2) {
                if (TextUtils.isEmpty(text)) {
                    text = " ";
                }
                submit(null, null, null, null, text);
            } else {
                // When no text edit is pending, the result only triggers a refresh.
                getInfo();
            }
        }
    }

    /**
     * Sends the file as a multipart post under the field "file", with filetype "image". On code 1,
     * the response's data string is passed to submit as the new avatar. submit then opens its own
     * loading dialog after this one has been closed.
     */
    public void upload(String filePath) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("filetype", "image");
        try {
            OkUtil.postAsyn("http://www.app-server.example/api/public/upload", new OkUtil.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            closeDialog();
                            CsUtil.e("上传图片" + e.getMessage());
                            ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                        }

                        @Override
                        public void onResponse(String response) {
                            closeDialog();
                            CsUtil.e("上传图片" + response);
                            // An empty response closes the dialog without any message.
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject json = new JSONObject(response);

                                    String msg = json.optString("msg");
                                    String data = json.optString("data");
                                    if (json.optInt("code") == 1) {
                                        submit(data, null, null, null, null);
                                    } else {
                                        ToastUtil.showToastN(msg);
                                    }
                                } catch (JSONException e) {
                                    ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                                }
                            }

                        }
                    }, new File(filePath),
                    "file", map);
        } catch (IOException e) {
            // postAsyn with a File is declared to throw IOException. If it does, the dialog opened
            // above is closed so that it does not stay on screen.
            closeDialog();
            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
        }

    }


}
