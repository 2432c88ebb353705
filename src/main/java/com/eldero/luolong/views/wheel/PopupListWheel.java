/*
 * Shows a pop-up with a single wheel for picking one entry from a caller-supplied list of strings.
 * The constructor keeps the list, preselects its first entry, inflates a layout whose second and
 * third wheels are hidden, and binds the first wheel to a text adapter. Wheel changes store the
 * picked label, which getDate returns. The cancel and confirm buttons call the listener only if
 * one is set.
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

/**
 * 弹出栏，选择列表项
 */

public class PopupListWheel extends FrameLayout implements View.OnClickListener,
		OnWheelChangedListener, OnWheelScrollListener {
	/**
	 * Button callback with no value; the receiver reads the choice through getDate.
	 */
	public interface OnAddressDoneListener {
		public void onCancing();

		public void onDoing();
	}

	private View wheelPopup;
	private WheelView list1;
	private CalendarTextAdapter adapter;
	private OnAddressDoneListener listener;

	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * Starts as the first entry, or stays null until a wheel change when the list is empty.
	 */
	private String text;
	private int maxSize = (int) CsUtil.getDimension(R.dimen.maxSize);
	private int minSize = (int) CsUtil.getDimension(R.dimen.minSize);

	public PopupListWheel(Context context, ArrayList<String> items) {
		super(context, null, 0);
		// The list is kept by reference and shared with the adapter, not copied.
		this.items = items;
		if (items.size() > 0) {
			text = items.get(0);
		}
		initView(context);
		initShow();
		addView(wheelPopup);
	}

	public String getDate() {
		return text;
	}

	private void initView(Context context) {
		wheelPopup = View.inflate(context, R.layout.popup_list, null);
		TextView list_no = (TextView) wheelPopup
				.findViewById(R.id.list_no);
		TextView list_yes = (TextView) wheelPopup.findViewById(R.id.list_yes);
		TextView list_text = (TextView) wheelPopup
				.findViewById(R.id.list_text);
		list_no.setOnClickListener(this);
		list_yes.setOnClickListener(this);
		list1 = (WheelView) wheelPopup.findViewById(R.id.list1);
		adapter = new CalendarTextAdapter(getContext(), items, maxSize, minSize);

		// The layout holds three wheels; only list1 is used, so the other two are removed from
		// layout with GONE.
		WheelView list2 = (WheelView) wheelPopup.findViewById(R.id.list2);
		WheelView list3 = (WheelView) wheelPopup.findViewById(R.id.list3);
		list2.setVisibility(View.GONE);
		list3.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_no:
			onCancel();
			break;

		case R.id.list_yes:
			onDone();
			break;
		}
	}

	private void onCancel() {
		if (listener != null) {
			listener.onCancing();
		}
	}

	private void onDone() {
		if (listener != null) {
			listener.onDoing();
		}
	}

	public void setOnAddressDoneListener(OnAddressDoneListener listener) {
		this.listener = listener;
	}

	private void initShow() {
		initAdapter(list1, adapter, 0);
	}

	private void initAdapter(WheelView wheel,
			CalendarTextAdapter cta, int position) {
		wheel.setWheelBackground(R.color.main_white);
		wheel.setViewAdapter(cta);
		wheel.addChangingListener(this);
		wheel.addScrollingListener(this);
		wheel.setCurrentItem(position);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Does not check which wheel fired, since only list1 has this view as a listener; it
		// stores the label at the current position.
		CharSequence currentText = adapter.getItemText(wheel.getCurrentItem());
		setTextviewSize(currentText, adapter);
		text = (String) currentText;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel == list1) {
			String currentText = (String) adapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, adapter);
		}
	}

	/**
	 * The row whose text equals the selection gets maxSize and every other row minSize, all with
	 * the same dark color.
	 */
	public void setTextviewSize(CharSequence selectedText,
			CalendarTextAdapter adapter) {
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
}
