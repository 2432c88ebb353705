package com.eldero.luolong.beans;

import java.util.ArrayList;

/**
 * Response wrapper whose data is a plain list: login devices (/api/user/device), wallet records
 * (/api/user/wallet) or emoji (/api/user/emoji). Each screen reads its own fields of EveryBean.
 */
public class EveryData {

	public int code;
	public String msg;
	public ArrayList<EveryBean> data;

	public static class EveryBean {
		// 表情
		public String id;
		public String url;
		// 钱包明细
		public String description;
		public String create_time;
		public String change;
		// 登录设备
		public String device;
		public String login_time;
	}
}
