/*
 * Lets the user set their account name. initView fills the avatar and nickname through
 * EaseUserUtils and reads the stored account and re_account flag. A flag of "0", which is also the
 * default, leaves the field editable and shows the save button; any other value shows the account
 * read-only and hides save. Saving asks for confirmation and then posts the trimmed name, and the
 * screen closes only when the server answers with code 1.
 */
package com.eldero.luolong.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置我的账号
 */
public class SetLuolongActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_right)
	LinearLayout titlebar_right;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_rightt)
	TextView titlebar_rightt;

	@ViewInject(R.id.setll_avatar)
	ImageView setll_avatar;
	@ViewInject(R.id.setll_username)
	TextView setll_username;
	@ViewInject(R.id.setll_edit)
	EditText setll_edit;
	@ViewInject(R.id.setll_luolong)
	TextView setll_luolong;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_setluolong);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this,false);
		initView();
	}

	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.luolong_change));
		titlebar_rightt.setText(CsUtil.getString(R.string.save));
		titlebar_rightt.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		titlebar_right.setOnClickListener(this);

		String user_id = SharedpUtil.getString(KeyBean.user_id, "");
		EaseUserUtils.setNickAvatar(user_id, setll_avatar, setll_username);

		String account = SharedpUtil.getString(KeyBean.account, "");
		String re_account = SharedpUtil.getString(KeyBean.re_account, "0");
		if("0".equals(re_account)){
			titlebar_right.setVisibility(View.VISIBLE);
			setll_edit.setEnabled(true);
		}else{
			setll_edit.setText(account);
			setll_edit.setEnabled(false);
			// Places the cursor after the stored text.
			setll_edit.setSelection(account.length()); 
			titlebar_right.setVisibility(View.GONE);
		}
		// The summary line always shows the stored account, which is empty if none is saved.
		setll_luolong.setText(CsUtil.getString(R.string.account_luolong) + "：" + account);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left: 
			finish();
			break;
		case R.id.titlebar_right: {
			final String account = setll_edit.getText().toString().trim();
			// An empty or all-space entry does nothing and shows no message.
			if (account.length() > 0) {
				// The confirmation text puts the typed name between two string resources. The
				// listener passed in calls submit with that same trimmed name.
				showYesNo(CsUtil.getString(R.string.luolong_info1) + account + CsUtil.getString(R.string.luolong_info2), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submit(account);
					}
				});
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交
	 */
	public void submit(String account) {
		showLoading();

		Map<String, String> map = new HashMap<String, String>();
		map.put("account", account);
		OkUtil.postAsyn("https://www.app.example/api/user/set_account", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				closeDialog();
			}
			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e("SetAccount: " + response);
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					// The server's message is shown whatever the code, so both success and failure
					// are reported here.
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					int code = json.optInt("code");
					// Only code 1 closes the screen. On any other code the user stays and can
					// enter another name.
					if (code == 1) {
						finish();
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}

}
