/*
 * Builds the date strings behind the 30-day learning chart and the exam countdown. dateList and
 * getXShowDateList both start 29 days before today in UTC, so the chart labels step through the
 * same days as the list. getSurplusTime and getSysTime use the default time zone instead.
 */
package com.solritra.words4.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间管理
 */
public class TimeManage {

	// 下一次四级考试的日期
	public static final String EXAM_DATE = "2027-06-12";

	/** 近30天的日期，从早到晚，格式与SQLite的date()相同（UTC） */
	public static List<String> dateList() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Going back 29 days and then adding 30 entries makes the list end on today: if today is
		// day D, the entries are D-29 through D.
		calendar.add(Calendar.DATE, -29);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			list.add(format.format(calendar.getTime()));
			// This steps the same Calendar forward one day per entry, so month and year boundaries
			// are handled by Calendar rather than by string arithmetic.
			calendar.add(Calendar.DATE, 1);
		}
		return list;
	}

	/** 统计图X轴的7个刻度，每5天一个，从dateList()的第一天起 */
	public static String[] getXShowDateList() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// This uses the same start day as dateList, so label i falls on list position 5*i: 0, 5,
		// …, 25, and the seventh label is 30 days on, one day after today.
		calendar.add(Calendar.DATE, -29);
		String[] labels = new String[7];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = format.format(calendar.getTime());
			calendar.add(Calendar.DATE, 5);
		}
		return labels;
	}

	/** 距离四级考试的天数，考试已过时为负数 */
	public static int getSurplusTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			long exam = format.parse(EXAM_DATE).getTime();
			// Formatting and re-parsing today strips the time of day, so both values are local
			// midnight and the difference is a whole number of days.
			long today = format.parse(format.format(new java.util.Date())).getTime();
			// Rounding absorbs a 23- or 25-hour day across a daylight-saving change, for example
			// 29.96 days becomes 30.
			return (int) Math.round((exam - today) / 86400000.0);
		} catch (ParseException e) {
			// A failed parse also yields -1, the same value as one day after the exam.
			return -1;
		}
	}

	/** 当前系统时间 */
	public static String getSysTime() {
		// This is local time, not UTC. LocalDB.doneUnit stores it as b_time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
	}
}
