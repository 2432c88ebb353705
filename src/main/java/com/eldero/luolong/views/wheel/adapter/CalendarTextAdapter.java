/*
 * Wheel adapter over a list of strings; the current item is drawn larger than the rest, and all
 * items use the main_dark colour.
 */
package com.eldero.luolong.views.wheel.adapter;

import android.content.Context;
import android.widget.TextView;

import com.eldero.luolong.R;

import java.util.ArrayList;

/**
 * 字符串列表的滚轮适配器：当前项用 maxsize，其余用 minsize（与弹出栏的 setTextviewSize 一致）。
 * 列表不复制，调用者改了列表要重新建适配器。
 */
public class CalendarTextAdapter extends AbstractWheelTextAdapter {
	private ArrayList<String> list;
	private int maxsize;
	private int minsize;

	public CalendarTextAdapter(Context context, ArrayList<String> list, int maxsize, int minsize) {
		super(context);
		this.list = list;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		return list.get(index);
	}

	@Override
	protected void configureTextView(TextView view, boolean current) {
		// setTextSize with one argument takes sp, so maxsize 18 and minsize 14 mean 18sp and 14sp.
		view.setTextSize(current ? maxsize : minsize);
		view.setTextColor(context.getResources().getColor(R.color.main_dark));
	}
}
