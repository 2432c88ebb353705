/*
 * Shows and edits the user's privacy settings: a friend-verification switch, a locally kept
 * "private_book" switch, and how far back the circle can be seen. Each resume posts the stored
 * user id to the user-info endpoint, passes the parsed bean to LoginActivity.putInfo and redraws
 * through showView, which reads every value from SharedpUtil. The verification switch and the
 * range change through asynchronous posts whose success callbacks write preferences. The other
 * rows only open separate screens. Views must be injected in onCreate before any click or callback
 * touches them.
 */
package com.eldero.luolong.activities;

import android.content.Context;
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
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.private_verify)
    ImageView private_verify;
    @ViewInject(R.id.private_book)
    ImageView private_book;
    @ViewInject(R.id.private_addway)
    TextView private_addway;
    @ViewInject(R.id.private_black)
    TextView private_black;
    @ViewInject(R.id.private_range)
    TextView private_range;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.userset_nohe)
    TextView userset_nohe;
    @ViewInject(R.id.userset_nome)
    TextView userset_nome;
    @ViewInject(R.id.private_rangell)
    LinearLayout private_rangell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        // Injection runs after setContentView because it finds views by id in the inflated layout;
        // run earlier, the annotated fields would stay null and initView would fail.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the settings each time the user comes
        // back from a sub-screen such as RangeActivity or the blacklist pages.
        getInfo();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.set_private));
        // Placeholder label until showView replaces it from the stored circle_time once getInfo
        // succeeds.
        private_range.setText(CsUtil.getString(R.string.range_all));
        titlebar_left.setOnClickListener(this);
        private_verify.setOnClickListener(this);
        private_addway.setOnClickListener(this);
        private_book.setOnClickListener(this);
        private_black.setOnClickListener(this);
        userset_nohe.setOnClickListener(this);
        userset_nome.setOnClickListener(this);
        private_rangell.setOnClickListener(this);
    }

    private void showView(){
        // With a default of 0, a missing value shows the switch as selected; selected means
        // not_confirm is 0.
        int not_confirm= SharedpUtil.getInt(KeyBean.not_confirm,0);
        private_verify.setSelected(not_confirm==0);
        private_book.setSelected(SharedpUtil.getBoolean("private_book",true));
        // The stored value is a day count as text: "3" gives the three-day label, "180" the
        // half-year label, and "0", the default or any other value falls to the all label.
        String range=SharedpUtil.getString(KeyBean.circle_time,"0");
        if("3".equals(range)){
            private_range.setText(CsUtil.getString(R.string.range_three));
        }else if("180".equals(range)){
            private_range.setText(CsUtil.getString(R.string.range_half));
        }else{
            private_range.setText(CsUtil.getString(R.string.range_all));
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
// 隐藏软键盘
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        // The keyboard is hidden for every click before the switch runs, including the back
        // button.
        switch (v.getId()){
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.private_verify:
                submit("not_confirm",private_verify);
                break;
            case R.id.private_book:
                // This switch only flips and is saved locally; unlike private_verify it sends no
                // request.
                if (private_book.isSelected()) {
                    private_book.setSelected(false);
                }else{
                    private_book.setSelected(true);
                }
                SharedpUtil.putBoolean("private_book",private_book.isSelected());
                break;
            case R.id.private_addway:
                startActivity(new Intent(this,AddWayActivity.class));
                break;
            case R.id.private_black:
                startActivity(new Intent(this,BlacklistActivity.class));
                break;
            case R.id.userset_nohe:
                // Both rows open BlackActivity; the "type" extra (1 here, 2 below) and the title
                // are all that tell the two lists apart.
                startActivity(new Intent(this,BlackActivity.class).putExtra("title",
                        CsUtil.getString(R.string.userset_nohe)).putExtra("type",1));
                break;
            case R.id.userset_nome:
                startActivity(new Intent(this,BlackActivity.class).putExtra("title",
                        CsUtil.getString(R.string.userset_nome)).putExtra("type",2));
                break;
            case R.id.private_rangell:
                // Turns the shown label back into the code RangeActivity uses, the reverse of
                // onActivityResult: all is 2, half is 1, three is 0. Text matching none of them
                // keeps 2.
                String trim = private_range.getText().toString().trim() ;
                String all = CsUtil.getString(R.string.range_all);
                String half = CsUtil.getString(R.string.range_half);
                String three = CsUtil.getString(R.string.range_three);
                int type = 2;
                if(all.equals(trim)){
                    type=2;
                }else if(half.equals(trim)){
                    type=1;
                }else if(three.equals(trim)){
                    type=0;
                }
                startActivityForResult(new Intent(this,RangeActivity.class).putExtra("type",type),1234);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code 1235 is checked; the request code 1234 is not compared.
        if(resultCode==1235){
            // A missing extra defaults to 2, which takes the else branch: the all label and a
            // range of 0 days.
            int type=data.getIntExtra("type",2);
            if(type==0){
                private_range.setText(CsUtil.getString(R.string.range_three));
                // The label changes at once. The preference is written only if range() gets code
                // 1, and showView then redraws from it.
                range(3);
            }else if(type==1){
                private_range.setText(CsUtil.getString(R.string.range_half));
                range(180);
            }else{
                private_range.setText(CsUtil.getString(R.string.range_all));
                range(0);
            }
        }
    }

    /**
     * r is the day count sent as circle_time: 3, 180 or 0 for all, the same text showView later
     * compares.
     */
    private void range(final int r){
        showLoading();
        Map<String,String> map=new HashMap<>();
        map.put("circle_time",r+"");
        OkUtil.postAsyn("https://www.app-server.example/api/circle/setting", map, new OkUtil.ResultCallback<String>() {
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
                    JSONObject json=new JSONObject(response);
                    String msg=json.optString("msg");
                    // Any non-empty msg is shown whether the code is 1 or not.
                    if(!TextUtils.isEmpty(msg)){
                        ToastUtil.showToastN(msg);
                    }
                    // Only code 1 stores the new range, so on any other code the saved preference
                    // keeps its old value.
                    if(json.optInt("code")==1) {
                        SharedpUtil.putString(KeyBean.circle_time,r+"");
                        showView();
                    }
                } catch (JSONException e) {
                    // Reached when the body is not valid JSON.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Sends the switch's current state, not the new one; the view flips only after the server
     * returns code 1.
     */
    private void submit(final String type, final ImageView imageView){
        showLoading();
        Map<String,String> map=new HashMap<>();
        // For example, a selected private_verify sends not_confirm=1; on success it becomes
        // unselected and 1 is stored below.
        if (imageView.isSelected()){
            map.put(type,"1");
        }else{
            map.put(type,"0");
        }
        OkUtil.postAsyn("https://www.app-server.example/api/user/add_type", map, new OkUtil.ResultCallback<String>() {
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
                    JSONObject json=new JSONObject(response);
                    String msg=json.optString("msg");
                    if(json.optInt("code")==1) {
                        imageView.setSelected(!imageView.isSelected());
                        // Saved under KeyBean.app_sign followed by the field name, as 0 when now
                        // selected and 1 when not.
                        SharedpUtil.putInt(KeyBean.app_sign + type, imageView.isSelected() ? 0 : 1);
                    }else{
                        if(!TextUtils.isEmpty(msg)){
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    private void getInfo(){
        // With no stored id the request still goes out with an empty id.
        String id = SharedpUtil.getString(KeyBean.user_id, "");
        Map<String,String> map=new HashMap<>();
        map.put("id",id);
        OkUtil.postAsyn("https://www.app-server.example/api/friend/user_info", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("Private getInfo: "+response);
                try {
                    JSONObject json=new JSONObject(response);
                    String msg=json.optString("msg");
                    // The body is parsed twice: once as a JSONObject for code and msg, then in
                    // full into FriendData for the bean.
                    if(json.optInt("code")==1) {
                        FriendData data = JsonUtil.parseJsonToBean(response, FriendData.class);
                        if (data != null&&data.data!=null) {
                            FriendBean bean = data.data;
                            // The bean goes to LoginActivity.putInfo before showView, which then
                            // reads its values back from SharedpUtil.
                            LoginActivity.putInfo(bean);
                            showView();
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    }else{
                        if(!TextUtils.isEmpty(msg)){
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON leaves the view as it was and only shows the
                    // service-error toast.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

}
