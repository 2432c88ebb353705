/*
 * Converts between timestamp strings and date text. toMillis turns a seconds or milliseconds stamp
 * into milliseconds, which parseToString formats and getSomething reads a Calendar field from,
 * while parseToMillis parses text back to milliseconds.
 */
package com.eldero.luolong.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间戳与时间文字的互相转换。时间戳是字符串：10 位为秒，13 位为毫秒。
 */
public class DateTimeUtil {

	/** 把秒或毫秒时间戳转成毫秒 */
	private static long toMillis(String time) {
		String t = time.trim();
		long value = Long.parseLong(t);
		// A stamp of at most 10 digits is taken as seconds, so "1500000000" becomes 1500000000000
		// ms, while a 13-digit stamp passes unchanged.
		if (t.length() <= 10) {
			value = value * 1000;
		}
		return value;
	}

	/** 时间戳按 pattern 格式化，如 "yyyy年MM月dd日 HH:mm" */
	public static String parseToString(String time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(toMillis(time)));
	}

	/** 按 pattern 解析时间文字，返回毫秒；解析不了返回 0 */
	public static long parseToMillis(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 取时间戳的某个 Calendar 字段，如 Calendar.DAY_OF_MONTH；月份从 1 开始 */
	public static String getSomething(String time, int field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(toMillis(time));
		int value = c.get(field);
		// Calendar.MONTH counts January as 0, so March reads 2 and is returned as "3".
		if (field == Calendar.MONTH) {
			value = value + 1;
		}
		return String.valueOf(value);
	}
}
