/*
 * Plain white clock variant that supplies its layouts and a 12-hour format string.
 */
package com.velnenor.stylecoverclock;

import android.content.Context;

import com.velnenor.advancedwidget.clock.cz.R;

public class SCWhiteDigitalClockPlain extends SCDigitalClockProvider {
    @Override
    protected int getLandscapeLayout() {
        // Same layout as portrait, so rotating changes only the sizing done by the parent.
        return R.layout.stylecover_clock_plain;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.stylecover_clock_plain;
    }

    @Override
    protected String get12HourFormat(Context context) {
        return context.getResources().getString(R.string.plain_initial_hourformat_12hour);
    }
}
