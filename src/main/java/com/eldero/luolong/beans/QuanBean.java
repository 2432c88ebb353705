/*
 * Describes one post with its text, location, author, files, praises, comments and users; it and
 * its three nested types are Serializable, so all of them can be written out together.
 */
package com.eldero.luolong.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class QuanBean implements Serializable {

	public String id; //编号
	public String type;//类型
	public String title;//内容
	public String location;//地址位置
	public String lng;//经度
	public String lat;//纬度
	public String nickname; //昵称
	public String avatar; //头像
	public String create_time;
	public String is_praise; //是否赞
	public String user_id;
	public String view; //查看数
	public String album_id; // 相册id
	
	/**
	 * file and files are separate lists of the same Files type; each entry holds a cid and a url.
	 */
	public ArrayList<Files> file;
	public ArrayList<Files> files;
	public ArrayList<Zan> praise;
	public ArrayList<Comment> comment;
	public ArrayList<String> users;
	
	/**
	 * Files, Zan and Comment are non-static inner classes, so each instance needs an enclosing
	 * QuanBean and serializing one also writes that QuanBean.
	 */
	public class Files implements Serializable{
		public String cid;
		public String url;//文件url
	}
	
	public class Zan  implements Serializable{
		public String cid;
		public String user_id; //用户id
		public String nickname; // 昵称
		public String create_time;
	}
	
	public class Comment  implements Serializable{
		public String id; //评论id
		public String cid; //圈子id
		public String user_id; // 评论用户id
		public String nickname; //评论用户昵称
		public String avatar;
		public String reply_id; // 回复id
		public String reply_nickname; // 回复的昵称
		public String content; // 评论内容
		public String create_time;
	}

}
