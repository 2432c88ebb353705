package com.eldero.luolong.beans;

import java.util.ArrayList;

/**
 * Response of /api/group/avatar: the avatar URLs of a group's members.
 */
public class GroupData {
	public String msg;
	public int code;
	public ArrayList<String> data;
}
