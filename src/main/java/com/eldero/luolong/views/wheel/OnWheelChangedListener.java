package com.eldero.luolong.views.wheel;

/**
 * 滚轮控件改变事件监听
 */
public interface OnWheelChangedListener {
    /**
     * 滚轮控件改变之后
     *
     * @param wheel     滚轮控件
     * @param oldValue  改变前的值
     * @param newValue  改变后的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);

}
