package com.eldero.luolong.application;

import android.app.Application;
import android.content.Context;

import com.eldero.luolong.R;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CSApplication extends Application {
	private static Context context;
	/** The nickname that chat pushes carry. */
	public static String currentUserNick = "";

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		SharedpUtil.putString(KeyBean.add, readRaw(R.raw.address));
	}

	private String readRaw(int id) {
		try (InputStream in = getResources().openRawResource(id)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Context getContext() {
		return context;
	}
}
