package com.eldero.luolong.beans;

import java.util.ArrayList;

/**
 * Response wrapper of /api/favorite/index: the current user's favourites.
 */
public class ColletData {

	public int code;
	public String msg;
	public ArrayList<ColletBean> data;

	public static class ColletBean {
		public String id;
		public String type; //0 文字 1 图片 2 语音 3 视频
		public String content; //文字，或文件的url
		public String thumb; //视频的封面url；语音的时长（秒）
		public String friend_id; //来源用户id
		public String nickname; //来源用户昵称
		public String create_time;

		public String locPath; //本地文件路径，不是返回的字段
		public boolean downStatu; //本地文件是否已下载，不是返回的字段
	}

}
