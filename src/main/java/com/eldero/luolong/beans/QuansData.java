/*
 * Wraps a list of QuanBean posts with a code and msg.
 */
package com.eldero.luolong.beans;

import java.util.ArrayList;

public class QuansData {
	
	public String msg;
	public int code;
	public ArrayList<QuanBean> data;
	
}
