/*
 * Sends a friend request in two steps: the app server records it first, then the chat SDK's
 * contact manager sends the request with a message. The target's username, type, remark and phone
 * arrive as intent extras in onCreate and stay in fields for submit. The message box starts as a
 * greeting built from the stored nickname; on submit, its trimmed text, or a default string when
 * blank, becomes the reason. Only a server code of 1 leads to sendRequest, which calls addContact
 * off the main thread and, on success, sets result 1235 and finishes.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPeopleActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.addp_submit)
	TextView addp_submit;
	@ViewInject(R.id.addp_title)
	TextView addp_title;
	@ViewInject(R.id.addp_clear)
	ImageView addp_clear;
	@ViewInject(R.id.addp_mark)
	EditText addp_mark;
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	private String id;
	private String type;
	private String mark;
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpeople);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this,false);
		id = getIntent().getStringExtra("username");
		type = getIntent().getStringExtra("type");
		mark = getIntent().getStringExtra("mark");
		phone = getIntent().getStringExtra("phone");
		initView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes this screen too when a screen it launched returns 1235, the same code sendRequest
		// sets.
		if(resultCode == 1235){
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		titlebar_text.setText(CsUtil.getString(R.string.change_submit));
		titlebar_left.setOnClickListener(this);
		addp_clear.setOnClickListener(this);
		addp_submit.setOnClickListener(this);
		addp_title.setText(CsUtil.getString(R.string.change_title));
		String nickname = SharedpUtil.getString(KeyBean.nickname, "");
		addp_mark.setText(CsUtil.getString(R.string.add_request)+nickname);
		// Attached after the prefilled greeting is set, so it does not run for that text; the
		// clear icon starts with whatever visibility the layout gives it.
		addp_mark.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					addp_clear.setVisibility(View.VISIBLE);
				}else{
					addp_clear.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Every click first hides the soft keyboard, using the title's window token.
		InputMethodManager imm= (InputMethodManager) getSystemService(AddPeopleActivity.this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (view.getId()) {
		case R.id.titlebar_left:
			this.finish();
			break;
		case R.id.addp_clear:
			addp_mark.setText("");
			addp_clear.setVisibility(View.GONE);
			break;
		case R.id.addp_submit:
			String reason = addp_mark.getText().toString().trim();
			// Blank or whitespace-only input falls back to the Add_a_friend string; for example "
			// " trims to "" and is replaced.
			if(TextUtils.isEmpty(reason)){
				reason = getResources().getString(R.string.Add_a_friend);
			}else{
				reason = addp_mark.getText().toString().trim();
			}
			submit(reason);
			break;
		default:
			break;
		}
	}
	private void submit(final String reason) {
		showLoading();
		Map<String, String> map = new HashMap<String,String>();
		map.put("id",id);
		map.put("type", type);
		// Missing remark and phone extras are sent as empty strings, while id and type are sent as
		// received.
		if(TextUtils.isEmpty(mark)){
			map.put("remark", "");
		}else{
			map.put("remark", mark);
		}
		if(TextUtils.isEmpty(phone)){
			map.put("iphone", "");
		}else{
			map.put("iphone", phone);
		}
		OkUtil.postAsyn("https://www.app.example/api/friend/add",map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				closeDialog();
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e("PROFILE: " + response);
				try{
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					// The server step must succeed before the SDK request is sent; a code other
					// than 1 shows msg if present and leaves the screen open.
					if (json.optInt("code") == 1) {
						sendRequest(reason);
					}else if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
				}catch(JSONException e){
					closeDialog();
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
				
			}
			
		});
	}
	
	/**
	 * 申请与好友建立联系
	 * 
	 */
	private void sendRequest(final String mark) {
		// addContact runs on a new thread, and both outcomes post their view and toast updates
		// back through runOnUiThread because views must be touched on the main thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().contactManager().addContact(id, mark);
					
					// 服务器收到请求啦
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							closeDialog();
							String s1 = getResources().getString(R.string.send_successful);
							ToastUtil.showToastN(s1);
							// Reports 1235 to the caller, the code onActivityResult also checks,
							// before finishing.
							setResult(1235);
							AddPeopleActivity.this.finish();
						}
					});
				} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								closeDialog();
								String s2 = getResources().getString(R.string.Request_add_buddy_failure);
								ToastUtil.showToastN(s2);
							}
						});
				}
			}
		}).start();
	}

}
