package com.eldero.luolong.application;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.utils.CsUtil;

/**
 * The screens' base: the status-bar spacer, and one dialog slot that showLoading, showYesNo,
 * showTextCenter and showEvery share, so each replaces the one before and closeDialog closes
 * whichever shows.
 */
public class BaseActivity extends FragmentActivity {
	private Dialog dialog;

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
