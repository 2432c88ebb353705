/*
 * Shows a pop-up panel with four wheels for picking a time range: start hour, start minute, end
 * hour and end minute. The constructor fills the hour and minute label lists, inflates the layout,
 * builds one text adapter per wheel and registers this view as change and scroll listener on each
 * wheel. Wheel changes write the picked labels into four string fields, which getDate joins and
 * getState compares. setData goes the other way, parsing a range string into those fields and
 * moving the wheels. Button taps are forwarded to the OnHmListener, which must be set before any
 * tap.
 */
package com.eldero.luolong.views.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.views.wheel.adapter.AbstractWheelTextAdapter;
import com.eldero.luolong.views.wheel.adapter.CalendarTextAdapter;

import java.util.ArrayList;

/**
 * 弹出栏，选择时间段
 */

public class PopupHourMint extends FrameLayout implements View.OnClickListener,
		OnWheelChangedListener, OnWheelScrollListener {
	/**
	 * Callback for the cancel and confirm buttons; it carries no value, so the receiver reads the
	 * choice back through getDate or getState.
	 */
	public interface OnHmListener {
		public void onCancing();

		public void onDoing();
	}

	private View datePopup;
	private WheelView hm_sh;
	private WheelView hm_sm;
	private WheelView hm_eh;
	private WheelView hm_em;
	private CalendarTextAdapter shAdapter;
	private CalendarTextAdapter smAdapter;
	private CalendarTextAdapter ehAdapter;
	private CalendarTextAdapter emAdapter;

	private TextView hm_no;
	private TextView hm_text;
	private TextView hm_yes;
	private OnHmListener listener;

	/**
	 * Hold the currently picked labels; they start as "0" rather than a two-digit label, so
	 * getDate before any change or setData returns "0:0-0:0".
	 */
	private String startHour = "0";
	private String startMinute = "0";
	private String endHour = "0";
	private String endMinute = "0";
	/**
	 * Labels "00" to "23" and "00" to "59"; the start and end wheels of each kind share one list,
	 * and each label's index equals its numeric value.
	 */
	private ArrayList<String> hours = new ArrayList<String>();
	private ArrayList<String> minutes = new ArrayList<String>();
	private int maxSize = (int) CsUtil.getDimension(R.dimen.maxSize);
	private int minSize = (int) CsUtil.getDimension(R.dimen.minSize);

	/**
	 * Order matters: the lists must be filled before initView hands them to the adapters, and
	 * initShow needs the wheels and adapters that initView looks up.
	 */
	public PopupHourMint(Context context) {
		super(context, null, 0);
		initData();
		initView(context);
		initShow();
		addView(datePopup);
	}

	public void setNo(String text) {
		hm_no.setText(text);
	}

	public void setText(String text) {
		hm_text.setText(text);
	}

	public void setYes(String text) {
		hm_yes.setText(text);
	}

	/**
	 * Formats as start-end, e.g. "08:30-17:45", the same shape setData parses.
	 */
	public String getDate() {
		return startHour + ":" + startMinute + "-" + endHour + ":" + endMinute;
	}

	/**
	 * True only when the start is strictly earlier than the end: 08:30-09:00 and 08:30-08:45 give
	 * true, while 09:00-08:00 and equal times such as 08:30-08:30 give false.
	 */
	public boolean getState() {
		boolean flag = true;
		int sh = Integer.parseInt(startHour);
		int eh = Integer.parseInt(endHour);
		if (sh < eh) {

		} else {
			flag = false;
			int sm = Integer.parseInt(startMinute);
			int em = Integer.parseInt(endMinute);
			// minutes only decide when the hours are equal
			if (sh == eh && sm < em) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Splits on "-" into start and end, and each half on ":" into hour and minute, so
	 * "08:30-17:45" sets "08", "30", "17" and "45". Empty or missing parts keep the previous
	 * values, and any part after the first is written to the end fields.
	 */
	public void setData(String originText) {
		if (!TextUtils.isEmpty(originText)) {
			String[] text = originText.split("-");
			for (int i = 0; i < text.length; i++) {
				if (!TextUtils.isEmpty(text[i])) {
					String[] str = text[i].split(":");
					for (int j = 0; j < str.length; j++) {
						if (i == 0) {
							if (j == 0) {
								startHour = str[j];
							} else {
								startMinute = str[j];
							}
						} else {
							if (j == 0) {
								endHour = str[j];
							} else {
								endMinute = str[j];
							}
						}
					}
				}
			}
		}
		// Parts must be numeric; because each list index equals its value, parseInt("08") gives
		// wheel position 8, the "08" label.
		hm_sh.setCurrentItem(Integer.parseInt(startHour));
		hm_sm.setCurrentItem(Integer.parseInt(startMinute));
		hm_eh.setCurrentItem(Integer.parseInt(endHour));
		hm_em.setCurrentItem(Integer.parseInt(endMinute));
	}

	private void initView(Context context) {
		datePopup = View.inflate(context, R.layout.popup_hourmint, null);
		hm_no = (TextView) datePopup.findViewById(R.id.hm_no);
		hm_text = (TextView) datePopup.findViewById(R.id.hm_text);
		hm_yes = (TextView) datePopup.findViewById(R.id.hm_yes);
		hm_no.setOnClickListener(this);
		hm_yes.setOnClickListener(this);
		hm_sh = (WheelView) datePopup.findViewById(R.id.hm_sh);
		shAdapter = new CalendarTextAdapter(getContext(), hours, maxSize,
				minSize);
		hm_sm = (WheelView) datePopup.findViewById(R.id.hm_sm);
		smAdapter = new CalendarTextAdapter(getContext(), minutes, maxSize,
				minSize);
		hm_eh = (WheelView) datePopup.findViewById(R.id.hm_eh);
		ehAdapter = new CalendarTextAdapter(getContext(), hours, maxSize,
				minSize);
		hm_em = (WheelView) datePopup.findViewById(R.id.hm_em);
		emAdapter = new CalendarTextAdapter(getContext(), minutes, maxSize,
				minSize);
	}

	private void initShow() {
		initAdapter(hm_sh, shAdapter, 0);
		initAdapter(hm_sm, smAdapter, 0);
		initAdapter(hm_eh, ehAdapter, 0);
		initAdapter(hm_em, emAdapter, 0);
	}

	private void initAdapter(WheelView wheel,
			AbstractWheelTextAdapter cta, int position) {
		// Applied identically to all four wheels, each starting at position 0, the "00" label.
		wheel.setWheelBackground(R.color.main_white);
		wheel.setViewAdapter(cta);
		// This view listens to all four wheels, so onChanged and onScrollingFinished tell them
		// apart by identity.
		wheel.addChangingListener(this);
		wheel.addScrollingListener(this);
		wheel.setCurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hm_no:
			onCancel();
			break;

		case R.id.hm_yes:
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

	public void setOnHmListener(OnHmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Reads the label from the adapter at the wheel's current position rather than using
		// newValue, restyles that wheel's rows and stores the label in the matching start or end
		// field.
		if (wheel == hm_sh) {
			CharSequence currentText = shAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, shAdapter);
			startHour = (String) currentText;
		} else if (wheel == hm_sm) {
			CharSequence currentText = smAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, smAdapter);
			startMinute = (String) currentText;
		} else if (wheel == hm_eh) {
			CharSequence currentText = ehAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, ehAdapter);
			endHour = (String) currentText;
		} else if (wheel == hm_em) {
			CharSequence currentText = emAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, emAdapter);
			endMinute = (String) currentText;
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Reapplies the selected-row styling after a scroll settles, without touching the stored
		// fields.
		if (wheel == hm_sh) {
			String currentText = (String) shAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, shAdapter);
		}
		if (wheel == hm_sm) {
			String currentText = (String) smAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, smAdapter);
		}
		if (wheel == hm_eh) {
			String currentText = (String) ehAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, ehAdapter);
		}
		if (wheel == hm_em) {
			String currentText = (String) emAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, emAdapter);
		}
	}

	/**
	 * Walks the row views the adapter exposes and compares each row's text with the selected
	 * label: matching rows get maxSize, all others minSize. Both branches use the same dark color,
	 * so only the size marks the selection.
	 */
	public void setTextviewSize(CharSequence selectedText,
			AbstractWheelTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();

		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (selectedText.equals(currentText)) {
				textvew.setTextSize(maxSize);
				textvew.setTextColor(CsUtil.getColor(R.color.main_dark));
			} else {
				textvew.setTextSize(minSize);
				textvew.setTextColor(CsUtil.getColor(R.color.main_dark));
			}
		}
	}

	private void initData() {
		initHour();
		initMinute();
	}

	/**
	 * Zero-pads single digits so every label has two characters, e.g. 7 becomes "07".
	 */
	private void initHour() {
		hours.clear();
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				hours.add("0" + i);
			} else {
				hours.add("" + i);
			}
		}
	}

	private void initMinute() {
		minutes.clear();
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				minutes.add("0" + i);
			} else {
				minutes.add("" + i);
			}
		}
	}
}
