package com.eldero.luolong.views.wheel;

/**
 * 滚轮控件点击监听
 */
public interface OnWheelClickedListener {
    /**
     * item被点击时调用
     *
     * @param wheel         WheelView控件
     * @param itemIndex     item编号
     */
    void onItemClicked(WheelView wheel, int itemIndex);

}
