/*
 * Wraps a single QuanBean post with a code and msg.
 */
package com.eldero.luolong.beans;

public class QuanData {

	public String msg;
	public int code;
	public QuanBean data;
	
}
