/*
 * Holds a login reply: a message, a numeric code and a LoginBean with the account's profile,
 * balance, album and zone settings and session fields such as token and expire_time.
 */
package com.eldero.luolong.beans;

public class LoginData {

	public String msg;
	public int code;
	public LoginBean data;
	
	
	/**
	 * Being a non-static inner class, each LoginBean needs an enclosing LoginData instance before
	 * it can be created.
	 */
	public class LoginBean {
		public String id; //id
		public int add_1; 
		public int add_2;
		public int add_3;
		public int add_4;
		public String alipay_account;
		public String alipay_name;
		public String avatar; //头像
		public String background;
		public String balance; //余额
		public String circle_bg;
		public String circle_time;
		public String city;
		public String create_time; //注册时间
		public int not_confirm;
		public String pay_pwd;
		public String province;
		public String re_account;
		public String sex; //性别
		public String sign; //签名
		public String zone_bg;
		public String user_id;
		public String token;
		public String account;
		public String pwd;//password
		public String mobile;
		public String nickname;
		public String expire_time;
		public String device_type;
	}
	
}
