/*
 * Formats and parses date strings with SimpleDateFormat, tests whether a time is older than an
 * interval, and builds Chinese labels: today or yesterday with a time, a weekday name, or how long
 * ago. A new formatter is made in each call. Many methods return an empty string, null or false
 * instead of throwing when the input is empty or does not parse.
 */
package com.jalriza.doctortree.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
	public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";
	public static final String YMDHM = "yyyy-MM-dd HH:mm";
	public static final String MDHM = "MM-dd HH:mm";
	public static final String HM = "HH:mm";
	public static final String YMD = "yyyy-MM-dd";
	/**
	 * Units in milliseconds; a month is fixed at 31 days and a year at 12 such months, so 372
	 * days.
	 */
	private static final long minute = 60 * 1000;// 1分钟
	private static final long hour = 60 * minute;// 1小时
	private static final long day = 24 * hour;// 1天
	private static final long month = 31 * day;// 月
	private static final long year = 12 * month;// 年

	public static String date2String(Date date, String model) {
		SimpleDateFormat sdf = new SimpleDateFormat(model);
		return sdf.format(date);
	}

	/**
	 * 判断是否超出两小时
	 * 
	 * @param dStr
	 * @return
	 */
	public static boolean isTimeout(String dStr) {
		// Two-hour limit for strings in yyyy-MM-dd HH:mm form.
		return isTimeout(dStr, 2 * hour, YMDHM);
	}

	/**
	 * 判断是否超出多少时间
	 * 
	 * @param dStr
	 * @param interval
	 *            时间
	 * @param format
	 *            时间格式
	 * @return
	 */
	public static boolean isTimeout(String dStr, long interval, String format) {
		boolean result = false;
		try {
			// Null, empty or unparsable input counts as not timed out; a future time gives a
			// negative difference and is also false.
			if (dStr != null && !"".equals(dStr)) {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				Date date = sdf.parse(dStr);
				long ts = System.currentTimeMillis() - date.getTime();
				if (ts > interval) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Empty input gives an empty string, but input that does not match inModel gives null.
	 */
	public static String date2String(String value, String inModel, String outModel) {
		if (value == null || value.equals(""))
			return "";
		else {
			SimpleDateFormat in = new SimpleDateFormat(inModel);
			SimpleDateFormat out = new SimpleDateFormat(outModel);
			String newStr = null;
			try {
				newStr = out.format(in.parse(value));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return newStr;
		}
	}

	/**
	 * 获取日期显示
	 * 
	 * @param time
	 * @return 今天12:30 昨天10:00 06-06 19:20
	 */
	public static String getDateTsStr(long time) {
		Date date = new Date(time);
		return getDateTsStr(date);
	}

	/***
	 * 获取日期显示
	 * 
	 * @param date
	 * @return
	 */
	public static String getDateTsStr(Date date) {
		// Days are compared as yyyy-MM-dd strings, so yesterday means the previous calendar day,
		// not the last 24 hours.
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd");
		String result = "";
		String newStr = in.format(new Date());
		String mStr = in.format(date);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (newStr.equals(mStr)) {
			result = "今天 " + new SimpleDateFormat("HH:mm").format(date);
		} else if (in.format(yesterday.getTime()).equals(mStr)) {
			result = "昨天 " + new SimpleDateFormat("HH:mm").format(date);
		} else
			result = new SimpleDateFormat("MM-dd HH:mm").format(date);
		return result;
	}

	/**
	 * Null, empty or unparsable input gives an empty string.
	 */
	public static String getDateTsStr(String dataStr, String tf) {
		String dateTsStr = "";
		if (dataStr != null && !dataStr.equals("")) {
			SimpleDateFormat in = new SimpleDateFormat(tf);
			Date date = new Date();
			try {
				date = in.parse(dataStr);
				dateTsStr = getDateTsStr(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return dateTsStr;
	}

	/**
	 * 返回星期几
	 * 
	 * @param dataStr
	 * @param tf
	 * @return
	 */
	public static String getWeekTsStr(String dataStr, String tf) {
		String str = "";
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		if (dataStr != null && !dataStr.equals("")) {
			SimpleDateFormat in = new SimpleDateFormat(tf);
			Date date = new Date();
			try {
				date = in.parse(dataStr);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
				// weekDays directly.
				int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
				if (w < 0)
					w = 0;

				str = weekDays[w];
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * 获取Str日期
	 * 
	 * @param dateStr
	 * @return
	 */
	public static Date getDateFronStr(String dateStr) {
		// Only yyyy-MM-dd HH:mm:ss strings parse; any other format gives null.
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = in.parse(dateStr);
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * 转换成易阅读的形式
	 * 
	 * @param dateStr
	 * @return
	 */
	public static String getTimeFormatText(String dateStr) {
		Date date = getDateFronStr(dateStr);
		String text = null;
		if (date == null) {
			return text;
		}
		// 获取当前时间
		long diff = new Date().getTime() - date.getTime();
		long r = 0;
		// The largest unit is tried first, with integer division: a 50-hour difference exceeds a
		// day and gives 2 days. A difference of 60 seconds or less, or a future time, shows as
		// just now.
		if (diff > year) {
			r = (diff / year);
			text = r + "年前";
		} else if (diff > month) {
			r = (diff / month);
			text = r + "个月前";
		} else if (diff > day) {
			r = (diff / day);
			text = r + "天前";
		} else if (diff > hour) {
			r = (diff / hour);
			text = r + "个小时前";
		} else if (diff > minute) {
			r = (diff / minute);
			text = r + "分钟前";
		} else {
			text = "刚刚";
		}
		return text;
	}
}
