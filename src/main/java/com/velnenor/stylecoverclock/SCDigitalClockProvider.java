/*
 * Builds the widget's RemoteViews by filling a portrait and a landscape copy the same way and
 * joining them into one view that follows orientation. Each copy gets the same clock and date
 * data, and is then sized for its orientation with the same widget options. Subclasses supply the
 * layouts.
 */
package com.velnenor.stylecoverclock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.velnenor.advancedwidget.clock.cz.R;
import com.velnenor.clock.ClockPresenter;
import com.velnenor.clock.ClockProvider;

public abstract class SCDigitalClockProvider extends ClockProvider {
    private static final String TAG = SCDigitalClockProvider.class.getSimpleName();

    @Override
    protected RemoteViews updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId) {

        // Stays null when the widget info lookup fails, so callers receive null rather than a
        // half-built view.
        RemoteViews views = null;

        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        // A null result means the id is not bound to a provider, so nothing is built.
        if (widgetInfo != null) {

            RemoteViews viewsPort = new RemoteViews(context.getPackageName(), getPortraitLayout());
            ClockPresenter.updateClockDateView(context, viewsPort, this);
            adjustSizes(viewsPort, appWidgetId, context, appWidgetOptions, false);

            RemoteViews viewsLand = new RemoteViews(context.getPackageName(), getLandscapeLayout());
            ClockPresenter.updateClockDateView(context, viewsLand, this);
            adjustSizes(viewsLand, appWidgetId, context, appWidgetOptions, true);

            // The RemoteViews landscape/portrait constructor picks between the two at display
            // time.
            views = new RemoteViews(viewsLand, viewsPort);
        } else {
            Log.w(TAG, "Couldn't retrieve AppWidgetProviderInfo for widget with id " + appWidgetId
                    + ". Request to AppWidgetManager returned null. Check if widget is bound to provider.");
        }
        return views;
    }

    @Override
    protected float getClockDigitSizeLand(final Context context) {
        // Both orientations return this same dimension, so digits keep one size when rotated.
        return context.getResources().getDimension(R.dimen.sc_clock_digits_size);
    }

    @Override
    protected float getClockDigitSizePort(final Context context) {
        return context.getResources().getDimension(R.dimen.sc_clock_digits_size);
    }
}
