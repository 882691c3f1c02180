/*
 * Vertical white digital clock widget with its own portrait and landscape layouts. It overrides
 * every format and size default of ClockProvider, that is the hour, date and AM/PM formats, the
 * digit sizes and the AM/PM length limit, and keeps only the default minute-to-hour ratio of 1.
 */
package com.velnenor.clock;

import android.content.Context;

import com.velnenor.advancedwidget.clock.cz.R;

public class HSWhiteVerticalDigitalClock extends HSClockProvider {

    @Override
    protected int getLandscapeLayout() {
        return R.layout.homescreen_vert_clock_land;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.homescreen_vert_clock;
    }

    @Override
    protected String get12HourFormat(Context context) {
        return context.getResources().getString(R.string.initial_vert_hourformat_12hour);
    }

    @Override
    protected float getClockDigitSizeLand(Context context) {
        return context.getResources().getDimension(R.dimen.hs_vert_clock_digits_size_land);
    }

    @Override
    protected float getClockDigitSizePort(Context context) {
        return context.getResources().getDimension(R.dimen.hs_vert_clock_digits_size);
    }

    /**
     * The thin clock shares this date resource, so changing it affects both widgets.
     */
    @Override
    protected String getDateFormat(Context context) {
        return context.getResources().getString(R.string.vert_dateformat_homescreen);
    }

    @Override
    protected String getAMPMFormat(Context context) {
        return context.getResources().getString(R.string.initial_vert_ampmformat_12hour);
    }

    /**
     * Caps the AM/PM text at the length given by the vertical resource rather than the default
     * limit.
     */
    @Override
    protected int getMaxAMPMLength(Context context) {
        return context.getResources().getInteger(R.integer.max_vert_ampm_chars);
    }
}
