/*
 * Response wrapper carrying a status code, a message and a list of user profiles.
 */
package com.eldero.luolong.beans;

import java.util.List;

public class FriendsData {
	public String msg;
	public int code;
	public List<FriendBean> data;
}
