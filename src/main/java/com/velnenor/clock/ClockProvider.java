/*
 * Base widget provider that turns broadcasts into RemoteViews updates for all of its widget
 * instances, while subclasses supply layouts, format strings and digit sizes through overridable
 * methods. onUpdate and a skin-change broadcast first make sure ClockPresenter's static skin is
 * loaded, holding the broadcast open with goAsync until the load finishes and the widgets are
 * pushed. Time, date, timezone, locale and next-alarm broadcasts rebuild every widget of this
 * class, but only while the user is unlocked. Each rebuild goes through updateWidget, which a
 * subclass implements and which may call adjustSizes to fit the layout to the widget's reported
 * size.
 */
package com.velnenor.clock;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.velnenor.advancedwidget.clock.cz.R;

public abstract class ClockProvider extends AppWidgetProvider {

    private static final String TAG = ClockProvider.class.getSimpleName();

    /**
     * Built lazily from the concrete subclass, so each provider class lists only its own widget
     * ids.
     */
    private ComponentName mComponentName;

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        // The first update in a process loads the skin before drawing. goAsync keeps the broadcast
        // alive until the callback calls finish, so that finish call must stay after the widgets
        // are updated.
        if (!ClockPresenter.hasBeenSkinned()) {
            final PendingResult asyncResult = goAsync();
            ClockPresenter.createSkinnedResourcesAsync(context, new Runnable() {
                @Override
                public void run() {
                    updateAppWidgets(context, appWidgetManager, appWidgetIds);
                    asyncResult.finish();
                }
            });
        } else {
            updateAppWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();

        // Special case, if the skin changed, rebuild all
        if ("com.velnenor.runtimeskinning.intent.SKIN_CHANGED".equals(action)) {
            final PendingResult asyncResult = goAsync();
            ClockPresenter.createSkinnedResourcesAsync(context, new Runnable() {
                @Override
                public void run() {
                    updateAllAppWidgets(context);
                    asyncResult.finish();
                }
            });
        } else {
            // super dispatches the standard widget actions to onUpdate and the other callbacks,
            // and the listed system broadcasts are then handled here as well.
            super.onReceive(context, intent);
            if (AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED.equals(action)
                    || Intent.ACTION_DATE_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                updateAllAppWidgets(context);
            }
        }
    }

    private ComponentName getComponentName(final Context context) {
        if (mComponentName == null) {
            mComponentName = new ComponentName(context, getClass());
        }

        return mComponentName;
    }

    /**
     * A resize or other option change rebuilds only the affected widget, so its layout is fitted
     * again to the new size.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews clock = updateWidget(context, appWidgetManager, appWidgetId);
        if (clock != null) {
            appWidgetManager.updateAppWidget(appWidgetId, clock);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    private void updateAllAppWidgets(final Context context) {
        // Skipped while the user is locked, so no rebuild happens from these broadcasts until the
        // user unlocks.
        if (CompatUtils.isUserUnlocked(context)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(getComponentName(context));
            updateAppWidgets(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * A null RemoteViews from updateWidget skips that id, and the widget keeps showing its
     * previous content.
     */
    private void updateAppWidgets(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews clock = updateWidget(context, appWidgetManager, appWidgetId);
            if (clock != null) {
                appWidgetManager.updateAppWidget(appWidgetId, clock);
            }
        }
    }

    /**
     * Without options there is nothing to fit against, so the layout counts as fitting and no
     * fallback is applied; false comes only from ClockPresenter.adjustSizes.
     */
    protected boolean adjustSizes(RemoteViews clock, int appWidgetId, Context context, Bundle options, boolean landscape) {
        Point size = null;
        boolean adjusted = false;
        if (options != null) {
            size = getWidgetSize(options, context, landscape);
            adjusted = ClockPresenter.adjustSizes(context, clock, size, this, landscape);
        } else {
            adjusted = true;
        }

        return adjusted;
    }

    /**
     * Landscape pairs the maximum width with the minimum height, and portrait the minimum width
     * with the maximum height. The options are in dp, so multiplying by density gives pixels: 110
     * dp at density 2.0 becomes 220 px. A missing option stays negative (-1 becomes -2), which
     * ClockPresenter.adjustSizes treats as an unknown size.
     */
    private static Point getWidgetSize(Bundle options, Context context, boolean landscape) {
        int width;
        int height;

        if (landscape) {
            width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, -1);
            height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, -1);
        } else {
            width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, -1);
            height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, -1);
        }

        final float scale = context.getResources().getDisplayMetrics().density;

        return new Point((int) (width * scale), (int) (height * scale));
    }

    protected abstract int getLandscapeLayout();

    protected abstract int getPortraitLayout();

    /**
     * Builds the views for one widget id; returning null makes the callers skip that id.
     */
    protected abstract RemoteViews updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Default format and size getters read shared resources; subclasses override them to use their
     * own.
     */
    protected String get12HourFormat(Context context) {
        return context.getResources().getString(R.string.initial_hourformat_12hour);
    }

    protected float getClockDigitSizeLand(Context context) {
        return context.getResources().getDimension(R.dimen.hs_clock_digits_size_land);
    }

    protected float getClockDigitSizePort(Context context) {
        return context.getResources().getDimension(R.dimen.hs_clock_digits_size);
    }

    protected String getDateFormat(Context context) {
        return context.getResources().getString(R.string.dateformat_homescreen);
    }

    protected String getAMPMFormat(Context context) {
        return context.getResources().getString(R.string.initial_ampmformat_12hour);
    }

    protected int getMaxAMPMLength(Context context) {
        return context.getResources().getInteger(R.integer.max_ampm_chars);
    }

    /**
     * The default of 1 gives minutes the same font size as hours.
     */
    protected float getMinuteToHourFontSizeRatio(Context context) {
        return 1;
    }
}
