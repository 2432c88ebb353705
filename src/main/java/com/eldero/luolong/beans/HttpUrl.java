package com.eldero.luolong.beans;

import android.text.TextUtils;

/**
 * The app's server. The URLs in the code name their hosts as written; when the system property
 * luolong.server holds an origin (such as http://127.0.0.1:8080), every request goes there.
 */
public class HttpUrl {
	public static final String SERVER = "luolong.server";

	/** The QR image of a user (type 0), a group (1) or a class table (2). */
	public static String getEr(int type, String id) {
		return at("http://www.app.example/api/public/er?type=" + type + "&id=" + id);
	}

	/** The avatar image of a user. */
	public static String getPhoto(String id) {
		return at("http://www.app.example/api/public/photo?id=" + id);
	}

	/** The url with its scheme and host replaced by the luolong.server origin, when that is set. */
	public static String at(String url) {
		String origin = System.getProperty(SERVER);
		if (TextUtils.isEmpty(origin) || url == null) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("//") + 2);
		return origin + (path < 0 ? "" : url.substring(path));
	}
}
