/*
 * Builds each home-screen clock as a pair of RemoteViews, one landscape and one portrait, so the
 * host can switch between them on rotation without a new update. Each layout is filled by
 * ClockPresenter, fitted to the widget's size, and given the fixed date format if fitting fails.
 * Subclasses supply only layouts, formats and sizes.
 */
package com.velnenor.clock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

public abstract class HSClockProvider extends ClockProvider {

    private static final String TAG = ClockProvider.class.getSimpleName();

    /**
     * Load clock widget for the sent in id
     */
    @Override
    protected RemoteViews updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // Null info means the id is not bound to a provider, so nothing is built and the caller
        // skips this widget.
        AppWidgetProviderInfo widgetProviderInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        RemoteViews rv;
        if (widgetProviderInfo != null) {
            RemoteViews portrait = new RemoteViews(context.getPackageName(), getPortraitLayout());
            ClockPresenter.updateClockDateView(context, portrait, this);
            if (!adjustSizes(portrait, appWidgetId, context, options, false)) {
                // The clock could not be fit; fall back to the small date format.
                ClockPresenter.updateDateForced(context, portrait, this, true);
            }
            RemoteViews landscape = new RemoteViews(context.getPackageName(), getLandscapeLayout());
            ClockPresenter.updateClockDateView(context, landscape, this);
            if (!adjustSizes(landscape, appWidgetId, context, options, true)) {
                // The clock could not be fit; fall back to the small date format.
                ClockPresenter.updateDateForced(context, landscape, this, true);
            }
            // The host picks the landscape or portrait views by orientation; both come from this
            // package.
            rv = new RemoteViews(landscape, portrait);
        } else {
            Log.w(TAG, "Couldn't retrieve AppWidgetProviderInfo for widget with id " + appWidgetId
                    + ". Request to AppWidgetManager returned null. Check if widget is bound to provider.");
            rv = null;
        }
        return rv;
    }
}
