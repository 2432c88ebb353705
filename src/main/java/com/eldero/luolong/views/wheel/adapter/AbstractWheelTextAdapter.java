/*
 * Base for wheel adapters that draw each item as a single-line, centred TextView. Subclasses give
 * the count, the text and the styling, and getItem rebinds the view WheelView passes back, so each
 * position keeps one TextView.
 */
package com.eldero.luolong.views.wheel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.eldero.luolong.views.wheel.WheelView;

import java.util.ArrayList;

/**
 * 滚轮文字适配器：每个显示位置一个 TextView，由 WheelView 反复复用。
 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;
	/** 本适配器建过的所有项 TextView，供弹出栏按文字调整字号 */
	private ArrayList<View> testViews = new ArrayList<View>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	/**
	 * 设置某一项的字号、颜色；current 表示它是滚轮的当前项。
	 */
	protected abstract void configureTextView(TextView view, boolean current);

	/**
	 * 返回第 index 项的 View。convertView 是这个位置上次用的 View，没有时为 null；
	 * index 超出范围时为空项。
	 */
	public View getItem(int index, View convertView, WheelView wheel) {
		// convertView is cast without a check, so it must be a TextView made by getItem.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setSingleLine();
			view.setEllipsize(TextUtils.TruncateAt.END);
			testViews.add(view);
		}
		if (index >= 0 && index < getItemsCount()) {
			view.setText(getItemText(index));
		} else {
			// Empty slots get empty text but are still styled below.
			view.setText("");
		}
		// Styling runs on every rebind, because the same view moves between the current and
		// non-current states.
		configureTextView(view, index == wheel.getCurrentItem());
		return view;
	}

	public ArrayList<View> getTestViews() {
		return testViews;
	}
}
