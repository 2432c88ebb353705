/*
 * Shows the signed-in user's account screen: the account name, a masked mobile number, and rows
 * that open screens for the account, mobile, login password, pay password and devices. onCreate
 * inflates the layout, injects the annotated views and routes every clickable row to onClick.
 * onResume calls getInfo, so the shown values are reloaded each time the screen comes back to the
 * front, including after one of those screens finishes. getInfo posts the stored user id, and a
 * successful reply is both handed to LoginActivity.putInfo and written into the views.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class AccountActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.account_luolongll)
	LinearLayout account_luolongll;
	@ViewInject(R.id.account_mobilell)
	LinearLayout account_mobilell;
	@ViewInject(R.id.account_setpass)
	TextView account_setpass;
	@ViewInject(R.id.account_setpay)
	TextView account_setpay;
	@ViewInject(R.id.account_luolong)
	TextView account_luolong;
	@ViewInject(R.id.account_mobile)
	TextView account_mobile;
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.account_device)
	TextView account_device;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_account);
		// Must run after setContentView, since it fills the @ViewInject fields from the inflated
		// layout; before it every view field is null.
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this,false);
		initView();
	}
	
	private void initView(){
		titlebar_text.setText(CsUtil.getString(R.string.set_account));
		titlebar_left.setOnClickListener(this);
		account_luolongll.setOnClickListener(this);
		account_mobilell.setOnClickListener(this);
		account_setpass.setOnClickListener(this);
		account_setpay.setOnClickListener(this);
		account_device.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getInfo();
	}
	
	private void getInfo(){
		// An unset user id is sent as the empty string rather than being left out.
		String id = SharedpUtil.getString(KeyBean.user_id, "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		OkUtil.postAsyn("https://www.app.example/api/friend/user_info", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				closeDialog();
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e("Private getInfo: " + response);
				try{
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					// Only code 1 counts as success; any other code shows the server's msg when it
					// has one and otherwise shows nothing.
					if (json.optInt("code") == 1) {
						FriendData data = JsonUtil.parseJsonToBean(response, FriendData.class);
						if(data != null && data.data!=null){
							FriendBean bean = data.data;
							// Caches the fresh profile through LoginActivity before filling the
							// views.
							LoginActivity.putInfo(bean);
							account_luolong.setText(bean.account);
							// Keeps the first three digits and everything from index 7 onward, so
							// "13812345678" becomes "138****5678"; a mobile shorter than 7
							// characters, or none, is shown as it is.
							account_mobile.setText(bean.mobile == null || bean.mobile.length() < 7 ? bean.mobile
									: bean.mobile.substring(0, 3)+"****"+bean.mobile.substring(7));
						}else{
							ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
						}
					}else if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
				}catch(JSONException e){
					// Only a body that is not valid JSON lands here; a well-formed reply with a
					// missing field does not, because optString and optInt fall back to defaults.
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.account_luolongll:
			startActivity(new Intent(AccountActivity.this, SetLuolongActivity.class));
			break;
		case R.id.account_mobilell:
			startActivity(new Intent(AccountActivity.this, SetPhoneActivity.class));
			break;
		case R.id.account_setpass:
			startActivity(new Intent(AccountActivity.this, SetPassActivity.class));
			break;
		case R.id.account_setpay:
			// The stored pay password picks the target: when none is stored SetPayActivity opens,
			// otherwise SetPassActivity opens with the isPay extra set to true.
			String pay = SharedpUtil.getString(KeyBean.pay_pwd, "");
			if(TextUtils.isEmpty(pay)){
				startActivity(new Intent(AccountActivity.this, SetPayActivity.class));
			}else{
				startActivity(new Intent(AccountActivity.this, SetPassActivity.class).putExtra("isPay",true));
			}
			break;
		case R.id.account_device:
			startActivity(new Intent(AccountActivity.this, DeviceActivity.class));
			break;
		default:
			break;
		}
	}

}
