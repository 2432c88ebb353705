package com.eldero.luolong.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.luolong.application.CSApplication;

import java.io.File;

/**
 * Resource look-ups, the log and the main thread, for code that holds no Context.
 */
public class CsUtil {
	private static final String TAG = "luolong";
	private static final int MORE_LINES = 6;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static String getString(int id) {
		return CSApplication.getContext().getString(id);
	}

	public static int getColor(int id) {
		return CSApplication.getContext().getResources().getColor(id);
	}

	/** The dimension in px. */
	public static float getDimension(int id) {
		return CSApplication.getContext().getResources().getDimension(id);
	}

	public static int dp2px(float dp) {
		return (int) (dp * CSApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/** px in sp, at the current font scale. */
	public static float px2sp(float px) {
		return px / CSApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void runOnUIThread(Runnable runnable) {
		handler.post(runnable);
	}

	/** Loads url into view, showing placeholder until it arrives or when it fails. */
	public static void setGlide(String url, int placeholder, ImageView view) {
		Glide.with(view.getContext()).load(url).placeholder(placeholder).error(placeholder).into(view);
	}

	public static void setGlide(File file, int placeholder, ImageView view) {
		Glide.with(view.getContext()).load(file).placeholder(placeholder).error(placeholder).into(view);
	}

	/** A long text first shown folded to MORE_LINES lines. */
	public static void showMoreText(Activity activity, TextView view, String text, boolean open) {
		setMoreText(activity, view, text, open);
	}

	/** The text folded to MORE_LINES lines, or whole when open. */
	public static void setMoreText(Activity activity, TextView view, String text, boolean open) {
		view.setText(text);
		view.setMaxLines(open ? Integer.MAX_VALUE : MORE_LINES);
	}

	/** Takes view out of its parent, so that it can be shown again elsewhere. */
	public static void removeMySelf(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public static void setGlide(int res, int placeholder, ImageView view) {
		Glide.with(view.getContext()).load(res).placeholder(placeholder).error(placeholder).into(view);
	}
}
