/*
 * Pairs an album's PhotosBean with its list of PhotoBean entries, under code and msg.
 */
package com.eldero.luolong.beans;

import java.util.ArrayList;

public class PhotoData {

	public int code;
	public String msg;
	public PhotoB data;
	
	public class PhotoB{
		public PhotosBean album;
		public ArrayList<PhotoBean> list;
	}

}
