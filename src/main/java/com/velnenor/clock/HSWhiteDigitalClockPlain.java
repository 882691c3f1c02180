/*
 * Plain white digital clock widget that supplies plain portrait and landscape layouts, the plain
 * 12-hour hour format and its own digit sizes, and keeps the ClockProvider defaults for the date,
 * AM/PM and ratio settings.
 */
package com.velnenor.clock;

import android.content.Context;

import com.velnenor.advancedwidget.clock.cz.R;

public class HSWhiteDigitalClockPlain extends HSClockProvider {

    @Override
    protected int getLandscapeLayout() {
        return R.layout.homescreen_clock_plain_land;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.homescreen_clock_plain;
    }

    @Override
    protected String get12HourFormat(Context context) {
        return context.getResources().getString(R.string.plain_initial_hourformat_12hour);
    }

    /**
     * The landscape and portrait digit sizes come from separate dimensions, so each orientation
     * can be tuned on its own.
     */
    @Override
    protected float getClockDigitSizeLand(Context context) {
        return context.getResources().getDimension(R.dimen.hs_clock_digits_size_plain_land);
    }

    @Override
    protected float getClockDigitSizePort(Context context) {
        return context.getResources().getDimension(R.dimen.hs_clock_digits_size_plain);
    }
}
