/*
 * Response wrapper carrying a status code, a message and one user's profile.
 */
package com.eldero.luolong.beans;

public class FriendData {
	public String msg;
	public int code;
	public FriendBean data;
}
