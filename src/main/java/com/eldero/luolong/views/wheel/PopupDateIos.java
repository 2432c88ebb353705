/*
 * Shows a three-wheel picker for a day, hour and minute whose earliest choice is 30 minutes after
 * construction, and passes Cancel and Done taps to an OnDateIosListener. The constructor fills the
 * day list with 366 labels and fills the hour and minute lists from that earliest moment. It then
 * inflates the layout and binds each wheel to a CalendarTextAdapter over those lists. onChanged
 * keeps year, hour and minute in step with the wheels, and rebuilds the hour and minute lists when
 * the chosen day moves onto or off the first day. onScrollingFinished and setTextviewSize enlarge
 * the selected label, and getDate reads the three fields back as text.
 */
package com.eldero.luolong.views.wheel;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.DateTimeUtil;
import com.eldero.luolong.views.wheel.adapter.AbstractWheelTextAdapter;
import com.eldero.luolong.views.wheel.adapter.CalendarTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PopupDateIos extends FrameLayout implements View.OnClickListener,
		OnWheelChangedListener, OnWheelScrollListener {

	/**
	 * Label of the first selectable day, in the same "yyyy年MM月dd日 E" form as the entries of years;
	 * onChanged compares the chosen label with it to know whether hours and minutes must start at
	 * currentHour and currentMinute.
	 */
	private String currentYear; // 当前时间
	private int currentHour, currentMinute; // 当前时间
	/**
	 * Day label chosen before the latest year-wheel change, so onChanged can tell entering the
	 * first day from leaving it; initYear sets it to currentYear.
	 */
	private String lastYear; // 切换前时间
	private int lastHour, lastMinute; // 切换前时间

	/**
	 * Selected day label plus selected hour and minute values, not wheel indexes; getDate builds
	 * its result from these three.
	 */
	private String year;
	private int hour = 1;
	private int minute = 1;

	private OnDateIosListener listener;
	private WheelView ios_year, ios_hour, ios_minute;// 日期,时,分
	private View datePopup;
	private CalendarTextAdapter yearAdapter, hourAdapter, minuteAdapter;

	private ArrayList<String> years = new ArrayList<String>();
	private ArrayList<String> hours = new ArrayList<String>();
	private ArrayList<String> minutes = new ArrayList<String>();

	/**
	 * Text sizes for the selected label and for the other labels, read before initView because
	 * every adapter is built with them.
	 */
	private int maxSize;
	private int minSize;

	public interface OnDateIosListener {
		public void onDoing();

		public void onCancing();
	}

	/**
	 * Order matters: initYear fills the lists and fields, initView creates the wheels and adapters
	 * over those lists, initShow binds them, and only then is the layout added to this frame.
	 */
	public PopupDateIos(Context context) {
		super(context, null, 0);
		maxSize = (int) CsUtil.getDimension(R.dimen.maxSize);
		minSize = (int) CsUtil.getDimension(R.dimen.minSize);
		initYear();
		initView(context);
		initShow();
		this.addView(datePopup);
	}

	public String getDate() {
		// Parses the chosen day label with the same pattern used to build it and re-formats the
		// result; hour 9 and minute 5 then make the string end in " 09:05".
		long temp = DateTimeUtil.parseToMillis(year, "yyyy年MM月dd日 E");
		String date = DateTimeUtil.parseToString(temp + "", "yyyy.MM.dd");
		date = date + " ";
		if (hour < 10) {
			date += "0";
		}
		date += hour + ":";

		if (minute < 10) {
			date += "0";
		}
		date += minute;

		return date;
	}

	private void initView(Context context) {
		datePopup = View.inflate(context, R.layout.popup_ios, null);
		TextView ios_cancel = (TextView) datePopup.findViewById(R.id.ios_cancel);
		TextView ios_done = (TextView) datePopup.findViewById(R.id.ios_done);
		ios_cancel.setOnClickListener(this);
		ios_done.setOnClickListener(this);

		// 日期
		ios_year = (WheelView) datePopup.findViewById(R.id.ios_year);
		yearAdapter = new CalendarTextAdapter(getContext(), years, maxSize,
				minSize);
		// 时
		ios_hour = (WheelView) datePopup.findViewById(R.id.ios_hour);
		hourAdapter = new CalendarTextAdapter(getContext(), hours, maxSize,
				minSize);
		// 分
		ios_minute = (WheelView) datePopup.findViewById(R.id.ios_minute);
		minuteAdapter = new CalendarTextAdapter(getContext(), minutes, maxSize,
				minSize);
	}

	@Override
	public void onClick(View view) {
		// onCancel and onDone call the listener directly, so setOnDateIosListener has to be called
		// before either button is tapped.
		switch (view.getId()) {
		case R.id.ios_cancel:// 取消
			onCancel();
			break;
		case R.id.ios_done:// 确定
			onDone();
			break;
		}
	}

	private void onCancel() {
		listener.onCancing();
	}

	private void onDone() {
		listener.onDoing();
	}

	public void setOnDateIosListener(OnDateIosListener listener) {
		this.listener = listener;
	}

	private void initShow() {
		initAdapter(ios_year, yearAdapter, 0);
		initAdapter(ios_hour, hourAdapter, 0);
		initAdapter(ios_minute, minuteAdapter, 0);
	}

	/**
	 * Registers this view as both changing and scrolling listener; every wheel starts on item 0,
	 * which is the earliest day, hour or minute.
	 */
	private void initAdapter(WheelView wheel, AbstractWheelTextAdapter cta,
			int index) {
		wheel.setWheelBackground(R.color.main_white);
		wheel.setViewAdapter(cta);
		wheel.addChangingListener(this);
		wheel.addScrollingListener(this);
		wheel.setCurrentItem(index);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The year wheel picks a whole day. Entering the first day narrows hours to
		// currentHour..23 and minutes to currentMinute..59, and leaving it widens them to 00..23
		// and 00..59. Moving between two later days leaves both lists unchanged.
		if (wheel == ios_year) {
			CharSequence currentText = yearAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, yearAdapter);
			year = (String) currentText;
			if (year.equals(currentYear) && !lastYear.equals(currentYear)) {
				initHour(currentHour);
				initMinute(currentMinute);
				hourAdapter = new CalendarTextAdapter(getContext(), hours, maxSize,
						minSize);
				ios_hour.setViewAdapter(hourAdapter);
				// Keeps the chosen hour if it is still reachable: with currentHour 14, hour 16
				// lands on item 2 (16 - 14), while hour 9 is raised to 14 at item 0.
				if(hour < currentHour){
					hour = currentHour;
					ios_hour.setCurrentItem(0);
				} else {
					ios_hour.setCurrentItem(hour - currentHour);
				}
				minuteAdapter = new CalendarTextAdapter(getContext(), minutes, maxSize,
						minSize);
				ios_minute.setViewAdapter(minuteAdapter);
				if(minute < currentMinute){
					minute = currentMinute;
					ios_minute.setCurrentItem(0);
				} else {
					ios_minute.setCurrentItem(minute - currentMinute);
				}
			} else if (!year.equals(currentYear) && lastYear.equals(currentYear)) {
				// With full lists starting at 00, an item's index equals its value, so hour and
				// minute are used directly as indexes.
				initHour(0);
				initMinute(0);
				hourAdapter = new CalendarTextAdapter(getContext(), hours, maxSize,
						minSize);
				ios_hour.setViewAdapter(hourAdapter);
				ios_hour.setCurrentItem(hour);
				minuteAdapter = new CalendarTextAdapter(getContext(), minutes, maxSize,
						minSize);
				ios_minute.setViewAdapter(minuteAdapter);
				ios_minute.setCurrentItem(minute);
			}
			lastYear = year;
		} else if (wheel == ios_hour) {
			CharSequence currentText = hourAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, hourAdapter);
			hour = Integer.parseInt((String) currentText);
			// The minute list starts at currentMinute whenever the hour is currentHour of today, also
			// when a switch back to today snaps the hour onto it. Every other hour change resets
			// minutes to 0 and the wheel to item 0.
			if (year.equals(currentYear) && hour == currentHour) {
				minute = currentMinute;
			} else {
				minute = 0;
			}
			initMinute(minute);
			minuteAdapter = new CalendarTextAdapter(getContext(), minutes, maxSize,
					minSize);
			ios_minute.setViewAdapter(minuteAdapter);
			// Item 0 is the first entry of the rebuilt list, which is exactly the minute value
			// just stored.
			ios_minute.setCurrentItem(0);
			lastHour = hour;
		} else if (wheel == ios_minute) {
			CharSequence currentText = minuteAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, minuteAdapter);
			// Labels are zero-padded numbers, so "07" parses to 7.
			minute = Integer.parseInt((String) currentText);
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	/**
	 * Re-applies the selected-label styling once a fling settles, using the item the wheel rests
	 * on.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel == ios_year) {
			String currentText = (String) yearAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, yearAdapter);
		}
		if (wheel == ios_hour) {
			String currentText = (String) hourAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, hourAdapter);
		}
		if (wheel == ios_minute) {
			String currentText = (String) minuteAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, minuteAdapter);
		}

	}

	/**
	 * 设置字体大小和颜色
	 * 
	 * @param curriteItemText
	 * @param adapter
	 */
	public void setTextviewSize(CharSequence curriteItemText,
			AbstractWheelTextAdapter adapter) {
		// Matches by text rather than by position over the views the adapter currently holds, so
		// every view showing the selected label gets maxSize and the rest get minSize; both
		// branches use the same color.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(maxSize);
				textvew.setTextColor(CsUtil.getColor(R.color.main_dark));
			} else {
				textvew.setTextSize(minSize);
				textvew.setTextColor(CsUtil.getColor(R.color.main_dark));
			}
		}
	}

	/**
	 * 初始化时间
	 */
	private void initYear() {
		// Adds 30 minutes: at 13:45 the first choice is 14:15 (hours 14..23, minutes 15..59), and
		// at 23:40 it becomes 00:10 with currentYear holding the next day's label.
		long time = System.currentTimeMillis() + 30 * 60 * 1000;
		Date d1 = new Date(time);
		Calendar c = Calendar.getInstance();
		c.setTime(d1);
		currentHour = c.get(Calendar.HOUR_OF_DAY);
		currentMinute = c.get(Calendar.MINUTE);

		// Drops the milliseconds part (1234 ms becomes 1000) before the value is passed as a
		// decimal string to be formatted.
		time = time / 1000;
		time = time * 1000;
		currentYear = DateTimeUtil.parseToString(time + "", "yyyy年MM月dd日 E");
		year = currentYear;
		hour = currentHour;
		minute = currentMinute;
		lastYear = year;
		lastHour = currentHour;
		lastMinute = currentMinute;

		initOne(time);
		initHour(hour);
		initMinute(minute);
	}

	private void initOne(long tempTime) {
		// Builds 366 labels, each 86,400,000 ms after the previous one, beginning at the first
		// selectable day.
		for (int i = 0; i < 366; i++) {
			String date = DateTimeUtil.parseToString(tempTime + "",
					"yyyy年MM月dd日 E");
			years.add(date);
			tempTime += 24 * 60 * 60 * 1000L;
		}
	}

	/**
	 * Rebuilds the shared hours list in place from the given hour through 23, zero-padded;
	 * initHour(14) gives 10 entries, 14 to 23. onChanged builds a new adapter over the list after
	 * each rebuild.
	 */
	private void initHour(int hour) {
		hours.clear();
		for (int i = hour; i < 24; i++) {
			if(i < 10){
				hours.add("0" + i);
			} else {
				hours.add(i + "");
			}
		}
	}

	/**
	 * Same as initHour for minutes; initMinute(15) yields 45 entries, 15 to 59.
	 */
	private void initMinute(int minute) {
		minutes.clear();
		for (int i = minute; i < 60; i++) {
			if(i < 10){
				minutes.add("0" + i);
			} else {
				minutes.add(i + "");
			}
		}
	}

}
