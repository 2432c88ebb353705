/*
 * Hosts a QR-scanning fragment from the zxing library and posts each decoded string to a server
 * endpoint for checking. A decode failure returns at once with type 2. A server code of 1 returns
 * type 1 with the server's data field, both under result code 3002 with result_type and
 * result_string extras. Any other code just closes the screen, while network or JSON errors leave
 * it open with a toast.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.squareup.okhttp.Request;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaoActivity extends BaseActivity {
	private CaptureFragment captureFragment;
	// 是否开启了闪光灯
	public boolean isOpen = false;
	CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
		@Override
		public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
			CsUtil.e("onAnalyzeSuccess:" + result);
			checkResult(result);
		}

		@Override
		public void onAnalyzeFailed() {
			CsUtil.e("onAnalyzeFailed");
			success(2, "");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sao);

		captureFragment = new CaptureFragment();
		// The custom scanner layout is passed through the fragment's arguments before the
		// transaction attaches it.
		CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
		captureFragment.setAnalyzeCallback(analyzeCallback);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

		initView();
	}

	private void initView() {
		LinearLayout linear1 = (LinearLayout) findViewById(R.id.linear1);
		linear1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOpen) {
					CodeUtils.isLightEnable(true);
					isOpen = true;
				} else {
					CodeUtils.isLightEnable(false);
					isOpen = false;
				}
			}
		});
		LinearLayout linear2 = (LinearLayout) findViewById(R.id.linear2);
		linear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Packs the type and the string into the result bundle, then closes the screen.
	 */
	private void success(int type, String data) {
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("result_type", type);
		bundle.putString("result_string", data);
		resultIntent.putExtras(bundle);
		setResult(3002, resultIntent);
		finish();
	}

	/**
	 * Sends the scanned text as the form field "code". The loading dialog shown here is closed in
	 * both callbacks.
	 */
	private void checkResult(String data) {
		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", data);

		OkUtil.postAsyn("https://www.scanapp.example/api/public/scan", map, new OkUtil.ResultCallback<String>() {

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
					String res = json.optString("data");
					String msg = json.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					// optInt gives 0 when code is absent or not numeric, which takes the finish
					// branch. Any msg has already been toasted either way.
					int code = json.optInt("code");

					if (code == 1) {
						success(1, res);
					} else {
						finish();
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
					return;
				}

			}
		});
	}

}
