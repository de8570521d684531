/*
 * Turns a JSON event into an ACTION_INSERT intent for the calendar app, with title, location,
 * notes, all-day flag and begin and end times. It adds an RRULE string only when the event has a
 * recurrence rule with an end date or an occurrence count.
 */
package org.jallator.android.moapp2.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jallator.android.moapp2.mainactivity.ActivityHost;
import org.json.JSONException;
import org.json.JSONObject;
import android.support.v4.content.ContextCompat;
import org.apache.commons.lang3.time.DateUtils;

public class CalendarIntents {
	/**
	 * Returns null without WRITE_CALENDAR, after asking the host for it. "start" and "end" are
	 * required and throw when missing.
	 */
	public static Intent buildCalendarIntent(Context context, ActivityHost host, JSONObject event) throws ParseException, JSONException {
		// Check permission
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			host.requestWriteCalendarPermission();
			return null;
		}
		
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setData(Events.CONTENT_URI);
		// Missing optional keys become empty strings, or false for all_day, through optString and
		// optBoolean.
		intent.putExtra(Events.TITLE, event.optString("title"));
		intent.putExtra(Events.EVENT_LOCATION, event.optString("location"));
		intent.putExtra(Events.DESCRIPTION, event.optString("notes"));
		intent.putExtra(Events.ALL_DAY, event.optBoolean("all_day"));
		// Begin and end are passed as epoch milliseconds. A string that does not match the pattern
		// throws ParseException, and a missing key throws JSONException.
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, DateUtils.parseDate(event.getString("start"), "yyyy-MM-dd'T'HH:mm:ssZZ").getTime());
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, DateUtils.parseDate(event.getString("end"), "yyyy-MM-dd'T'HH:mm:ssZZ").getTime());
		
		JSONObject recurrenceJSON = event.optJSONObject("recurrence_rule");
		
		if (recurrenceJSON != null) {
			// frequency is required and is upper-cased, so "weekly" becomes FREQ=WEEKLY. interval
			// defaults to 1 when absent.
			String frequency = recurrenceJSON.getString("frequency").toUpperCase();
			int interval = recurrenceJSON.optInt("interval", 1);
			
			String endDateString = recurrenceJSON.optString("end_date");
			int numberOfOccurrences = recurrenceJSON.optInt("occurence", -1);

			String rrule = null;
			Date endDate;
			
			// When both an end date and an occurrence count are given, the end date wins.
			if (!TextUtils.isEmpty(endDateString)) {
				endDate = DateUtils.parseDate(endDateString, "yyyy-MM-dd'T'HH:mm:ssZZ");
				// UNTIL is the end date's instant in UTC, so an occurrence on that day before it
				// still counts.
				DateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				rrule = String.format("FREQ=%s;INTERVAL=%d;UNTIL=%s", frequency, interval, df.format(endDate));
			} else {
				// occurence defaults to -1, so any given value of 0 or more is used. For example,
				// frequency "daily", interval 2 and occurence 5 give
				// FREQ=DAILY;INTERVAL=2;COUNT=5.
				if (numberOfOccurrences > -1) {
					rrule = String.format("FREQ=%s;INTERVAL=%d;COUNT=%d", frequency, interval, numberOfOccurrences);
				} else {
					return intent; //no end date or number of occurrences is specified
				}
			}
			// The rule is stored under the plain "rrule" extra key.
			intent.putExtra("rrule", rrule);
		}
		
		return intent;
	}
}
