/*
 * Fills a widget's RemoteViews with time and date format patterns, the next-alarm text and a tap
 * action that opens the system alarm list, and tints the views when skin colours are available.
 * Skin state lives in static fields shared by every provider in the process:
 * createSkinnedResourcesAsync loads it off the main thread, and applySkinnedResources reads it on
 * each update. Providers call updateClockDateView first and may then call updateDateForced again
 * to swap in a fixed date format when adjustSizes reports that the layout did not fit.
 */
package com.velnenor.clock;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.advancedwidget.clock.cz.R;
import com.velnenor.runtimeskinning.RuntimeSkinningException;
import com.velnenor.runtimeskinning.RuntimeSkinningHelper;
import com.velnenor.runtimeskinning.SkinnedResources;

import java.util.Locale;

public class ClockPresenter {

    private static final String TAG = ClockPresenter.class.getSimpleName();

    /**
     * Null until the async load finishes, and stays null when skinning is unavailable; the views
     * then keep their layout colours.
     */
    private static SkinnedResources sSkinnedResources;

    /**
     * Tinted alarm icon cached across updates; it is cleared whenever the skin is reloaded so that
     * it is rebuilt with the new colour.
     */
    private static Icon sSkinnedAlarmIcon;

    /**
     * Set after the first async load completes, even when that load produced no resources, so
     * providers do not reload the skin on every update.
     */
    private static boolean sHasBeenSkinned = false;

    public static void updateClockDateView(Context context, RemoteViews clock, ClockProvider clockProvider) {
        if (clock != null) {
            update(context, clock, clockProvider);
        }
    }

    /**
     * Skin colours are applied first; the later steps set formats, text, visibility and the click
     * action on the same RemoteViews but no colours.
     */
    private static void update(Context context, RemoteViews clock, ClockProvider clockProvider) {
        applySkinnedResources(context, clock);

        updateTimeForced(context, clock, clockProvider);
        updateDateForced(context, clock, clockProvider, false);
        updateAlarm(context, clock);
        setPendingIntent(context, clock);
    }

