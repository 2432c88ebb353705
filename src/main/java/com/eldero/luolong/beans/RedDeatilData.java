/*
 * Holds a detail reply: code, msg and a RedDeatilBean with title, sum, number, deadline and
 * statuses, whose list gives one RedPeopleBean per receiver with its price.
 */
package com.eldero.luolong.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class RedDeatilData implements  Serializable{

	public int code;
	public String msg;
	public RedDeatilBean data;
	
	
	/**
	 * Inner rather than static, so serializing a RedDeatilBean also writes its enclosing
	 * RedDeatilData, which works because that class is Serializable too.
	 */
	public class RedDeatilBean implements Serializable{
		
		public String id;
		public String user_id;
		public String create_time;
		public String title;
		public String deadline;
		public String sum;
		public String number;
		public String l_status;
		public String type;
		public String status;
		public String nickname;
		public String wid;
		public String wtype;
		public ArrayList<RedPeopleBean> list;
		
	}
	/**
	 * One receiver; Serializable like the RedDeatilBean that lists it.
	 */
	public class RedPeopleBean implements Serializable {
		
		public String log_id;
		public String rid;
		public String user_id;
		public String nickname;
		public String create_time;
		public String price;
		
	}
}
