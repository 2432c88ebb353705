/*
 * Collects a six-digit payment password from an on-screen keypad and sends it to the server. Each
 * keypad tap goes through onClick to addNum, which updates the shared digit list and shows one dot
 * per digit entered. The submit button does nothing until exactly six digits are held; submit then
 * joins them into one string and posts it with type "pay". On a response code of 1 a flag is saved
 * in shared preferences and the screen closes.
 */
package com.eldero.luolong.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Describe: 设置支付密码
 */
public class SetPayActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.setpay_pass1)
	TextView setpay_pass1;
	@ViewInject(R.id.setpay_pass2)
	TextView setpay_pass2;
	@ViewInject(R.id.setpay_pass3)
	TextView setpay_pass3;
	@ViewInject(R.id.setpay_pass4)
	TextView setpay_pass4;
	@ViewInject(R.id.setpay_pass5)
	TextView setpay_pass5;
	@ViewInject(R.id.setpay_pass6)
	TextView setpay_pass6;
	@ViewInject(R.id.setpay_one)
	LinearLayout setpay_one;
	@ViewInject(R.id.setpay_two)
	LinearLayout setpay_two;
	@ViewInject(R.id.setpay_three)
	LinearLayout setpay_three;
	@ViewInject(R.id.setpay_four)
	LinearLayout setpay_four;
	@ViewInject(R.id.setpay_five)
	LinearLayout setpay_five;
	@ViewInject(R.id.setpay_six)
	LinearLayout setpay_six;
	@ViewInject(R.id.setpay_seven)
	LinearLayout setpay_seven;
	@ViewInject(R.id.setpay_eight)
	LinearLayout setpay_eight;
	@ViewInject(R.id.setpay_nine)
	LinearLayout setpay_nine;
	@ViewInject(R.id.setpay_clear)
	LinearLayout setpay_clear;
	@ViewInject(R.id.setpay_zero)
	LinearLayout setpay_zero;
	@ViewInject(R.id.setpay_submit)
	TextView setpay_submit;
	@ViewInject(R.id.activity_ll)
	LinearLayout activity_ll;

	/**
	 * Digits entered so far, oldest first; holds between 0 and 6 values of 0 to 9, and addNum is
	 * the only method that changes it.
	 */
	private ArrayList<Integer> nums = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpay);
		// Injection fills the @ViewInject fields from the layout set just above, so it has to
		// follow setContentView and come before initView uses those fields.
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this, false);
		initView();
	}

	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.pass_set));

		titlebar_left.setOnClickListener(this);

		// The background is registered so that a tap on it reaches onClick and hides the soft
		// keyboard; no switch case matches its id.
		activity_ll.setOnClickListener(this);
		setpay_submit.setOnClickListener(this);
		setpay_one.setOnClickListener(this);
		setpay_two.setOnClickListener(this);
		setpay_three.setOnClickListener(this);
		setpay_four.setOnClickListener(this);
		setpay_five.setOnClickListener(this);
		setpay_six.setOnClickListener(this);
		setpay_seven.setOnClickListener(this);
		setpay_eight.setOnClickListener(this);
		setpay_nine.setOnClickListener(this);
		setpay_zero.setOnClickListener(this);
		setpay_clear.setOnClickListener(this);
	}

	public void submit() {
		// Builds the password by appending each digit as text, so [0, 1, 2, 3, 4, 5] becomes
		// "012345" with the leading zero kept.
		String pass = "";
		for (int i = 0; i < nums.size(); i++) {
			if (TextUtils.isEmpty(pass)) {
				pass = "" + String.valueOf(nums.get(i));
			} else {
				pass = pass + String.valueOf(nums.get(i));
			}

		}
		// The loading dialog opened here is closed first in both callbacks below.
		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pwd", pass);
		map.put("type", "pay");
		OkUtil.postAsyn("https://www.app.example/api/user/set_pwd", map, new OkUtil.ResultCallback<String>() {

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
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					// Any server message is shown whatever the code; a code other than 1 leaves
					// the screen open with the digits still entered.
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					int code = json.optInt("code");
					if (code == 1) {
						// 设置成功返回
						SharedpUtil.putString(KeyBean.pay_pwd, "1");
						finish();
					}
				} catch (Exception e) {
					// Reached when the response is not valid JSON.
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}

	/**
	 * A num of -1 acts as backspace: it drops the last digit and does nothing when the list is
	 * empty, while a seventh digit is ignored. Dot k is then shown when at least k digits are
	 * held; with three digits, dots 1 to 3 are visible and 4 to 6 are invisible but keep their
	 * space.
	 */
	private void addNum(int num) {
		if (num == -1) {
			if (nums.size() > 0) {
				nums.remove(nums.size() - 1);
			}
		} else {
			if (nums.size() < 6) {
				nums.add(num);
			}
		}
		Log.e("ssss", String.valueOf(nums.size()));
		if (nums.size() > 0) {
			setpay_pass1.setVisibility(View.VISIBLE);
		} else {
			setpay_pass1.setVisibility(View.INVISIBLE);
		}
		if (nums.size() > 1) {
			setpay_pass2.setVisibility(View.VISIBLE);
		} else {
			setpay_pass2.setVisibility(View.INVISIBLE);
		}
		if (nums.size() > 2) {
			setpay_pass3.setVisibility(View.VISIBLE);
		} else {
			setpay_pass3.setVisibility(View.INVISIBLE);
		}
		if (nums.size() > 3) {
			setpay_pass4.setVisibility(View.VISIBLE);
		} else {
			setpay_pass4.setVisibility(View.INVISIBLE);
		}
		if (nums.size() > 4) {
			setpay_pass5.setVisibility(View.VISIBLE);
		} else {
			setpay_pass5.setVisibility(View.INVISIBLE);
		}
		if (nums.size() > 5) {
			setpay_pass6.setVisibility(View.VISIBLE);
		} else {
			setpay_pass6.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Every click hides the soft keyboard first, using the title view's window token.
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;

		case R.id.setpay_submit:
			// With fewer than six digits the tap is silently ignored.
			if (nums.size() == 6) {
				submit();
			}
			break;
		case R.id.setpay_one:
			addNum(1);
			break;
		case R.id.setpay_two:
			addNum(2);
			break;
		case R.id.setpay_three:
			addNum(3);
			break;
		case R.id.setpay_four:
			addNum(4);
			break;
		case R.id.setpay_five:
			addNum(5);
			break;
		case R.id.setpay_six:
			addNum(6);
			break;
		case R.id.setpay_seven:
			addNum(7);
			break;
		case R.id.setpay_eight:
			addNum(8);
			break;
		case R.id.setpay_nine:
			addNum(9);
			break;
		case R.id.setpay_zero:
			addNum(0);
			break;
		case R.id.setpay_clear:
			addNum(-1);
			break;

		default:
			break;
		}

	}
}
