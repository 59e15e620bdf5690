/*
 * Helpers that read the current time in seconds or milliseconds and format timestamps, plus a
 * null-or-empty string test that the file cache uses to decide whether a subdirectory was given.
 */
package app.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
	/*
           * 获取当前时间（单位为秒）
           */
	public static long currentTimeSeconds() {
		Calendar cal = Calendar.getInstance();
		// Truncates: 1999 ms gives 1 second.
		return cal.getTimeInMillis() / 1000;
	}

	public static long currentTimeMillis() {
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis();
	}

	/**
	 * Formats the given milliseconds in the Asia/Shanghai time zone.
	 */
	public static String formatInShanghai(long millis, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return sdf.format(new Date(millis));
	}

	
	public static String formatWithZone(long millis, String format,TimeZone zone){
		DateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date(millis);
		formatter.setTimeZone(zone);
		return formatter.format(curDate);
	}
	
	public static boolean isEmpty(String text) {
		// A string of spaces is not empty here; only null or a zero-length string returns true.
		return text == null || text.equalsIgnoreCase("");
	}
}
