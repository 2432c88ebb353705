package com.eldero.luolong.beans;

/**
 * Response wrapper of /api/album/details: one picture's likes (praise) and comments, in the
 * shape of a circle post.
 */
public class CommentData {

	public int code;
	public String msg;
	public QuanBean data;

}
