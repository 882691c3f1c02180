/*
 * Turns the next system alarm clock reported by AlarmManager into a localized string with weekday,
 * hour and minute, plus an AM/PM marker when the device uses 12-hour time.
 */
package com.velnenor.clock;

import android.app.AlarmManager;
import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

public class AlarmUtils {

    /**
     * Returns null, not an empty string, when AlarmManager has no upcoming alarm, so callers must
     * handle null.
     */
    public static String getNextAlarm(Context context) {
        String timeString = null;
        AlarmManager.AlarmClockInfo info = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextAlarmClock();
        if (info != null) {
            long triggerTime = info.getTriggerTime();
            Calendar nextAlarm = Calendar.getInstance();
            nextAlarm.setTimeInMillis(triggerTime);
            timeString = getFormattedTime(context, nextAlarm);
        }
        return timeString;
    }


    private static String getFormattedTime(Context context, Calendar time) {
        String standardTimeFormat;
        // These are skeletons, not final patterns: getBestDateTimePattern reorders the fields and
        // adds separators to suit the default locale.
        if (DateFormat.is24HourFormat(context)) {
            standardTimeFormat = "EHm";
        } else {
            standardTimeFormat = "Ehma";
        }
        String localTimeFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(),
                standardTimeFormat);
        return (String) DateFormat.format(localTimeFormat, time);
    }
}
