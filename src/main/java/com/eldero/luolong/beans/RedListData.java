/*
 * Holds push and pull totals, each with its own count, plus a list of RedListBean entries, under
 * code and msg.
 */
package com.eldero.luolong.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, with its nested RedList and RedListBean.
 */
public class RedListData implements Serializable {
	
	public int code;
	public String msg;
	public RedList data;
	
	public class RedList implements Serializable {
		
		public String push;
		public String push_number;
		public String pull;
		public String pull_number;
		public ArrayList<RedListBean> list;
	}
	
	/**
	 * Each entry carries its own push value, user, price, type and time.
	 */
	public class RedListBean  implements Serializable{
		
		public String push;
		public String push_user;
		public String user_id;
		public String nickname;
		public String create_time;
		public String price;
		public String type;
	}

}
