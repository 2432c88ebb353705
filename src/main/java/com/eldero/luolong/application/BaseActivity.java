package com.eldero.luolong.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.activities.SizeActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The screens' base: the status-bar spacer, and one dialog slot that showLoading, showYesNo,
 * showTextCenter and showEvery share, so each replaces the one before and closeDialog closes
 * whichever shows.
 */
public class BaseActivity extends FragmentActivity {
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applySettings(getApplicationContext());
		applySettings(this);
		super.onCreate(savedInstanceState);
	}

	/** The language (KeyBean.language: 0 Chinese, 1 English) and the text size (KeyBean.size) that NormalActivity and SizeActivity keep. */
	public static void applySettings(Context context) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(SharedpUtil.getInt(KeyBean.language, 0) == 1 ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE);
		config.fontScale = (float) SizeActivity.ss[SharedpUtil.getInt(KeyBean.size, 1)];
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/** Lays the content under a translucent status bar, with view as the bar's spacer. */
	public void setStatuTop(View view) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		view.getLayoutParams().height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	/** Dark status-bar icons when dark is true, light ones otherwise. */
	public void setStatuDark(Activity activity, boolean dark) {
		View decor = activity.getWindow().getDecorView();
		int flags = decor.getSystemUiVisibility();
		decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	public void showLoading() {
		show(new ProgressBar(this), Gravity.CENTER, false);
	}

	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	/** A chat SDK call that blocks. */
	public interface ChatCall {
		void run() throws HyphenateException;
	}

	/** Runs call off the main thread behind the loading dialog; then its error is toasted, or done (if any) runs. */
	public void offMain(final ChatCall call, final Runnable done) {
		showLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				try {
					call.run();
				} catch (HyphenateException e) {
					error = e.getMessage();
				}
				final String failed = error;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeDialog();
						if (failed != null) {
							ToastUtil.showToastN(failed);
						} else if (done != null) {
							done.run();
						}
					}
				});
			}
		}).start();
	}

	/** info with yes and cancel; cancel closes, onYes decides for itself. */
	public void showYesNo(String info, View.OnClickListener onYes) {
		View view = View.inflate(this, R.layout.view_logout, null);
		((TextView) view.findViewById(R.id.logout_des)).setText(info);
		TextView yes = (TextView) view.findViewById(R.id.logout_yes);
		yes.setText(CsUtil.getString(R.string.yes));
		yes.setOnClickListener(onYes);
		TextView no = (TextView) view.findViewById(R.id.logout_no);
		no.setText(CsUtil.getString(R.string.cancel));
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		show(view, Gravity.CENTER, true);
	}

	/** info with yes and cancel, each closing the dialog before its listener runs. */
	public void showYesNo(String info, final View.OnClickListener onYes, final View.OnClickListener onNo) {
		showYesNo(info, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				onYes.onClick(v);
			}
		});
		dialog.findViewById(R.id.logout_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				onNo.onClick(v);
			}
		});
	}

	/** info with one button. */
	public void showTextCenter(String info, String button, View.OnClickListener listener) {
		View view = View.inflate(this, R.layout.view_logout, null);
		((TextView) view.findViewById(R.id.logout_des)).setText(info);
		TextView yes = (TextView) view.findViewById(R.id.logout_yes);
		yes.setText(button);
		yes.setOnClickListener(listener);
		view.findViewById(R.id.logout_no).setVisibility(View.GONE);
		show(view, Gravity.CENTER, true);
	}

	/** items as a list in the middle of the screen; listener gets the tapped position and closes the dialog itself. */
	public void showTextCenter(ArrayList<String> items, AdapterView.OnItemClickListener listener) {
		ListView list = new ListView(this);
		list.setBackgroundColor(CsUtil.getColor(R.color.main_white));
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_list_text, R.id.item_text, items));
		list.setOnItemClickListener(listener);
		show(list, Gravity.CENTER, true);
	}

	/** content at the bottom of the screen. */
	public void showEvery(View content) {
		show(content, Gravity.BOTTOM, true);
	}

	/** Tells that a part is still being built. */
	public void showKfzing() {
		showTextCenter(CsUtil.getString(R.string.kfzing), CsUtil.getString(R.string.yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
	}

	public void back(View view) {
		finish();
	}

	private void show(View content, int gravity, boolean cancelable) {
		closeDialog();
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialog.setCancelable(cancelable);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		if (gravity == Gravity.BOTTOM) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
	}
}
