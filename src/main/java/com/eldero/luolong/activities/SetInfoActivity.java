/*
 * Collects a profile (avatar, nickname, sex, area, signature) from a signed-in user and saves it
 * to the server, then refreshes the locally stored profile and opens the main screen. Picking an
 * avatar launches UploadPhotoActivity; the path it returns is uploaded, and the URL the server
 * gives back is kept in photo. submit checks the fields and posts them, and on success chains into
 * getInfo, which stores the fetched user through LoginActivity.putInfo before switching to
 * MainActivity. The loading dialog opened in submit stays up across both requests until getInfo
 * answers.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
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
import com.hyphenate.chatuidemo.DemoHelper;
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

public class SetInfoActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_lefti)
	ImageView titlebar_lefti;
	@ViewInject(R.id.setinfo_ll)
	LinearLayout setinfo_ll;
	@ViewInject(R.id.setinfo_avatar)
	ImageView setinfo_avatar;
	@ViewInject(R.id.setinfo_nickname)
	EditText setinfo_nickname;
	@ViewInject(R.id.setinfo_sex)
	TextView setinfo_sex;
	@ViewInject(R.id.setinfo_area)
	TextView setinfo_area;
	@ViewInject(R.id.setinfo_gexing)
	EditText setinfo_gexing;
	@ViewInject(R.id.setinfo_submit)
	TextView setinfo_submit;
	@ViewInject(R.id.setinfo_sexll)
	LinearLayout setinfo_sexll;
	@ViewInject(R.id.setinfo_areall)
	LinearLayout setinfo_areall;
	
	/**
	 * URL returned by a successful upload. It stays empty until then, and submit sends an avatar
	 * field only when it is non-empty.
	 */
	private String photo = "";//头像
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Only a session flagged by KeyBean.ls and logged in to the chat SDK gets the form;
		// otherwise it hands over to the log-in screen.
		if(SharedpUtil.getBoolean(KeyBean.ls, false) && DemoHelper.getInstance().isLoggedIn()){
			setContentView(R.layout.activity_setinfo);
			// Injection runs after setContentView so the @ViewInject fields bind to views in this
			// layout, which initView then uses.
			ViewUtils.inject(this);
			setStatuTop(main_statuTop);
			setStatuDark(this,false);
			initView();
		}else{
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		titlebar_lefti.setSelected(true);
		titlebar_left.setOnClickListener(this);
		setinfo_ll.setOnClickListener(this);
		setinfo_avatar.setOnClickListener(this);
		setinfo_sexll.setOnClickListener(this);
		setinfo_areall.setOnClickListener(this);
		setinfo_submit.setOnClickListener(this);
		setinfo_nickname.addTextChangedListener(new EmojiTextWatcher(setinfo_nickname));
		// The signature field gets the same emoji filtering as the nickname, plus a cap of 15
		// characters.
		setinfo_gexing.addTextChangedListener(new AvatarTextWatcher(setinfo_gexing, 15));
		
	}

	@Override
	public void onClick(View v) {
		// Every click, whichever view it comes from, first hides the soft keyboard through the
		// title text's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); 
		switch (v.getId()) {
		case R.id.setinfo_areall:
			PopupUtil.showAddressButtom(this, setinfo_area);
			break;
		case R.id.setinfo_avatar: {
			Intent intent = new Intent(this, UploadPhotoActivity.class);
			intent.putExtra("isBig", false);
			intent.putExtra("isZheng", true);
			// Request code 3001. onActivityResult compares the same number against the result
			// code.
			startActivityForResult(intent, 3001);
		}
			break;
		case R.id.setinfo_sexll: {
			// The wheel offers the two sex strings in this order. submit maps the first string to
			// "1" and any other text to "2".
			ArrayList<String> list = new ArrayList<>();
			list.add(CsUtil.getString(R.string.sex1));
			list.add(CsUtil.getString(R.string.sex2));
			PopupUtil.showWheelButtom(this, setinfo_sex, list);
		}
			break;
		case R.id.setinfo_submit:
			submit();
			break;
		case R.id.titlebar_left: 
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Strips emoji and cuts the text down to the given length.
	 */
	public class AvatarTextWatcher extends EmojiTextWatcher {

		/**
		 * Maximum length. Zero or less turns truncation off.
		 */
		public int count = 0;

		public AvatarTextWatcher(EditText edit,int num) {
			super(edit);
			this.count = num;
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			super.afterTextChanged(editable);
			// This runs after the parent's emoji filtering. Setting the cut text fires this
			// watcher again, but by then the length equals count, so it stops. With count 15, a
			// 20-character paste becomes its first 15 characters after one extra pass.
			if (count > 0 && editable.length() > count) {
				CharSequence splitstring = editable.subSequence(0, count);
				edit.setText(splitstring);
			}
		}
	}
	
	private void submit() {
		String nickName = setinfo_nickname.getText().toString().trim();
		String selSex = setinfo_sex.getText().toString().trim();
		String selArea = setinfo_area.getText().toString().trim();
		String gexing = setinfo_gexing.getText().toString().trim();
		
		// Fields are checked in form order and only the first empty one is reported. All four are
		// required; the avatar is not.
		if (TextUtils.isEmpty(nickName)) {
			ToastUtil.showToastN(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.nickname));
		} else if (TextUtils.isEmpty(selSex)) {
			ToastUtil.showToastN(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.profile_sex));
		} else if (TextUtils.isEmpty(selArea)) {
			ToastUtil.showToastN(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.profile_area));
		} else if (TextUtils.isEmpty(gexing)) {
			ToastUtil.showToastN(CsUtil.getString(R.string.please_input) + CsUtil.getString(R.string.profile_gexing));
		} else {
			// On error or a failure code the dialog is closed in this method. On success it stays
			// open for getInfo to close.
			showLoading();
			
			Map<String, String> map = new HashMap<String, String>();
			if(!TextUtils.isEmpty(photo)){
				map.put("avatar", photo);
			}
			map.put("nickname", nickName);
			if(CsUtil.getString(R.string.sex1).equals(selSex)){
				map.put("sex", "1");
			}else{
				map.put("sex", "2");
			}
			// The area text is split on hyphens: for "A-B", province is A and city is B, and any
			// further parts are ignored.
			String[] areas = selArea.split("-");
			map.put("province", areas[0]);
			map.put("city", areas[1]);//获取城市
			map.put("sign", gexing);
			OkUtil.postAsyn("https://www.app.example/api/user/update", map, new OkUtil.ResultCallback<String>() {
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
						int code = json.optInt("code");
						// Code 1 marks success. The profile is then fetched again from the server
						// rather than built from the submitted fields.
						if(code==1){
							getInfo();
						}else{
							closeDialog();
							if(!TextUtils.isEmpty(msg)){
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
	}
	
	private void getInfo() {
		// The id comes from preferences and is empty if none was saved.
		String user_id = SharedpUtil.getString(KeyBean.user_id, "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", user_id);
		OkUtil.postAsyn("https://www.app.example/api/friend/user_info", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				closeDialog();
			}
			@Override
			public void onResponse(String response) {
				// The dialog is closed first, whatever the response holds.
				closeDialog();
				CsUtil.e("PROFILE: " + response);
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					int code = json.optInt("code");
					if(code==1){
						FriendData data = JsonUtil.parseJsonToBean(response, FriendData.class);
						if(data!=null && data.data!=null){
							FriendBean user = data.data;
							// The fetched user is stored before MainActivity starts. This screen
							// then finishes, so back does not return to the form.
							LoginActivity.putInfo(user);
							startActivity(new Intent(SetInfoActivity.this, MainActivity.class));
							finish();
						}else{
							ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
						}
					}else if(!TextUtils.isEmpty(msg)){
						ToastUtil.showToastN(msg);
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branches on the result code, not the request code. Only result 3001 carrying a
		// picturePath extra starts an upload; an empty path shows a data error instead.
		switch (resultCode) {
			case 3001:{
				String picturePath_Big = data.getStringExtra("picturePath");
				CsUtil.e(picturePath_Big);
				if (TextUtils.isEmpty(picturePath_Big)) {
					ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
				} else {
					upload(picturePath_Big);
				}
			}
				break;
	
			default:
				break;
		}
	}
	
	public void upload(String path) {
		showLoading();

		Map<String, String> params = new HashMap<String, String>();
		// Sent as form fields, with the file under the part name "file".
		params.put("filetype", "image");
		try {
			OkUtil.postAsyn("https://www.app.example/api/public/upload", new OkUtil.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					closeDialog();
					CsUtil.e("上传图片" + e.getMessage());
					ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				}

				@Override
				public void onResponse(String response) {
					CsUtil.e("上传图片" + response);
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject json = new JSONObject(response);
							String msg = json.optString("msg");
							String imgUrl = json.optString("data");
							int i_state = json.optInt("code");
							if (i_state == 1) {
								// A success code with an empty data URL leaves photo and the shown
								// avatar unchanged.
								if (imgUrl != null && !"".equals(imgUrl)) {
									photo = imgUrl;
									CsUtil.setGlide(photo, R.mipmap.default_image, setinfo_avatar);
								}
							} else {
								ToastUtil.showToastN(msg);
							}
						} catch (JSONException e) {
							ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
						}
					}
					// Reached for every response, including an empty body, which is otherwise
					// ignored.
					closeDialog();
				}
			}, new File(path), "file", params);
		} catch (IOException e1) {
			// If the call itself throws, the dialog opened above is closed here.
			closeDialog();
			ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
		}
	}

}
