/*
 * Settings menu that routes each row to its own screen. Two rows open child screens for a result
 * with request code 1234, and two load fixed pages in WebActivity. Logout works through an
 * overlay: set_logout shows it, a tap on the overlay or on "no" hides it, and "yes" clears the
 * stored login flag, returns result 1333 and closes. onActivityResult looks only at the result
 * code, restarting MainActivity in a fresh task for 1111 or 2222 and passing 1332 up to the
 * caller.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Describe: 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.set_account)
	TextView set_account;
	@ViewInject(R.id.set_message)
	TextView set_message;
	@ViewInject(R.id.set_private)
	TextView set_private;
	@ViewInject(R.id.set_normal)
	TextView set_normal;
	@ViewInject(R.id.set_chat)
	TextView set_chat;
	@ViewInject(R.id.set_fankui)
	TextView set_fankui;
	@ViewInject(R.id.set_about)
	TextView set_about;
	@ViewInject(R.id.set_logout)
	TextView set_logout;
	@ViewInject(R.id.set_miss)
	LinearLayout set_miss;
	@ViewInject(R.id.set_logoutd)
	TextView set_logoutd;
	@ViewInject(R.id.set_logouty)
	TextView set_logouty;
	@ViewInject(R.id.set_logoutn)
	TextView set_logoutn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this, false);
		initView();
	}

	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.setting));
		titlebar_left.setOnClickListener(this);

		set_account.setOnClickListener(this);
		set_message.setOnClickListener(this);
		set_private.setOnClickListener(this);
		set_normal.setOnClickListener(this);
		set_chat.setOnClickListener(this);
		set_fankui.setOnClickListener(this);
		set_about.setOnClickListener(this);
		set_logout.setOnClickListener(this);
		set_miss.setOnClickListener(this);
		set_logouty.setOnClickListener(this);
		set_logoutn.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; both child screens opened with 1234 can send back these
		// result codes.
		if (resultCode == 1111) {
			Intent intent = new Intent(SettingActivity.this,
					MainActivity.class);
			// CLEAR_TASK with NEW_TASK removes every activity in the task, so MainActivity starts
			// alone, and finish then closes this screen as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else if (resultCode == 2222) {
			Intent intent = new Intent(SettingActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else if (resultCode == 1332) {
			// Hands 1332 on as this screen's own result so the caller receives it when this screen
			// closes; this screen stays open.
			setResult(1332);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.set_account:
			// 账户管理
			startActivity(new Intent(this, AccountActivity.class));
			break;
		case R.id.set_message:
			// 消息通知
			startActivity(new Intent(this, NotifyActivity.class));
			break;
		case R.id.set_private:
			// 隐私设置
			startActivity(new Intent(this, PrivateActivity.class));
			break;
		case R.id.set_normal:
			// 通用设置
			startActivityForResult(new Intent(this, NormalActivity.class), 1234);
			break;
		case R.id.set_chat:
			// 群管理
			startActivityForResult(new Intent(this, ChatManagerActivity.class),
					1234);
			break;
		case R.id.set_fankui:
			// 意见反馈
			startActivity(new Intent(this, WebActivity.class)
					.putExtra("webview", 1)
					.putExtra("webviewtitle", CsUtil.getString(R.string.set_fankui))
					.putExtra("webviewurl", "http://www.app.example/portal/page/index/id/3"));
			break;
		case R.id.set_about:
			// 关于我们
			startActivity(new Intent(this, WebActivity.class)
					.putExtra("webview", 1)
					.putExtra("webviewtitle", CsUtil.getString(R.string.set_about))
					.putExtra("webviewurl", "http://www.app.example/portal/page/index/id/1"));
			break;
		case R.id.set_logout:
			// 注销登录
			set_miss.setVisibility(View.VISIBLE);
			break;
		case R.id.set_miss:
		// A tap on the overlay background behaves the same as "no".
		case R.id.set_logoutn:
			set_miss.setVisibility(View.GONE);
			break;
		case R.id.set_logouty:
			// 注销登录
			SharedpUtil.putBoolean(KeyBean.ls, false);
			set_miss.setVisibility(View.GONE);
			setResult(1333);
			finish();
			break;

		default:
			break;
		}

	}
}
