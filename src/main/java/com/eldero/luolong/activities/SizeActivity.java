/*
 * Lets the user pick one of six text-size levels on a seek bar, previews the pick on the title and
 * sample texts, and stores it only when confirmed. onCreate loads the stored level into both index
 * and oldIndex. Each released drag snaps the bar and calls showIndicator, which rescales the
 * previews relative to oldIndex and shows the confirm button only while the pick differs. Confirm
 * writes index and returns result 2222; the back control leaves without writing.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 字体大小调整
 * 
 */

public class SizeActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_rightt)
	TextView titlebar_rightt;
	@ViewInject(R.id.titlebar_right)
	LinearLayout titlebar_right;
	@ViewInject(R.id.size_progress)
	SeekBar size_progress;
	@ViewInject(R.id.size_text1)
	TextView size_text1;
	@ViewInject(R.id.size_text2)
	TextView size_text2;
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;

	/**
	 * Scale factor for each level 0 to 5, with level 1 at 1.0. Level n sits at progress n*20, so
	 * the six entries must stay in step with the six snap points in onStopTrackingTouch.
	 */
	public static double ss[] = new double[] { 0.8, 1, 1.15, 1.3,
			1.45, 1.6 };
	private int index = 1;
	/**
	 * Level in force when the screen opened; showIndicator divides by its factor so the preview
	 * shows the change relative to it.
	 */
	private int oldIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_size);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this, false);
		index = SharedpUtil.getInt(KeyBean.size, 1);
		oldIndex = index;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.set)
				+ CsUtil.getString(R.string.normal_size));
		titlebar_rightt.setText(CsUtil.getString(R.string.yes));
		titlebar_rightt.setVisibility(View.VISIBLE);

		// Hidden at start because no different level has been picked yet.
		titlebar_right.setVisibility(View.GONE);
		titlebar_left.setOnClickListener(this);
		titlebar_right.setOnClickListener(this);
		// Maps the level to its snap point, e.g. level 3 to 60; the snap thresholds below assume a
		// 0 to 100 range.
		size_progress.setProgress(index * 20);
		size_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Snaps to the nearest multiple of 20, with cut points halfway between: 47 is
				// under 50, so the bar moves to 40 and level 2 is shown.
				int percent = seekBar.getProgress();
				if (percent < 10) {
					seekBar.setProgress(0);
					showIndicator(0);
				} else if (percent < 30) {
					seekBar.setProgress(20);
					showIndicator(1);
				} else if (percent < 50) {
					seekBar.setProgress(40);
					showIndicator(2);
				} else if (percent < 70) {
					seekBar.setProgress(60);
					showIndicator(3);
				} else if (percent < 90) {
					seekBar.setProgress(80);
					showIndicator(4);
				} else {
					seekBar.setProgress(100);
					showIndicator(5);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	/**
	 * 显示当前字体对应的指示器
	 */
	private void showIndicator(int index) {
		double titlesizet = CsUtil.getDimension(R.dimen.item_bigsize);
		double titlesizer = CsUtil.getDimension(R.dimen.item_titlesize);
		double itemsize = CsUtil.getDimension(R.dimen.item_normalsize);

		// Each size becomes dimension * ss[index] / ss[oldIndex]; with oldIndex 1 and index 3 that
		// is 1.3 times the dimension, and picking oldIndex again gives a factor of exactly 1.
		titlesizet = ss[index] * titlesizet / ss[oldIndex];
		titlesizer = ss[index] * titlesizer / ss[oldIndex];
		itemsize = ss[index] * itemsize / ss[oldIndex];
		titlebar_text.setTextSize(CsUtil.px2sp((float) titlesizet));
		titlebar_rightt.setTextSize(CsUtil.px2sp((float) titlesizer));
		size_text1.setTextSize(CsUtil.px2sp((float) itemsize));
		size_text2.setTextSize(CsUtil.px2sp((float) itemsize));
		// The parameter shadows the field, so the picked level is copied here for the confirm
		// click.
		this.index = index;
		if (oldIndex != this.index) {
			titlebar_right.setVisibility(View.VISIBLE);
		} else {
			titlebar_right.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_right:
			// Only this path stores the level; result code 2222 goes back to the caller.
			SharedpUtil.putInt(KeyBean.size, index);
			setResult(2222);
			finish();
			break;

		default:
			break;
		}
	}
}