    /**
     * Request code 0 with the same intent gives every widget the same PendingIntent, and
     * FLAG_UPDATE_CURRENT refreshes it instead of failing. A SecurityException is only logged, and
     * the date view is then left without a click action.
     */
    private static void setPendingIntent(Context context, RemoteViews clock) {
        if (clock != null) {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(AlarmClock.ACTION_SHOW_ALARMS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                clock.setOnClickPendingIntent(R.id.clock_date, PendingIntent
                        .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException in PendingIntent.getActivity: " + e);
            }
        }
    }

    /**
     * Only the 12-hour format properties are set here; the 24-hour ones are left as the layout
     * defines them.
     */
    private static void updateTimeForced(Context context, RemoteViews clock,
            ClockProvider clockProvider) {
        clock.setCharSequence(R.id.hour, "setFormat12Hour",
                clockProvider.get12HourFormat(context));
        // Minutes always use two digits, so 7 minutes shows as "07".
        clock.setCharSequence(R.id.minute, "setFormat12Hour", "mm");
        clock.setCharSequence(R.id.ampm, "setFormat12Hour", clockProvider.getAMPMFormat(context));
    }

    /**
     * With changeFormat true, a fixed resource pattern replaces the locale-adapted one;
     * HSClockProvider uses this as the fallback when fitting fails. The same pattern goes into
     * both the 12-hour and 24-hour properties, so the date looks the same in either mode.
     */
    public static void updateDateForced(Context context, RemoteViews clock,
            ClockProvider clockProvider, boolean changeFormat) {
        String date;
        if (changeFormat) {
            date = context.getResources().getString(R.string.initial_vert_date_format_home_screen);
        } else {
            date = getLocalDateFormat(context, clockProvider);
        }
        clock.setCharSequence(R.id.date, "setFormat12Hour", date);
        clock.setCharSequence(R.id.date, "setFormat24Hour", date);
    }


    private static void updateAlarm(Context context, RemoteViews clock) {
        String nextAlarm = AlarmUtils.getNextAlarm(context);
        // A null or empty string both count as no alarm, and the alarm view is then removed from
        // the layout with GONE.
        boolean alarmIsSet = !TextUtils.isEmpty(nextAlarm);
        if (alarmIsSet) {
            clock.setViewVisibility(R.id.alarm, View.VISIBLE);
            clock.setTextViewText(R.id.alarmtext, nextAlarm);
        } else {
            clock.setViewVisibility(R.id.alarm, View.GONE);
        }
    }

    /**
     * The provider supplies only the date fields as a skeleton, and the default locale decides
     * their order and separators.
     */
    private static String getLocalDateFormat(Context context, ClockProvider clockProvider) {
        String standardDateFormat = clockProvider.getDateFormat(context);
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), standardDateFormat);
    }

    /**
     * Inflates the RemoteViews into a real View so that it can be measured. When either dimension
     * is zero or negative, for example a missing size option read as -1 and scaled by density, no
     * fitting is attempted and true is returned, so the caller applies no fallback.
     */
    public static boolean adjustSizes(Context context, RemoteViews clock, Point size,
 ClockProvider clockProvider, boolean landscape) {
        View layoutView = clock.apply(context, null);
        return (size.x > 0 && size.y > 0) ? Layouter.fitClockLayout(
                    context, layoutView, clock, size, clockProvider, landscape) : true;
    }

    public static boolean hasBeenSkinned() {
        return sHasBeenSkinned;
    }

    /**
     * onPostExecute stores the result in the static fields before it runs the callback, so any
     * widget update the callback triggers already sees the new skin.
     */
    public static void createSkinnedResourcesAsync(final Context context, final Runnable onFinished) {
        new AsyncTask<Void, Void, SkinnedResources>() {
            @Override
            protected SkinnedResources doInBackground(Void... params) {
                return createSkinnedResources(context);
            }

            @Override
            protected void onPostExecute(SkinnedResources skinnedResources) {
                sSkinnedResources = skinnedResources;
                sSkinnedAlarmIcon = null;
                sHasBeenSkinned = true;
                if (onFinished != null) {
                    onFinished.run();
                }
            }
        }.execute();
    }

    /**
     * Every failure, including an unexpected Exception, yields null, which leaves the widgets
     * unskinned instead of breaking the update.
     */
    private static SkinnedResources createSkinnedResources(Context context) {
        SkinnedResources skinnedResources = null;
        try {
            RuntimeSkinningHelper runtimeSkinningHelper = new RuntimeSkinningHelper();
            runtimeSkinningHelper.init(context);
            skinnedResources = runtimeSkinningHelper.getSkinnedResourcesForCurrentSkin(
                    "com.velnenor.advancedwidget.clock", null, context);
        } catch (SecurityException e) {
            // Skinning is not available
        } catch (RuntimeSkinningException e) {
            // Skinning not available / failed
        } catch (RemoteException e) {
            // Skinning not available
        } catch (Exception e) {
            // Skinning not available
        }
        return skinnedResources;
    }

    /**
     * Does nothing until skin resources exist. The icon is tinted with MULTIPLY, so the drawable's
     * own colours are multiplied by the theme colour, and every text view gets that same colour.
     */
    public static void applySkinnedResources(Context context, RemoteViews clock) {
        if (sSkinnedResources != null) {
            int colorSkinned = sSkinnedResources.getColor(R.color.theme_color);
            if (sSkinnedAlarmIcon == null) {
                sSkinnedAlarmIcon = Icon.createWithResource(context, R.drawable.alarm_icon);
                sSkinnedAlarmIcon.setTint(colorSkinned);
                sSkinnedAlarmIcon.setTintMode(PorterDuff.Mode.MULTIPLY);
            }

            clock.setImageViewIcon(R.id.alarmicon, sSkinnedAlarmIcon);
            clock.setTextColor(R.id.hour, colorSkinned);
            clock.setTextColor(R.id.minute, colorSkinned);
            clock.setTextColor(R.id.ampm, colorSkinned);
            clock.setTextColor(R.id.date, colorSkinned);
            clock.setTextColor(R.id.alarmtext, colorSkinned);
        }
    }
}
