/*
 * Analog home-screen clock widget that supplies analog portrait and landscape layouts and the
 * plain 12-hour hour format, and keeps the other ClockProvider defaults.
 */
package com.velnenor.clock;

import android.content.Context;

import com.velnenor.advancedwidget.clock.cz.R;

public class HSAnalogClock extends HSClockProvider {

    @Override
    protected int getLandscapeLayout() {
        return R.layout.homescreen_clock_analog_land;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.homescreen_clock_analog;
    }

    @Override
    protected String get12HourFormat(Context context) {
        return context.getResources().getString(R.string.plain_initial_hourformat_12hour);
    }
}
