/*
 * Fits a clock widget's contents into a pixel box by changing a live View hierarchy (clockView),
 * measuring it, and copying each size, padding and visibility change onto a RemoteViews. The
 * measurements come only from the live views, so the two must be given the same changes.
 * fitClockLayout drives the work in order. It resets the digit, am/pm, date and alarm text to
 * their default sizes and sample content, and shrinks the am/pm-date and alarm lines by a few
 * percent. It then works out the height left for the time, shrinks the digits until they fit, and
 * hides the date and then the alarm if the clock is still too tall. Instances of HSAnalogClock
 * skip the digit steps; instead the box width plus the text heights are compared against the box
 * height.
 */
package com.velnenor.clock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextClock;
import android.widget.TextView;

import com.velnenor.advancedwidget.clock.cz.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

final class Layouter {
    private static final String TAG = Layouter.class.getSimpleName();
    /**
     * Returns whether the date text fits within maxLayoutSize.x. The flag stays true when the
     * combined am/pm-date line has a visible am/pm, since that line is shrunk instead of checked.
     * The hierarchy must contain an alarm view with an alarmtext child and either an ampmdate or a
     * date view, because these are measured without null checks.
     */
    public static boolean fitClockLayout(Context context,
                                             View clockView,
                                             RemoteViews rv,
                                             Point maxLayoutSize,
                                             ClockProvider clockInfo,
                                             boolean isDisplayLandscape) {
        boolean dateEnabled = true;
        boolean ampmDateEnabled = false;
        // When an ampmdate container exists, it stands in as dateView, so its measured height is
        // what counts as the date height later on.
        View dateView = clockView.findViewById(R.id.ampmdate);
        if (dateView != null) {
            // Old layout
            // Combine am/pm and date on the same line
            ampmDateEnabled = true;
        } else {
            // Old layout, but without am/pm
            dateView = clockView.findViewById(R.id.date);
        }

        TextClock amPmView = clockView.findViewById(R.id.ampm);
        View alarmView = clockView.findViewById(R.id.alarm);
        final boolean is24HourFormat = DateFormat.is24HourFormat(context);
        // Only a 12-hour pattern that equals "hh" sets this flag. It picks the 12-hour sample hour
        // in resetDigitalTimeLayout and forces the alarm, date and am/pm sizes onto the
        // RemoteViews in fitAlarmTextWidth.
        final boolean is12HFormatWithLeadingZero = clockInfo.get12HourFormat(context)
                .equals("hh");
        float minToHourRatio = clockInfo.getMinuteToHourFontSizeRatio(context);

        if (!(clockInfo instanceof HSAnalogClock)) {
            resetDigitalTimeLayout(context, clockView, rv, clockInfo,
                    is24HourFormat, is12HFormatWithLeadingZero, isDisplayLandscape, minToHourRatio);
        }
        Resources r = context.getResources();
        // At or below the small_widget_max_size width, resetAMPMLayout hides am/pm even in 12-hour
        // mode.
        boolean smallSize = (maxLayoutSize.x <=
                r.getDimensionPixelSize(R.dimen.small_widget_max_size));
        if (amPmView != null) {
            resetAMPMLayout(amPmView, rv, is24HourFormat, clockInfo.getMaxAMPMLength(context),
                    smallSize);
        }
        resetDateLayout(context, dateView);

        // On a combined line with am/pm showing, both texts are shrunk together by up to 5%.
        // Otherwise only the date width is tested, and that result becomes the return value.
        if (ampmDateEnabled) {
            rv.setViewVisibility(R.id.ampmdate, View.VISIBLE);
            clockView.findViewById(R.id.ampmdate).setVisibility(View.VISIBLE);
            if (amPmView != null && amPmView.getVisibility() == View.VISIBLE) {
                fitAmPmDateViewWidth(dateView, rv, maxLayoutSize.x);
            } else {
                dateEnabled = isTextWidthOk(clockView, R.id.date, maxLayoutSize.x);
            }
        } else {
            rv.setViewVisibility(R.id.date, View.VISIBLE);
            dateEnabled = isTextWidthOk(clockView, R.id.date, maxLayoutSize.x);
        }
        // The alarm must be shown or hidden first, because fitAlarmTextWidth measures the alarm
        // view as it stands.
        resetAlarmLayout(alarmView, rv);
        fitAlarmTextWidth(clockView, rv, maxLayoutSize.x, is12HFormatWithLeadingZero);

        //Update measurements after the text size changes are done
        dateView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        alarmView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        int dateHeight = dateView.getMeasuredHeight();
        int alarmHeight = alarmView.getMeasuredHeight();

        //Height left for the time after the date and alarm texts
        int availableHeight = maxLayoutSize.y - dateHeight - alarmHeight;
        if (availableHeight < dateView.getMeasuredHeight()) {
            availableHeight = dateView.getMeasuredHeight();
        }

        if (!(clockInfo instanceof HSAnalogClock)) {
            fitDigitalTimeLayout(r, clockView, rv,
                    maxLayoutSize.x, availableHeight, minToHourRatio);
        }
        // Measures the whole clock at its new sizes. The box height is compared against this, not
        // against the sum computed above.
        clockView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float maxHeightNeeded = clockView.getMeasuredHeight();

        if (!(clockInfo instanceof HSAnalogClock)) {
            // Hiding goes in a fixed order: the date line first, then a new measure, then the
            // alarm. Nothing is measured after the alarm is hidden, because no later step uses the
            // height.
            if (maxLayoutSize.y < maxHeightNeeded) {
                if (ampmDateEnabled) {
                    rv.setViewVisibility(R.id.ampmdate, View.GONE);
                    clockView.findViewById(R.id.ampmdate).setVisibility(View.GONE);
                } else {
                    rv.setViewVisibility(R.id.date, View.GONE);
                    dateView.setVisibility(View.GONE);
                }
                clockView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                maxHeightNeeded = clockView.getMeasuredHeight();
            }

            if (maxLayoutSize.y < maxHeightNeeded) {
                alarmView.setVisibility(View.GONE);
                rv.setViewVisibility(R.id.alarm, View.GONE);
            }
        } else { // For analog clock
            // Example with width 150, date 30 and alarm 30. At height 170, 150+30 exceeds the
            // height, so both texts are hidden. At height 200, 180 fits but 210 does not, so the
            // date is hidden only while the alarm is visible. At height 220, the date is shown.
            if (maxLayoutSize.x + dateHeight > maxLayoutSize.y) {
                //Hide the date and alarm texts as they are not visible or shrinked
                //Make the date layout visibility gone
                rv.setViewVisibility(R.id.date, View.GONE);
                clockView.findViewById(R.id.date).setVisibility(View.GONE);
                alarmView.setVisibility(View.GONE);
                rv.setViewVisibility(R.id.alarm, View.GONE);
            } else if (maxLayoutSize.x + dateHeight +
                    alarmHeight > maxLayoutSize.y) {
                if (alarmView.getVisibility() == View.VISIBLE) {
                    rv.setViewVisibility(R.id.date, View.GONE);
                    clockView.findViewById(R.id.date).setVisibility(View.GONE);
                }
            } else {
                rv.setViewVisibility(R.id.date, View.VISIBLE);
                clockView.findViewById(R.id.date).setVisibility(View.VISIBLE);
            }
        }
        return dateEnabled;
    }

