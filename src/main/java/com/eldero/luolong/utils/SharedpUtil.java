/*
 * Stores and reads booleans, strings and ints in one private preferences file named config,
 * through static methods. Each call fetches the preferences again from the context taken from
 * CSApplication when the class loads. Writes use apply, which updates memory at once and saves to
 * disk in the background.
 */
package com.eldero.luolong.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldero.luolong.application.CSApplication;

public class SharedpUtil {
	private static final String CONFIG = "config";
	private static SharedPreferences sp;
	
	private static Context context=CSApplication.getContext();
	public static void putBoolean(String key,boolean value){
		sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).apply();
	}
	/**
	 * On any exception, such as a ClassCastException when the key holds another type, returns
	 * false instead of defa; getString returns null and getInt 0 the same way.
	 */
	public static boolean getBoolean(String key,boolean defa){
		sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		try {
			return sp.getBoolean(key, defa);
		} catch (Exception e) {
			return false;
		}
	}
	public static void putString(String key,String value){
		sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).apply();
	}
	public static String getString(String key,String defa){
		sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		try {
			return sp.getString(key, defa);
		} catch (Exception e) {
			return null;
		}
	}
	public static void putInt(String key,int value){
		sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).apply();
	}
	public static int getInt(String key,int defa){
		sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		try {
			return sp.getInt(key, defa);
		} catch (Exception e) {
			return 0;
		}
	}
}
