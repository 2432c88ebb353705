/*
 * Shows a year/month/day wheel picker limited to a window of up to seven days starting tomorrow,
 * counted from 30 minutes after construction, and passes Cancel and Done taps to an
 * OnDateDoneListener. initYear fixes the first day and fills the years, mouths and days lists.
 * initDays trims the days and, when the starting month runs out before the window does, appends
 * the next month, plus the next year for December. onChanged rebuilds the month and day lists and
 * their adapters as the year or month wheel moves, sharing the max counter of days left in the
 * window. getDate formats the selected fields as yyyy-MM-dd.
 */
package com.eldero.luolong.views.wheel;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.views.wheel.adapter.CalendarTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PopupDateWheel2 extends FrameLayout implements View.OnClickListener,
		OnWheelChangedListener, OnWheelScrollListener {

	/**
	 * First selectable date (tomorrow), kept so the wheels can be reset to it.
	 */
	private int currentYear, currentMouth, currentDay; // 当前时间
	/**
	 * Year and month chosen before the latest change; onChanged compares them with the current
	 * values to detect a return to the starting year or month.
	 */
	private int lastYear, lastMouth; // 切换前时间

	private int year;
	private int mouth = 1;
	private int day = 1;

	private OnDateDoneListener listener;
	private WheelView date_year, date_mouth, date_day;// 年,月,日
	private View datePopup;
	private CalendarTextAdapter yearAdapter, mouthAdapter, dayAdapter;

	private ArrayList<String> years = new ArrayList<String>();
	private ArrayList<String> mouths = new ArrayList<String>();
	private ArrayList<String> days = new ArrayList<String>();

	/**
	 * Days still to offer: 7 while the starting month is shown, or what remains for the following
	 * month after initDays finds too few days left in the starting month.
	 */
	private int max = 7;

	private int maxSize;
	private int minSize;

	public interface OnDateDoneListener {
		public void onDoing();

		public void onCancing();
	}

	/**
	 * Order matters: initYear fills the lists, initView builds adapters over them, initShow binds
	 * them to the wheels, then the layout is attached.
	 */
	public PopupDateWheel2(Context context) {
		super(context, null, 0);
		maxSize = (int) CsUtil.getDimension(R.dimen.maxSize);
		minSize = (int) CsUtil.getDimension(R.dimen.minSize);
		initYear();
		initView(context);
		initShow();
		this.addView(datePopup);
	}

	public String getDate() {
		// Zero-pads month and day, so month 3 and day 7 give a string ending in "-03-07".
		String date = year + "-";
		if (mouth < 10) {
			date += "0";
		}
		date += mouth + "-";
		if (day < 10) {
			date += "0";
		}
		date += day;
		return date;
	}

	private void initView(Context context) {
		datePopup = View.inflate(context, R.layout.popup_date, null);
		TextView date_cancel = (TextView) datePopup
				.findViewById(R.id.date_cancel);
		TextView date_done = (TextView) datePopup.findViewById(R.id.date_done);
		date_cancel.setOnClickListener(this);
		date_done.setOnClickListener(this);

		// 年
		date_year = (WheelView) datePopup.findViewById(R.id.date_year);
		yearAdapter = new CalendarTextAdapter(getContext(), years, maxSize,
				minSize);
		// 月
		date_mouth = (WheelView) datePopup.findViewById(R.id.date_mouth);
		mouthAdapter = new CalendarTextAdapter(getContext(), mouths, maxSize,
				minSize);
		// 日
		date_day = (WheelView) datePopup.findViewById(R.id.date_day);
		dayAdapter = new CalendarTextAdapter(getContext(), days, maxSize,
				minSize);
	}

	/**
	 * onCancel and onDone call the listener directly, so setOnDateDoneListener has to be called
	 * before either button is tapped.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.date_cancel:// 取消
			onCancel();
			break;
		case R.id.date_done:// 确定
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

	public void setOnDateDoneListener(OnDateDoneListener listener) {
		this.listener = listener;
	}

	private void initShow() {
		initAdapter(date_year, yearAdapter, 0);
		initAdapter(date_mouth, mouthAdapter, 0);
		initAdapter(date_day, dayAdapter, 0);
	}

	private void initAdapter(WheelView wheel, CalendarTextAdapter cta,
			int index) {
		wheel.setWheelBackground(R.color.main_white);
		wheel.setViewAdapter(cta);
		wheel.addChangingListener(this);
		wheel.addScrollingListener(this);
		wheel.setCurrentItem(index);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == date_year) {
			CharSequence currentText = yearAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, yearAdapter);
			year = Integer.parseInt((String) currentText);
			// Leaving the starting year shows month 01 from day 1, trimmed to the current max.
			// Returning resets max to 7 and rebuilds from the starting month and day, which may
			// append the following month again.
			if (lastYear == currentYear && year != currentYear) {
				mouth = 1;
				day = 1;
				initMouths(mouth);
				initDays(mouth, day);
				mouthAdapter = new CalendarTextAdapter(getContext(), mouths,
						maxSize, minSize);
				date_mouth.setViewAdapter(mouthAdapter);
				date_mouth.setCurrentItem(0);
				dayAdapter = new CalendarTextAdapter(getContext(), days,
						maxSize, minSize);
				date_day.setViewAdapter(dayAdapter);
				date_day.setCurrentItem(0);
			} else if (year == currentYear && lastYear != currentYear) {
				mouth = currentMouth;
				day = currentDay;
				max = 7;
				initMouths(mouth);
				initDays(mouth, day);
				mouthAdapter = new CalendarTextAdapter(getContext(), mouths,
						maxSize, minSize);
				date_mouth.setViewAdapter(mouthAdapter);
				date_mouth.setCurrentItem(0);
				dayAdapter = new CalendarTextAdapter(getContext(), days,
						maxSize, minSize);
				date_day.setViewAdapter(dayAdapter);
				date_day.setCurrentItem(0);
			}
			lastYear = year;
		} else if (wheel == date_mouth) {
			CharSequence currentText = mouthAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, mouthAdapter);
			mouth = Integer.parseInt((String) currentText);
			// A month before the starting one is the January after December, in the next year.
			year = mouth < currentMouth ? currentYear + 1 : currentYear;
			// Returning to the starting month restores its first day and the full window of 7; any
			// other month begins at day 1 and is cut to what max has left.
			if (year == currentYear && mouth == currentMouth && lastMouth != currentMouth) {
				day = currentDay;
				max = 7;
			} else {
				day = 1;
			}
			initDays(mouth, day);
			dayAdapter = new CalendarTextAdapter(getContext(), days, maxSize,
					minSize);
			date_day.setViewAdapter(dayAdapter);
			// Item 0 is the first day of the rebuilt list, which matches the day value just
			// stored.
			date_day.setCurrentItem(0);
			lastMouth = mouth;
		} else if (wheel == date_day) {
			CharSequence currentText = dayAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, dayAdapter);
			day = Integer.parseInt((String) currentText);
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel == date_year) {
			String currentText = (String) yearAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, yearAdapter);
		}
		if (wheel == date_mouth) {
			String currentText = (String) mouthAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, mouthAdapter);
		}
		if (wheel == date_day) {
			String currentText = (String) dayAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, dayAdapter);
		}

	}

	/**
	 * 设置字体大小和颜色
	 * 
	 * @param curriteItemText
	 * @param adapter
	 */
	public void setTextviewSize(CharSequence curriteItemText,
			CalendarTextAdapter adapter) {
		// Compares by text, not by position, so every view showing the selected label gets maxSize
		// and all others get minSize.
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
	 * 初始化年
	 */
	private void initYear() {
		// The 30-minute shift can push a late-evening time into the next day before the extra day
		// is added.
		long time = System.currentTimeMillis() + 30 * 60 * 1000;
		Date d1 = new Date(time);
		Calendar c = Calendar.getInstance();
		c.setTime(d1);
		// Moving to the next day means the earliest selectable day is tomorrow; the calendar rolls
		// over to the next month or year on a month's last day.
		c.add(Calendar.DAY_OF_MONTH, 1);
		year = c.get(Calendar.YEAR);
		mouth = (c.get(Calendar.MONTH) + 1);
		day = c.get(Calendar.DAY_OF_MONTH);
		years.add(year + "");
		currentYear = year;
		lastYear = year;
		// When the first day falls in December, the January after it belongs to the next year, so
		// that year is listed too.
		if (mouth == 12) {
			years.add((year + 1) + "");
		}
		currentMouth = mouth;
		lastMouth = mouth;
		currentDay = day;

		initMouths(mouth);
		initDays(mouth, day);
	}

	/**
	 * Leaves mouths holding only the given month, zero-padded; initDays may append the next month
	 * afterwards.
	 */
	private void initMouths(int temp) {
		mouths.clear();
		if (temp < 10) {
			if (!mouths.contains("0" + temp)) {
				mouths.add("0" + temp);
			}
		} else {
			if (!mouths.contains("" + temp)) {
				mouths.add("" + temp);
			}
		}
	}

	private void initDays(int mouth, int day) {
		days.clear();
		// Month length is 31 by default and 30 for April, June, September and November. For
		// February it is 29 when the year field (not a parameter) is divisible by 4, otherwise 28.
		int temp = 31;
		if (mouth == 2) {
			if (year % 4 == 0) {
				if (temp > 28) {
					temp = 29;
				}
			} else {
				temp = 28;
			}
		} else if (mouth == 4 || mouth == 6 || mouth == 9 || mouth == 11) {
			if (temp > 30) {
				temp = 30;
			}
		}

		for (int i = day; i < (temp + 1); i++) {
			if (i < 10) {
				days.add("0" + i);
			} else {
				days.add("" + i);
			}
		}

		// Example: starting on day 28 of a 30-day month gives 28, 29, 30, which is fewer than 7,
		// so max becomes 4 and the next month is offered. Choosing that month runs initDays with
		// day 1, and its list is cut to 01..04, seven days in all.
		if (days.size() < max) {
			max = max - days.size();
			// The next month comes from currentMouth, not from the argument; 12 wraps to 01 and
			// also lists the following year, and the contains checks stop repeated calls from
			// adding an entry twice.
			if (currentMouth == 12) {
				if (!mouths.contains("01")) {
					mouths.add("01");
				}
				if (!years.contains(currentYear + 1 + "")) {
					years.add(currentYear + 1 + "");
				}
			} else {
				// Months up to 8 give 02..09 with a leading zero; 9 to 11 give 10..12 without one.
				if (currentMouth < 9) {
					if (!mouths.contains("0" + (currentMouth + 1))) {
						mouths.add("0" + (currentMouth + 1));
					}
				} else {
					if (!mouths.contains((currentMouth + 1) + "")) {
						mouths.add((currentMouth + 1) + "");
					}
				}
			}
		} else {
			// Enough days remain, so only the first max are kept; with max 7 and day 3 the list
			// becomes 03..09.
			ArrayList<String> days2 = new ArrayList<String>();
			days2.addAll(days);
			days.clear();
			for (int j = 0; j < max; j++) {
				days.add(days2.get(j));
			}
		}
	}
}
