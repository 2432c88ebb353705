package com.eldero.luolong.beans;

/**
 * One friend request kept in the local cache (JsonUtil.parseAddMessageToJson).
 */
public class AddMessageBean {
	// 0 待处理，1 已添加，2 已拒绝
	public int status;
	public String reason;
	public String time;
	public String from;
	public String to;
}
