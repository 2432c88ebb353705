package com.eldero.luolong.application;

import android.app.Application;
import android.content.Context;

public class CSApplication extends Application {
	private static Context context;
	/** The nickname that chat pushes carry. */
	public static String currentUserNick = "";

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	public static Context getContext() {
		return context;
	}
}
