/*
 * Shows a picker with two linked wheels: the first lists the key of each AddData entry parsed from
 * JSON in shared preferences, and the second lists the strings of the selected entry. The
 * constructor parses the data, builds the views and adapters over the lists, then attaches
 * adapters and listeners. Changing the first wheel refills shiList and resets the second wheel to
 * its first item, while each change also updates sheng or shi. The two buttons only notify
 * OnAddressDoneListener, and the caller reads the choice through getDate.
 */
package com.eldero.luolong.views.wheel;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.beans.AddData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.views.wheel.adapter.CalendarTextAdapter;

import java.util.ArrayList;

public class PopupAddressWheel extends FrameLayout implements View.OnClickListener, OnWheelChangedListener,
        OnWheelScrollListener {
    private View addressPopup;
    private WheelView address_sheng;
    private WheelView address_shi;
    private String shi;
    private String sheng;
    private ArrayList<String> shengList = new ArrayList<>();
    private ArrayList<AddData.AddBean> shengs = new ArrayList<>();
    private CalendarTextAdapter shengAdapter;
    private CalendarTextAdapter shiAdapter;
    private ArrayList<String> shiList = new ArrayList<>();
    /**
     * Text sizes for the selected item and for all other items, read from dimension resources.
     */
    private int maxSize = (int) CsUtil.getDimension(R.dimen.maxSize);
    private int minSize = (int) CsUtil.getDimension(R.dimen.minSize);
    private OnAddressDoneListener listener;

    public PopupAddressWheel(Context context) {
        super(context, null, 0);
        // initJsonData must run first because initView builds the adapters over shengList and
        // shiList, and initShow needs the wheels that initView finds.
        initJsonData();
        initView(context);
        initShow();
        addView(addressPopup);
    }

    public String getDate() {
        // Joins both choices with a dash; with no data both are empty and the result is "-".
        String date = sheng + "-" + shi;
        return date;
    }

    private void initView(Context context) {
        addressPopup = View.inflate(context, R.layout.popup_list, null);
        TextView address_cancel = addressPopup.findViewById(R.id.list_no);
        TextView address_done = addressPopup.findViewById(R.id.list_yes);
        TextView select_tv = addressPopup.findViewById(R.id.list_text);
        address_cancel.setOnClickListener(this);
        address_done.setOnClickListener(this);
        address_sheng = (WheelView) addressPopup.findViewById(R.id.list1);
        shengAdapter = new CalendarTextAdapter(getContext(), shengList, maxSize, minSize);
        address_shi = (WheelView) addressPopup.findViewById(R.id.list2);
        shiAdapter = new CalendarTextAdapter(getContext(), shiList, maxSize, minSize);
        WheelView list3 = addressPopup.findViewById(R.id.list3);
        // The layout's third wheel is hidden because only two levels are shown.
        list3.setVisibility(GONE);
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

    public interface OnAddressDoneListener {
        void onDoing();

        void onCancing();
    }

    public void setOnAddressDoneListener(OnAddressDoneListener listener) {
        this.listener = listener;
    }

    private void initShow() {
        initAdapter(address_shi, shiAdapter, 0);
        initAdapter(address_sheng, shengAdapter, 0);
    }

    /**
     * Registers this view as change and scroll listener, so onChanged and onScrollingFinished
     * receive events from both wheels.
     */
    private void initAdapter(WheelView wheel, CalendarTextAdapter cta, int index) {
        wheel.setWheelBackground(R.color.main_white);
        wheel.setViewAdapter(cta);
        wheel.addChangingListener(this);
        wheel.addScrollingListener(this);
        wheel.setCurrentItem(index);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The first wheel drives the second: initShi refills shiList in place, a new adapter is
        // built over it, and the second wheel goes back to index 0.
        if (wheel == address_sheng) {
            CharSequence currentText = shengAdapter.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, shengAdapter);
            sheng = (String) currentText;
            initShi(sheng);
            shiAdapter = new CalendarTextAdapter(getContext(), shiList, maxSize, minSize);
            address_shi.setViewAdapter(shiAdapter);
            address_shi.setCurrentItem(0);

        } else if (wheel == address_shi) {
            CharSequence currentText = shiAdapter.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, shiAdapter);
            shi = (String) currentText;
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        if (wheel == address_shi) {
            String currentText = (String) shiAdapter.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, shiAdapter);
        }
        if (wheel == address_sheng) {
            String currentText = (String) shengAdapter.getItemText(wheel.getCurrentItem());
            setTextviewSize(currentText, shengAdapter);
        }

    }

    public void setTextviewSize(CharSequence selectedText, CalendarTextAdapter adapter) {
        // Items are matched by text, so the selected item gets maxSize and all others minSize,
        // while the color is the same either way.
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

    private void initJsonData() {
        shiList.clear();
        shengList.clear();
        // With no stored JSON, a failed parse or an empty dict, shengs stays an empty list, so
        // both wheels are empty and sheng and shi become "".
        String addressJson = SharedpUtil.getString(KeyBean.add, "");
        Log.e("ssss", addressJson);
        AddData addressBeans = JsonUtil.parseJsonToBean(addressJson, AddData.class);
        if (addressBeans != null && addressBeans.dict != null && addressBeans.dict.size() > 0) {
            shengs = addressBeans.dict;
        }
        for (int i = 0; i < shengs.size(); i++) {
            shengList.add(shengs.get(i).key);
            // Removes the 不限 entry from each entry's string list here, so initShi later copies
            // lists that no longer contain it.
            shengs.get(i).string.remove("不限");
        }
        if (shengs.size() > 0) {
            shiList.addAll(shengs.get(0).string);
        }
        shiList.remove("不限");
        if (shiList.size() > 0) {
            shi = shiList.get(0);
        } else {
            shi = "";
        }
        if (shengList.size() > 0) {
            sheng = shengList.get(0);
        } else {
            sheng = "";
        }
    }

    private void initShi(String sheng) {
        // Finds the entry by its key text, which matches because shengList was built from the same
        // keys in the same order.
        int indexOf = shengList.indexOf(sheng);
        shiList.clear();
        shiList.addAll(shengs.get(indexOf).string);
        shiList.remove("不限");
        shi = shiList.size() > 0 ? shiList.get(0) : "";
    }
}