    /**
     * Sets the hour size from the landscape or portrait dimension and the minute size to hour size
     * times the ratio, on both the live and remote views. It then writes a fixed sample time into
     * the live digits, so later measurements do not depend on the current time.
     */
    private static void resetDigitalTimeLayout(Context context,
                                               View clockView,
                                               RemoteViews rv,
                                               ClockProvider clockInfo,
                                               boolean is24HourFormat,
                                               boolean is12HFormatWithLeadingZero,
                                               boolean isDisplayLandscape,
                                               float minToHourRatio) {
        TextClock hr = clockView.findViewById(R.id.hour);
        TextClock min = clockView.findViewById(R.id.minute);
        float hourFontSize = 0.0f;
        if (isDisplayLandscape) {
            hourFontSize = clockInfo.getClockDigitSizeLand(context);
        } else {
            hourFontSize = clockInfo.getClockDigitSizePort(context);
        }
        rv.setTextViewTextSize(R.id.hour, TypedValue.COMPLEX_UNIT_PX, hourFontSize);
        rv.setTextViewTextSize(R.id.minute, TypedValue.COMPLEX_UNIT_PX, hourFontSize * minToHourRatio);
        hr.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourFontSize);
        min.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourFontSize * minToHourRatio);
        // The calendar is in GMT and only its fields are set, so the sample is formatted exactly
        // as given, whatever the device zone.
        Calendar dtime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        if (is24HourFormat) {
            // The search runs on the joined string, so the test is whether the text locale's
            // language code appears anywhere in "ar,be,fa,mr,my,ne". Those languages get a
            // different sample time.
            if (TextUtils.indexOf(
                    "ar,be,fa,mr,my,ne", hr.getPaint().getTextLocale().getLanguage()) < 0) {
                dtime.set(1900, 1, 1, 00, 00, 00);
                hr.setText(DateFormat.format(hr.getFormat24Hour(), dtime));
                min.setText(DateFormat.format(min.getFormat24Hour(), dtime));
            } else {
                dtime.set(1900, 1, 1, 23, 33, 00);
                hr.setText(DateFormat.format(hr.getFormat24Hour(), dtime));
                min.setText(DateFormat.format(min.getFormat24Hour(), dtime));
            }
        } else { //12 Hour format
            if (TextUtils.indexOf(
                    "ar,be,fa,mr,my,ne", hr.getPaint().getTextLocale().getLanguage()) < 0) {
                // In 12-hour mode, the sample hour is 4 when the pattern is "hh" and 10 otherwise,
                // with minutes set to 00.
                if (is12HFormatWithLeadingZero) {
                    dtime.set(1900, 1, 1, 04, 00, 00);
                } else {
                    dtime.set(1900, 1, 1, 10, 00, 00);
                }
                hr.setText(DateFormat.format(hr.getFormat12Hour(), dtime));
                min.setText(DateFormat.format(min.getFormat12Hour(), dtime));
            } else {
                dtime.set(1900, 1, 1, 12, 33, 00);
                hr.setText(DateFormat.format(hr.getFormat12Hour(), dtime));
                min.setText(DateFormat.format(min.getFormat12Hour(), dtime));
            }
        }
    }

    /**
     * Reduces the hour size 1px at a time, with the minute size following the ratio, until the
     * time is narrower than maxWidth. It also keeps going while the time is at least maxHeight
     * tall, but only until the hour size reaches hs_min_time_font_size. The width limit alone can
     * shrink the size all the way to 0.
     */
    private static void fitDigitalTimeLayout(Resources r,
                                             View clockView,
                                             RemoteViews rv,
                                             int maxWidth,
                                             int maxHeight,
                                             float minToHourRatio) {
        View timeView = clockView.findViewById(R.id.time);
        TextClock hr = timeView.findViewById(R.id.hour);
        TextClock min = timeView.findViewById(R.id.minute);

        ViewGroup.MarginLayoutParams hourLayoutParams = (ViewGroup.MarginLayoutParams) hr.getLayoutParams();
        ViewGroup.MarginLayoutParams minLayoutParams = (ViewGroup.MarginLayoutParams) min.getLayoutParams();

        float currentHourFontSize = hr.getTextSize();
        float newMinuteFontSize = currentHourFontSize * minToHourRatio;

        float topMarginPaddingPxHour = hourLayoutParams.topMargin;
        float topMarginPaddingPxMin = minLayoutParams.topMargin;
        // The hour view's bottom margin sets the bottom padding of both hour and minute.
        float bottomMarginPadding = hourLayoutParams.bottomMargin;
        //Redo the layout from initial point
        timeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float startHourFontSize = currentHourFontSize;
        float startMinFontSize = currentHourFontSize * minToHourRatio;

        float newTopMarginPaddingPxHour = 0;
        float newTopMarginPaddingPxMin = 0;
        float newBottomMarginPadding = 0;

        int minHeight = r.getDimensionPixelSize(R.dimen.hs_min_time_font_size);

        while (currentHourFontSize > 0 &&
                (timeView.getMeasuredWidth() >= maxWidth
                        || (timeView.getMeasuredHeight() >= maxHeight
                        && currentHourFontSize > minHeight))) {
            currentHourFontSize--;
            newMinuteFontSize = currentHourFontSize * minToHourRatio;
            hr.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentHourFontSize);
            min.setTextSize(TypedValue.COMPLEX_UNIT_PX, newMinuteFontSize);

            //Adjust margins
            newTopMarginPaddingPxHour = (currentHourFontSize - startHourFontSize)
                    * topMarginPaddingPxHour / startHourFontSize;
            newTopMarginPaddingPxMin = (newMinuteFontSize - startMinFontSize)
                    * topMarginPaddingPxMin / startMinFontSize;
            newBottomMarginPadding = (currentHourFontSize - startHourFontSize)
                    * bottomMarginPadding / startHourFontSize;

            hr.setPadding(0, Math.round(newTopMarginPaddingPxHour), 0,
                    Math.round(newBottomMarginPadding));
            min.setPadding(0, Math.round(newTopMarginPaddingPxMin), 0,
                    Math.round(newBottomMarginPadding));

            timeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }

        // Sizes go to the RemoteViews only if the loop ran at least once. Padding is always sent,
        // and it is zero when nothing shrank, which clears any earlier padding on the remote
        // views.
        if (startHourFontSize > currentHourFontSize) {
            rv.setTextViewTextSize(R.id.hour,
                    TypedValue.COMPLEX_UNIT_PX, currentHourFontSize);
            rv.setTextViewTextSize(R.id.minute,
                    TypedValue.COMPLEX_UNIT_PX, newMinuteFontSize);
        }
        rv.setViewPadding(R.id.hour, 0, Math.round(newTopMarginPaddingPxHour), 0,
                Math.round(newBottomMarginPadding));
        rv.setViewPadding(R.id.minute, 0, Math.round(newTopMarginPaddingPxMin), 0,
                Math.round(newBottomMarginPadding));
    }

    /**
     * Hides am/pm in 24-hour mode or on small widgets. Otherwise it formats PM and AM samples and
     * hides am/pm if either is longer than maxAMPMlength characters. If neither is too long, it
     * leaves the wider of the two in the live view for later measurements. Only visibility is sent
     * to the RemoteViews, never the text.
     */
    private static void resetAMPMLayout(TextClock ampm,
                                        RemoteViews rv,
                                        boolean is24HourFormat,
                                        int maxAMPMlength,
                                        boolean isSmallSize) {
        if (is24HourFormat || isSmallSize) {
            //Hide AM/PM
            ampm.setVisibility(View.GONE);
            rv.setViewVisibility(R.id.ampm, View.GONE);
        } else {//12 Hour format, show am/pm
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            //Check the lengths in case of language change
            cal.set(1900, 1, 1, 20, 33, 00); // 20 for PM and 10 for AM beacuse of leading zero
            CharSequence pmString = DateFormat.format(ampm.getFormat12Hour(), cal);
            cal.set(1900, 1, 1, 10, 33, 00); // Minutes are 33 because of leading zero
            CharSequence amString = DateFormat.format(ampm.getFormat12Hour(), cal);

            if (Math.max(pmString.length(), amString.length()) > maxAMPMlength) {
                //Hide AM/PM
                ampm.setVisibility(View.GONE);
                rv.setViewVisibility(R.id.ampm, View.GONE);
            } else { //Keep the wider of the AM and PM strings
                ampm.setVisibility(View.VISIBLE);
                rv.setViewVisibility(R.id.ampm, View.VISIBLE);
                ampm.setText(pmString);
                //Measure the pmString with the default fonts
                ampm.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int pmLength = ampm.getMeasuredWidth();
                ampm.setText(amString);
                //Measure the amString with the default fonts
                ampm.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int amLength = ampm.getMeasuredWidth();

                // When the widths are equal, the AM string is left in place.
                if (amLength < pmLength) {
                    ampm.setText(pmString);
                }
            }
        }
    }

    /**
     * Resets only the live date size: hs_date_text_size when dateView is itself a TextView, or
     * hs_thin_date_font_size on its date child when it is a container. The remote date size is set
     * later, in fitAlarmTextWidth or fitAmPmDateViewWidth, and only under their conditions.
     */
    private static void resetDateLayout(Context context, View dateView) {
        float dateFontSize = 0f;
        if (dateView != null) {
            if (dateView instanceof TextView) { //Old layout that has date and weekday separately
                dateFontSize = context.getResources().getDimension(R.dimen.hs_date_text_size);
                ((TextView) dateView).setTextSize(TypedValue.COMPLEX_UNIT_PX, dateFontSize);
            } else { // date_view is a view having the date and weekday in same line
                dateFontSize = context.getResources().getDimension(R.dimen.hs_thin_date_font_size);
                TextView dateTextView = dateView.findViewById(R.id.date);
                dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateFontSize);
            }
        }
    }

    /**
     * The alarm view is visible exactly when its text is non-empty.
     */
    private static void resetAlarmLayout(View alarm, RemoteViews rv) {
        TextView alarmText = alarm.findViewById(R.id.alarmtext);
        if (TextUtils.isEmpty(alarmText.getText())) {
            alarm.setVisibility(View.GONE);
            rv.setViewVisibility(R.id.alarm, View.GONE);
        } else {
            alarm.setVisibility(View.VISIBLE);
            rv.setViewVisibility(R.id.alarm, View.VISIBLE);
        }
    }

    /**
     * Shrinks the alarm text 1px per step while it is wider than maxWidth, to no less than 95% of
     * its size. For example, 40px allows 39 and then 38 before 38 > 38 fails. The new sizes go to
     * the RemoteViews only if the text shrank or the pattern is "hh". In that case the live date
     * size is copied too, and with "hh" the am/pm is also given the date size.
     */
    private static void fitAlarmTextWidth(View clockView,
                                          RemoteViews rv, int maxWidth, boolean is12HFormatWithLeadingZero) {
        boolean textGotSmaller = false;
        View alarm = clockView.findViewById(R.id.alarm);
        TextView alarmText = alarm.findViewById(R.id.alarmtext);

        float alarmTextSize = alarmText.getTextSize();
        alarm.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        float minFontSize = 0.95f * alarmTextSize;
        
        while (alarmTextSize > minFontSize && maxWidth < alarm.getMeasuredWidth()) {
            alarmTextSize--;
            alarmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, alarmTextSize);
            alarm.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            textGotSmaller = true;
        }

        if (textGotSmaller || is12HFormatWithLeadingZero) {
            rv.setTextViewTextSize(R.id.alarmtext, TypedValue.COMPLEX_UNIT_PX, alarmTextSize);
            // R.id.date must resolve to a TextView here, or the cast fails.
            float dateFontSize = ((TextView) (clockView.findViewById(R.id.date))).getTextSize();
            rv.setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_PX, dateFontSize);
            if (is12HFormatWithLeadingZero) {
                rv.setTextViewTextSize(R.id.ampm, TypedValue.COMPLEX_UNIT_PX, dateFontSize);
            }
        }
    }

    /**
     * Measures with no constraint. A width equal to maxWidth still counts as fitting.
     */
    private static boolean isTextWidthOk(View clockView, int text_view_id, int maxWidth) {
        TextView date = clockView.findViewById(text_view_id);
        date.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return date.getMeasuredWidth() <= maxWidth ;
    }

    /**
     * Receives the ampmdate container as clockView and searches only inside it for ampm, date and
     * alarmtext. Each step lowers textSize by 2, with am/pm taking the odd value and the date the
     * even one. For example, from 30: am/pm gets 29 and date 28, and then 28 > 28.5 fails, so the
     * loop stops. The RemoteViews is then given the final textSize for both.
     */
    private static void fitAmPmDateViewWidth(View clockView, RemoteViews rv, int maxWidth) {
        boolean isTooWide = false;
        TextView amPmTextView = clockView.findViewById(R.id.ampm);
        TextView dateTextView = clockView.findViewById(R.id.date);
        float textSize = dateTextView.getTextSize();
        clockView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float minFontSize = 0.95f * textSize;
        while (textSize > minFontSize
                && maxWidth < clockView.getMeasuredWidth()) {
            // Get smaller and make room
            textSize--;
            amPmTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textSize--;
            dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            clockView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            isTooWide = true;
        }
        if (isTooWide) {
            rv.setTextViewTextSize(R.id.ampm,
                    TypedValue.COMPLEX_UNIT_PX, textSize);
            rv.setTextViewTextSize(R.id.date,
                    TypedValue.COMPLEX_UNIT_PX, textSize);
            TextView alarmtextView = clockView.findViewById(R.id.alarmtext);
            // An alarmtext inside this container has its current live size copied to the
            // RemoteViews as is.
            if (alarmtextView != null) {
                float currentAlarmTextSize = alarmtextView.getTextSize();
                rv.setTextViewTextSize(R.id.alarmtext,
                        TypedValue.COMPLEX_UNIT_PX, currentAlarmTextSize);
            }
        }
    }
}
