/*
 * Supplies wheel items by index, with their count and maximum length.
 */
package com.eldero.luolong.views.wheel;

/**
 * 齿轮适配器
 */
public interface WheelAdapter {

	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();
}
