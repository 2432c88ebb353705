/*
 * Changes the account's bound mobile number in two verified steps. The current number comes from
 * shared preferences and is shown masked; one button requests a code for that number, the other
 * for the new number typed in. A successful code request starts a 60-second countdown on a
 * background thread, which posts every UI change back to the main thread and blocks repeat
 * requests through the isGet1 and isGet2 flags. submit sends the old number's code, the new number
 * and its code to the server and closes the screen on a code of 1.
 */
package com.eldero.luolong.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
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

/**
 * Describe: 绑定手机
 */
public class SetPhoneActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.setph_phone1)
	TextView setph_phone1;
	@ViewInject(R.id.setph_code1)
	EditText setph_code1;
	@ViewInject(R.id.setph_getcode1)
	TextView setph_getcode1;
	@ViewInject(R.id.setph_phone2)
	EditText setph_phone2;
	@ViewInject(R.id.setph_code2)
	EditText setph_code2;
	@ViewInject(R.id.setph_getcode2)
	TextView setph_getcode2;
	@ViewInject(R.id.setph_submit)
	TextView setph_submit;
	@ViewInject(R.id.activity_ll)
	LinearLayout activity_ll;

	/**
	 * True while the first code button may send a request; only the countdown in startTask1 clears
	 * and restores it, on the UI thread.
	 */
	private boolean isGet1 = true;
	/**
	 * Same role as isGet1 for the second code button, driven by startTask2.
	 */
	private boolean isGet2 = true;
	/**
	 * Number currently bound, read once in initView; used for the masked display and as the target
	 * of getcode1.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setphone);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this, false);
		initView();
	}

	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.mobile_change));
		titlebar_left.setOnClickListener(this);

		activity_ll.setOnClickListener(this);
		setph_getcode1.setOnClickListener(this);
		setph_getcode2.setOnClickListener(this);
		setph_submit.setOnClickListener(this);

		// The watcher goes on the three editable fields only; setph_phone1 just displays the
		// stored number.
		setph_code1.addTextChangedListener(new EmojiTextWatcher(setph_code1));
		setph_phone2.addTextChangedListener(new EmojiTextWatcher(setph_phone2));
		setph_code2.addTextChangedListener(new EmojiTextWatcher(setph_code2));

		mobile = SharedpUtil.getString(KeyBean.mobile, "");
		// Keeps the first three characters and everything from index 7 onward, so "13812345678" is
		// shown as "138****5678".
		setph_phone1.setText(mobile.substring(0, 3) + "****"
				+ mobile.substring(7));

	}

	@Override
	public void onClick(View v) {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(setph_getcode1.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.setph_getcode1:
			// While the countdown runs, isGet1 is false and taps on the button are ignored.
			if (isGet1) {
				getcode1();
			}
			break;
		case R.id.setph_getcode2:
			if (isGet2) {
				getcode2();
			}
			break;
		case R.id.setph_submit:
			// 提交
			submit();
			break;

		default:
			break;
		}

	}

	public void getcode1() {

		// The code is sent to the stored number, not to anything typed on screen.
		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		OkUtil.postAsyn("https://www.app.example/api/public/send_verify", map, new OkUtil.ResultCallback<String>() {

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
					int code = json.optInt("code");
					// Only a code of 1 starts the countdown; the message is shown either way, and
					// unparsable JSON is only logged.
					if (code == 1) {
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
						startTask1();
					} else {
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Disables the button and greys it before the loop, then posts "60S" down to "1S" one second
	 * apart, so it is disabled for about 60 seconds before its label, colour and isGet1 are
	 * restored. Each step captures the loop value in a final copy, since the posted Runnable runs
	 * later on the UI thread.
	 */
	private void startTask1() {
		// 开始倒计时
		new Thread(new Runnable() {

			@Override
			public void run() {
				CsUtil.runOnUIThread(new Runnable() {

					@Override
					public void run() {
						isGet1 = false;
						setph_getcode1.setTextColor(CsUtil
								.getColor(R.color.main_grad));
					}
				});

				for (int i = 60; i > 0; i--) {
					final int temp = i;
					CsUtil.runOnUIThread(new Runnable() {

						@Override
						public void run() {
							setph_getcode1.setText(temp + "S");
						}
					});
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				CsUtil.runOnUIThread(new Runnable() {

					@Override
					public void run() {
						isGet1 = true;
						setph_getcode1.setText(CsUtil
								.getString(R.string.getCode));
						setph_getcode1.setTextColor(CsUtil
								.getColor(R.color.main_logout));
					}
				});

			}
		}).start();

	}

	public void getcode2() {
		String phone = setph_phone2.getText().toString();
		// A blank or whitespace-only number stops here before any request is made.
		if (TextUtils.isEmpty(phone.trim())) {
			ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
			return;
		}

		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		OkUtil.postAsyn("https://www.app.example/api/public/send_verify", map, new OkUtil.ResultCallback<String>() {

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
					int code = json.optInt("code");
					if (code == 1) {
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
						startTask2();
					} else {
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same countdown as startTask1, applied to the second code button and isGet2.
	 */
	private void startTask2() {

		// 开始倒计时
		new Thread(new Runnable() {

			@Override
			public void run() {
				CsUtil.runOnUIThread(new Runnable() {

					@Override
					public void run() {
						isGet2 = false;
						setph_getcode2.setTextColor(CsUtil
								.getColor(R.color.main_grad));
					}
				});

				for (int i = 60; i > 0; i--) {
					final int temp = i;
					CsUtil.runOnUIThread(new Runnable() {

						@Override
						public void run() {
							setph_getcode2.setText(temp + "S");
						}
					});
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				CsUtil.runOnUIThread(new Runnable() {

					@Override
					public void run() {
						isGet2 = true;
						setph_getcode2.setText(CsUtil
								.getString(R.string.getCode));
						setph_getcode2.setTextColor(CsUtil
								.getColor(R.color.main_logout));
					}
				});

			}
		}).start();
	}

	/**
	 * Checks the old-number code, the new number and the new code in that order; the first empty
	 * one shows a prompt and stops. All three values are trimmed before sending.
	 */
	public void submit() {
		final String code1 = setph_code1.getText().toString().trim();
		if (TextUtils.isEmpty(code1)) {
			ToastUtil.showToastN(CsUtil.getString(R.string.code_input));
			return;
		}
		final String phone2 = setph_phone2.getText().toString().trim();
		if (TextUtils.isEmpty(phone2)) {
			ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
			return;
		}
		final String code2 = setph_code2.getText().toString().trim();
		if (TextUtils.isEmpty(code2)) {
			ToastUtil.showToastN(CsUtil.getString(R.string.code_input));
			return;
		}
		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("old_code", code1);
		map.put("mobile", phone2);
		map.put("code", code2);
		OkUtil.postAsyn("https://www.app.example/api/user/set_mobile", map,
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
						CsUtil.e("SetPhone: " + response);
						try {
							JSONObject json = new JSONObject(response);
							String msg = json.optString("msg");
							if (!TextUtils.isEmpty(msg)) {
								ToastUtil.showToastN(msg);
							}
							// Only a code of 1 closes the screen; other codes leave the entries
							// for another try.
							if (json.optInt("code") == 1) {
								// 修改成功
								finish();
							}
						} catch (JSONException e) {
							// Shown when the response is not valid JSON.
							ToastUtil.showToastN(CsUtil
									.getString(R.string.seviceerror));
						}
					}
				});
	}

}
