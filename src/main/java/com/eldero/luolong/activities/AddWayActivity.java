/*
 * Edits four on/off settings stored under add_1 to add_4, each shown as a selectable icon. A
 * selected icon matches a stored 0 and an unselected one a stored 1. initView reads the four
 * stored ints and sets the icons, and is called again to roll them back when a save fails. Each
 * tap toggles one icon and calls submit, which sends the state of all four at once; only a reply
 * with code 1 writes that state to storage.
 */
package com.eldero.luolong.activities;

import android.os.Bundle;
import android.text.TextUtils;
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

public class AddWayActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.addway_mobile)
	ImageView addway_mobile;
	@ViewInject(R.id.addway_luolong)
	ImageView addway_luolong;
	@ViewInject(R.id.addway_group)
	ImageView addway_group;
	@ViewInject(R.id.addway_er)
	ImageView addway_er;
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addway);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this,false);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.private_addway));
		titlebar_left.setOnClickListener(this);
		addway_mobile.setOnClickListener(this);
		addway_luolong.setOnClickListener(this);
		addway_group.setOnClickListener(this);
		addway_er.setOnClickListener(this);
		// A missing key reads as 0, so on first run every icon is selected.
		int add_1 = SharedpUtil.getInt(KeyBean.add_1, 0);
		int add_2 = SharedpUtil.getInt(KeyBean.add_2, 0);
		int add_3 = SharedpUtil.getInt(KeyBean.add_3, 0);
		int add_4 = SharedpUtil.getInt(KeyBean.add_4, 0);
		addway_mobile.setSelected(add_1 == 0);
		addway_luolong.setSelected(add_2 == 0);
		addway_group.setSelected(add_3 == 0);
		addway_er.setSelected(add_4 == 0);
	}

	@Override
	public void onClick(View view) {
		// Every click hides the soft keyboard before acting.
		InputMethodManager imm= (InputMethodManager) getSystemService(AddWayActivity.this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (view.getId()) {
		case R.id.titlebar_left:
			this.finish();
			break;
		case R.id.addway_mobile:
			// The icon is toggled before the request, so the UI leads the server; on failure
			// initView sets the toggles back to the stored state.
			addway_mobile.setSelected(!addway_mobile.isSelected());
			submit();
			break;
		case R.id.addway_luolong:
			addway_luolong.setSelected(!addway_luolong.isSelected());
			submit();
			break;
		case R.id.addway_group:
			addway_group.setSelected(!addway_group.isSelected());
			submit();
			break;
		case R.id.addway_er:
			addway_er.setSelected(!addway_er.isSelected());
			submit();
			break;
		default:
			break;
		}
		
	}
	
	private void submit() {
		// This showLoading is closed by closeDialog in both callbacks.
		showLoading();
		Map<String, String> map = new HashMap<String,String>();
		// Only unselected icons add a key, each with value "1"; selected ones are left out.
		// Example: mobile selected and the other three not sends add_2, add_3 and add_4 as "1" and
		// no add_1.
		if(!addway_mobile.isSelected()){
			map.put("add_1", "1");
		}
		if(!addway_luolong.isSelected()){
			map.put("add_2", "1");
		}
		if(!addway_group.isSelected()){
			map.put("add_3", "1");
		}
		if(!addway_er.isSelected()){
			map.put("add_4", "1");
		}
		OkUtil.postAsyn("https://www.app.example/api/user/add_type",map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				closeDialog();
				initView();
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e(response);
				try{
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					if (json.optInt("code") == 1) {
						// Stores the same state that was sent: selected becomes 0 and unselected
						// 1, so the next initView shows the same icons.
						SharedpUtil.putInt(KeyBean.add_1,addway_mobile.isSelected()? 0:1);
						SharedpUtil.putInt(KeyBean.add_2,addway_luolong.isSelected()? 0:1);
						SharedpUtil.putInt(KeyBean.add_3,addway_group.isSelected()? 0:1);
						SharedpUtil.putInt(KeyBean.add_4,addway_er.isSelected()? 0:1);
					}else {
						// A rejected save restores the stored state first, then shows msg, which
						// is skipped when empty.
						initView();
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
					}
				}catch(JSONException e){
					// An unparseable body only shows the service-error toast; storage is not
					// written.
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
		
	}

}
