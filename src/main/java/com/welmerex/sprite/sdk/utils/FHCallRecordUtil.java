/*
 * Queries the system call log through the activity's content resolver, optionally filtered by call
 * type. Each row becomes a CallRecord whose start and end times are formatted as local date-time
 * strings.
 */
package com.welmerex.sprite.sdk.utils;

import android.app.Activity;
import android.database.Cursor;
import android.provider.CallLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 读取系统通话记录 (Phone.getCallRecords).
 */
public class FHCallRecordUtil {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 一条通话记录 */
	public static class CallRecord {
		/** CallLog.Calls.TYPE: 1 呼入, 2 呼出, 3 未接 ... */
		public String callType;
		public String phoneNumber;
		public String name;
		public String startTime;
		public String endTime;
		/** 秒 */
		public int duration;
	}

	/**
	 * @param type CallLog.Calls 的类型 (1 呼入, 2 呼出, 3 未接 ...), 其他值(如未给出)取全部
	 */
	public static ArrayList<CallRecord> getCallRecord(int type, Activity activity) {
		ArrayList<CallRecord> records = new ArrayList<CallRecord>();
		String selection = null;
		String[] args = null;
		// Only a type of 0 or less means no filter. Any positive number filters on TYPE, so an
		// unknown positive type returns an empty list.
		if (type > 0) {
			selection = CallLog.Calls.TYPE + "=?";
			args = new String[] { String.valueOf(type) };
		}
		Cursor cursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
						CallLog.Calls.DATE, CallLog.Calls.DURATION },
				selection, args, CallLog.Calls.DEFAULT_SORT_ORDER);
		if (cursor == null) {
			// A null cursor gives an empty list, not null.
			return records;
		}
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
		try {
			while (cursor.moveToNext()) {
				CallRecord record = new CallRecord();
				// The column indexes follow the projection order above: type, number, cached name,
				// date, duration.
				record.callType = String.valueOf(cursor.getInt(0));
				record.phoneNumber = cursor.getString(1);
				record.name = cursor.getString(2);
				long start = cursor.getLong(3);
				record.duration = (int) cursor.getLong(4);
				record.startTime = format.format(new Date(start));
				// The end time is the start plus the duration. Start 10:00:00 with duration 90
				// gives 10:01:30. 1000L keeps the multiplication in long, so large durations don't
				// overflow int.
				record.endTime = format.format(new Date(start + record.duration * 1000L));
				records.add(record);
			}
		} finally {
			// The cursor is closed even when reading a row throws.
			cursor.close();
		}
		return records;
	}
}
