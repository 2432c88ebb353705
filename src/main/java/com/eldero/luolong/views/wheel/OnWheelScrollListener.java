package com.eldero.luolong.views.wheel;

/**
 * 滚轮控件滚动监听
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始时调用
	 * @param wheel     滚轮控件
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚动结束时调用
	 * @param wheel     滚轮控件
	 */
	void onScrollingFinished(WheelView wheel);

}
