/*
 * Shows short toasts in three styles from the application context. The two custom styles share
 * toast1 and give it a new TextView on each call, so whichever ran last sets its look. showToastN
 * keeps a separate toast2 with the default view and only changes its text.
 */
package com.eldero.luolong.utils;

import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.luolong.application.CSApplication;

import java.util.Random;

public class ToastUtil {
	private static Toast toast1;
	private static Toast toast2;

	/**
	 * 自定义toast显示(中间附近随机偏移,灰底白字)
	 * 
	 * @param gradToast
	 */
	public static void showGradToast(String gradToast) {
		// Offsets run 0 to 49 px right and down from center, so repeated toasts land in slightly
		// different spots.
		Random random = new Random();
		int x = random.nextInt(50);
		int y = random.nextInt(50);
		if (toast1 == null) {
			toast1 = Toast.makeText(CSApplication.getContext(), gradToast, Toast.LENGTH_SHORT);
		}
		// Set on every call because showToastW moves the same toast to a 0, 0 offset.
		toast1.setGravity(Gravity.CENTER, x, y);
		TextView tView = new TextView(CSApplication.getContext());
		tView.setGravity(Gravity.CENTER);
		tView.setTextSize(20);
		// 15 dp in pixels; at density 2.0 this is 30 px on each side.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				CSApplication.getContext().getResources().getDisplayMetrics());
		tView.setPadding(padding, padding, padding, padding);
		tView.setText(gradToast);
		tView.setTextColor(0xFFffffff);
		tView.setBackgroundColor(0xFF666666);
		toast1.setView(tView);
		toast1.show();
	}

	/**
	 * toast正常显示
	 * 
	 * @param toastNomar
	 */
	public static void showToastN(String toastNomar) {
		if (toast2 == null) {
			toast2 = Toast.makeText(CSApplication.getContext(), toastNomar, Toast.LENGTH_SHORT);
		}
		toast2.setText(toastNomar);
		toast2.show();
	}

	/**
	 * 自定义toast显示(中间显示)
	 * 
	 * @param toastCenter
	 */
	public static void showToastW(String toastCenter) {
		if (toast1 == null) {
			toast1 = Toast.makeText(CSApplication.getContext(), toastCenter, Toast.LENGTH_SHORT);
		}
		toast1.setGravity(Gravity.CENTER, 0, 0);
		TextView tView = new TextView(CSApplication.getContext());
		tView.setGravity(Gravity.CENTER);
		tView.setTextSize(20);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				CSApplication.getContext().getResources().getDisplayMetrics());
		tView.setPadding(padding, padding, padding, padding);
		tView.setText(toastCenter);
		// Long text is cut to two lines ending with an ellipsis.
		tView.setMaxLines(2);
		tView.setEllipsize(TruncateAt.END);
		tView.setTextColor(0xFF333333);
		tView.setBackgroundColor(0xFFFFFFFF);
		toast1.setView(tView);
		toast1.show();
	}
}
