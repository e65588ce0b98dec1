/*
 * Converts between epoch milliseconds and text in fixed patterns, finds local day boundaries and
 * compares calendar days, all in the device's default time zone. The formatters are shared static
 * instances reused by every call. nextDay builds on startOfDay; the other methods stand alone.
 */
package net.selvarel;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    @SuppressLint("SimpleDateFormat")
	final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@SuppressLint("SimpleDateFormat")
	final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	final static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM.dd");
	@SuppressLint("SimpleDateFormat")
	final static SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy MM.dd");
	@SuppressLint("SimpleDateFormat")
	final static SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * 与给定日始仅差一天的0点时间
	 */
	public static long nextDay(long ticks) {
		// Normalizing to midnight first makes any time within a day give the same result, e.g.
		// 10:20 and 23:59 on one date both give the following midnight.
		long day = startOfDay(ticks);
		return day + DateUtils.DAY_IN_MILLIS;
	}

	
	/**
	 * 解析可读的时间为毫秒值
	 * 
	 * @param text 时间文本，格式为yyyy-MM-dd hh:mm:ss
	 * @return 毫秒值
	 * @throws ParseException
	 */
	public static long parseDateTime(String text) throws ParseException {
		// parse throws ParseException when the start of the text does not match the pattern; text
		// after a matching prefix is ignored.
		Date date = dateTimeFormat.parse(text);
		return date.getTime();
	}

	public static String formatDate(long ticks) {
		Date date = new Date(ticks);
		return dateFormat.format(date);
	}
	/**
	 * 返回给定时间当天的0点
	 */
	public static long startOfDay(long ticks) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ticks);
		// set() leaves MILLISECOND untouched, so it is cleared separately, e.g.
		// 10:20:30.456 gives 00:00:00.000.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	/**
	 * 解析时间点，被视为(小时:分:秒)或(秒数)两种格式
	 * eg. 3:45:50 或 45800
	 * 
	 * @param text 时间文本
	 * @return 毫秒，如果解析失败立即抛异常
	 */
	public static long parseTimeToMillis(String text) {
		// 尝试解析为(小时:分:秒)格式
		try {
			// The colon form is tried first, and its hour, minute and second fields are combined
			// into an offset within a day, e.g. 3:45:50 gives 10800000 + 2700000 + 50000 =
			// 13550000.
			Date date = timeFormat.parse(text);
			int hour = date.getHours();
			int minute = date.getMinutes();
			int seconds = date.getSeconds();
			return hour * 3600 * 1000
				+ minute * 60 * 1000
				+ seconds * 1000;
		} catch (Exception e) {
		}
		
		// 尝试解析为秒数
		try {
			// Reached only when the colon form fails; a plain number is taken as seconds, e.g.
			// 45800 gives 45800000.
			long ticks = Long.parseLong(text);
			return ticks * 1000;
		} catch (Exception e) {
		}
		
		// Thrown when neither form parses, including for null text, since both attempts throw and
		// are caught.
		throw new IllegalArgumentException("invalid format, must be (12354 or 12:12:23)");
	}
	/**
	 * 格式化给定时间，格式为yyyy-MM-dd hh:mm:ss
	 */
	public static String formatDateTime(long ticks) {
		Date date = new Date(ticks);
		return dateTimeFormat.format(date);
	}
	
	/**
	 * 给定两个时间，判断是否位于同一天
	 */
	public static boolean isSameDay(long time1, long time2) {
		// One Calendar is reused for both times, and the fields are compared in the default zone,
		// so two times minutes apart across local midnight are different days.
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(time1);
		int year1 = cal1.get(Calendar.YEAR);
		int month1 = cal1.get(Calendar.MONTH);
		int date1 = cal1.get(Calendar.DATE);

		cal1.setTimeInMillis(time2);
		int year2 = cal1.get(Calendar.YEAR);
		int month2 = cal1.get(Calendar.MONTH);
		int date2 = cal1.get(Calendar.DATE);

		return year1 == year2 && month1 == month2 && date1 == date2;
	}
	/**
	 * 时间格式为yyyy-MM-dd
	 */
	public static String formatShortDate(long ticks) {
		Date date = new Date(ticks);
		// shortDateFormat has the same pattern as dateFormat, so this gives the same text as
		// formatDate.
		return shortDateFormat.format(date);
	}
}
