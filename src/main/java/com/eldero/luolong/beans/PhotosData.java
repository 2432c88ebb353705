/*
 * Wraps a list of PhotosBean albums with a code and msg.
 */
package com.eldero.luolong.beans;

import java.util.ArrayList;

public class PhotosData {
	
	public int code;
	public String msg;
	public ArrayList<PhotosBean> data;

}
