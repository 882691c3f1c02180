/*
 * Thin white digital clock widget that uses one layout for both orientations and gives minutes a
 * different font size from hours. It uses the vertical date format and a condensed AM/PM format.
 */
package com.velnenor.clock;

import android.content.Context;

import com.velnenor.advancedwidget.clock.cz.R;

public class HSWhiteDigitalClockThin extends HSClockProvider {

    // Note that there are no landscape-specific values
    @Override
    protected int getLandscapeLayout() {
        return R.layout.homescreen_clock_sony_thin;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.homescreen_clock_sony_thin;
    }

    /**
     * Replaces the base ratio of 1 with minute size divided by hour size; for example, dimensions
     * of 40 and 80 would give 0.5.
     */
    @Override
    protected float getMinuteToHourFontSizeRatio(Context context) {
        float minuteFontSize = context.getResources().getDimension(R.dimen.hs_thin_minute_digits_size);
        float hourFontSize = context.getResources().getDimension(R.dimen.hs_thin_hour_digits_size);
        return minuteFontSize / hourFontSize;
    }

    /**
     * Both orientations return the hour digit size, matching the single layout that both
     * orientations share.
     */
    @Override
    protected float getClockDigitSizeLand(Context context) {
        return context.getResources().getDimension(R.dimen.hs_thin_hour_digits_size);
    }

    @Override
    protected float getClockDigitSizePort(Context context) {
        return context.getResources().getDimension(R.dimen.hs_thin_hour_digits_size);
    }

    /**
     * Uses the same date resource as the vertical clock, so changing that resource changes both
     * widgets.
     */
    @Override
    protected String getDateFormat(Context context) {
        return context.getResources().getString(R.string.vert_dateformat_homescreen);
    }

    @Override
    protected String getAMPMFormat(Context context) {
        return context.getResources().getString(R.string.initial_condensed_ampmformat_12hour);
    }

    /**
     * Uses the same AM/PM length limit resource as the vertical clock.
     */
    @Override
    protected int getMaxAMPMLength(Context context) {
        return context.getResources().getInteger(R.integer.max_vert_ampm_chars);
    }
}
