package com.eldero.luolong.beans;

import java.util.List;

/**
 * One user's profile as /api/friend/user_info and /api/friend/index send it. id is the chat
 * username.
 */
public class FriendBean {
	public String id;
	public String user_id;
	public String account;
	public String re_account;
	public String pay_pwd;
	public String mobile;
	public String avatar;
	public String nickname;
	public String sex;
	public String sign;
	public String province;
	public String city;
	public String balance;
	public String alipay_account;
	public String alipay_name;
	public String background;
	public String circle_bg;
	public String zone_bg;
	public String circle_time;
	public int zone_none;
	public int add_1;
	public int add_2;
	public int add_3;
	public int add_4;
	public int not_confirm;
	public String friend_id;
	public String circle;
	public String circle_black;
	public String zone;
	public List<String> circle_images;
	public SetBean me_set;
	// 对方对我的设置（含 add_type：对方发起好友申请的方式）；为 null 表示对方没有加我
	public SetBean friend_set;

	/**
	 * What one user has set about a friend (me_set: the signed-in user's settings for this one).
	 */
	public static class SetBean {
		public String remark;
		public String phone;
		public int black;
		public int circle;
		public int circle_black;
		public int zone;
		public int zone_black;
		public String add_type;
	}
}
