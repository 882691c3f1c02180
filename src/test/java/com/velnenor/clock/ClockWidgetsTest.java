/*
 * Robolectric tests that place the clock widgets as a launcher would and check what they show.
 * They check the time and date texts, which parts are shown at each size, the next-alarm line,
 * skin colours and the tap action. Each test binds a widget through HomeScreen's place and resize
 * helpers, which broadcast update and options-changed intents and idle the main looper. It then
 * reads the resulting view from the shadow AppWidgetManager. setUp fixes the locale, time zone,
 * clock, hour mode and user state, and resets the static skinned flag, so every expected string
 * below follows from those values.
 */
package com.velnenor.clock;

import static com.velnenor.clock.HomeScreen.manager;
import static com.velnenor.clock.HomeScreen.place;
import static com.velnenor.clock.HomeScreen.resize;
import static com.velnenor.clock.HomeScreen.send;
import static com.velnenor.clock.HomeScreen.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.velnenor.advancedwidget.clock.cz.R;
import com.velnenor.runtimeskinning.RuntimeSkinningHelper;
import com.velnenor.stylecoverclock.SCWhiteDigitalClockPlain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUserManager.UserState;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetsTest {

    private static final long NOW = 1804169220000L; // Thursday 4 March 2027, 14:07 UTC
    private static final long ALARM = 1804231800000L; // Friday 5 March 2027, 07:30 UTC
    /**
     * Width and height in dp, passed as both the portrait and landscape size; assertShowsTime
     * expects am/pm and the long date at this size.
     */
    private static final int[] LARGE = {400, 200};

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // US locale gives the English weekday and month names in the expected dates.
        Locale.setDefault(Locale.US);
        // With UTC, NOW reads as 14:07, so the hour is 2 in 12-hour mode and 14 in 24-hour mode.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SystemClock.setCurrentTimeMillis(NOW);
        hourMode("12");
        // An unlocked user lets the alarm-change broadcast redraw widgets, as
        // alarmChangeRedrawsEveryWidgetUnlessLocked relies on.
        userState(UserState.STATE_RUNNING_UNLOCKED);
        // The skin loads at once, and each test starts unskinned, as a new process does.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A static field, so it is set with a null receiver; getDeclaredField throws
        // NoSuchFieldException if the field is renamed.
        Field skinned = ClockPresenter.class.getDeclaredField("sHasBeenSkinned");
        skinned.setAccessible(true);
        skinned.set(null, false);
    }

    @Test
    public void plainClockShowsTimeAndDate() throws Exception {
        // The plain and style-cover clocks give an unpadded 12-hour hour and the long date, while
        // the thin and vertical ones pad to two digits and abbreviate.
        assertShowsTime(HSWhiteDigitalClockPlain.class, "2", "14", "Thursday, March 4");
    }

    @Test
    public void thinClockShowsTimeAndDate() throws Exception {
        assertShowsTime(HSWhiteDigitalClockThin.class, "02", "14", "Thu, Mar 4");
    }

    @Test
    public void verticalClockShowsTimeAndDate() throws Exception {
        assertShowsTime(HSWhiteVerticalDigitalClock.class, "02", "14", "Thu, Mar 4");
    }

    @Test
    public void analogClockShowsDate() throws Exception {
        // Narrow and tall in dp, so the date must still show under the dial at this size.
        int[] size = {150, 250};
        View view = placed(HSAnalogClock.class, size);
        assertEquals("Thursday, March 4", text(view, R.id.date));
        assertTrue(visible(view.findViewById(R.id.date)));
    }

    @Test
    public void styleCoverClockShowsTimeAndDate() throws Exception {
        assertShowsTime(SCWhiteDigitalClockPlain.class, "2", "14", "Thursday, March 4");
    }

    @Test
    public void resizeToSmallHidesAmPmAndShortensDate() throws Exception {
        int id = place(HSWhiteDigitalClockPlain.class);
        // The widget is first laid out large, so the test checks shrinking rather than a first
        // layout at the small size.
        resize(id, LARGE, LARGE);
        int[] small = {120, 200};
        // At 120 dp wide, am/pm is hidden and the date falls back to weekday and day only.
        resize(id, small, small);
        View view = view(id);
        assertFalse(visible(view.findViewById(R.id.ampm)));
        assertEquals("Thu 4", text(view, R.id.date));
    }

    @Test
    public void nextAlarmShowsWeekdayAndTime() throws Exception {
        View view = placed(HSWhiteDigitalClockPlain.class, LARGE);
        // With no alarm set, the alarm row is hidden.
        assertFalse(visible(view.findViewById(R.id.alarm)));

        setAlarm();
        // A fresh widget is placed to pick up the alarm; the weekday is Friday because the alarm
        // falls on the day after NOW.
        view = placed(HSWhiteDigitalClockPlain.class, LARGE);
        assertTrue(visible(view.findViewById(R.id.alarm)));
        assertEquals("Fri 7:30 AM", text(view, R.id.alarmtext));
    }

    @Test
    public void alarmChangeRedrawsEveryWidgetUnlessLocked() throws Exception {
        int first = place(HSWhiteDigitalClockThin.class);
        int second = place(HSWhiteDigitalClockThin.class);
        setAlarm();
        Intent alarmChanged = new Intent(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);

        // While the user is locked, the broadcast must leave the widget without an alarm line.
        userState(UserState.STATE_RUNNING_LOCKED);
        send(alarmChanged);
        assertFalse(visible(view(first).findViewById(R.id.alarm)));

        userState(UserState.STATE_RUNNING_UNLOCKED);
        // Once unlocked, the same broadcast must redraw every placed widget, not just the one
        // whose id was sent.
        send(alarmChanged);
        assertEquals("Fri 7:30 AM", text(view(first), R.id.alarmtext));
        assertEquals("Fri 7:30 AM", text(view(second), R.id.alarmtext));
    }

    @Test
    public void skinChangeRecoloursTexts() throws Exception {
        int id = place(HSWhiteVerticalDigitalClock.class);
        assertEquals(Color.WHITE, color(view(id), R.id.hour));

        // Opaque ARGB orange; RuntimeSkinningHelper reads it from SKIN_COLOR_SETTING as the theme
        // colour.
        int orange = 0xFFFF8000;
        Settings.System.putInt(mContext.getContentResolver(),
                RuntimeSkinningHelper.SKIN_COLOR_SETTING, orange);
        send(new Intent("com.velnenor.runtimeskinning.intent.SKIN_CHANGED"));
        // Every text view, the alarm text included, must take the skin colour.
        for (int text : new int[] {R.id.hour, R.id.minute, R.id.ampm, R.id.date, R.id.alarmtext}) {
            assertEquals(orange, color(view(id), text));
        }
    }

    @Test
    public void tapOpensAlarms() throws Exception {
        View view = placed(HSAnalogClock.class, LARGE);
        view.findViewById(R.id.clock_date).performClick();
        // Returns the intent of the activity the click started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started.getAction());
    }

    @Test
    public void shortWidgetHidesDateThenAlarm() throws Exception {
        // At 300 dp wide: both at 200 tall, the alarm alone at 66, neither at 40.
        assertDateAndAlarmShownAtHeights(HSWhiteDigitalClockPlain.class, 300, 200, 66, 40);
    }

    @Test
    public void timeFitsFromTheConfiguredHourSizeNotTheLayouts() throws Exception {
        // Anonymous subclass whose portrait hour size is 400, far above what a 300 dp width can
        // hold.
        ClockProvider large = new HSWhiteDigitalClockPlain() {
            @Override
            protected float getClockDigitSizePort(Context context) {
                return 400;
            }
        };
        int id = place(HSWhiteDigitalClockPlain.class);
        int[] size = {300, 400};
        resize(id, size, size);
        // Calls updateWidget directly, using the options stored for id by the resize above, and
        // inflates the RemoteViews without a parent.
        View time = large.updateWidget(mContext, manager(), id).apply(mContext, null)
                .findViewById(R.id.time);
        // An unspecified measure gives the time's natural width, so a width under 300 means the
        // hour size was fitted to the widget rather than taken from the layout.
        time.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(time.getMeasuredWidth() < 300);
    }

    @Test
    public void analogDialLeavesDateAndAlarmOnlyTheRoomUnderIt() throws Exception {
        // At 100 dp wide the dial takes most of the height, so the thresholds are higher than the
        // plain clock's.
        assertDateAndAlarmShownAtHeights(HSAnalogClock.class, 100, 200, 130, 110);
    }

    @Test
    public void widgetWithoutProviderInfoIsSkippedAndOthersUpdate() throws Exception {
        // Bound before the provider is installed, the widget has no provider info.
        ComponentName plain = new ComponentName(mContext, HSWhiteDigitalClockPlain.class);
        // Far above the ids place hands out from its counter, so it cannot clash with a placed
        // widget.
        int unknown = 1000;
        shadowOf(manager()).bindAppWidgetId(unknown, plain);
        int bound = place(HSWhiteDigitalClockPlain.class);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(plain)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {unknown, bound}));
        // The update for both ids must skip the widget that has no provider info without stopping
        // the update of the bound one.
        assertNull(view(unknown));

        setAlarm();
        send(new Intent(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED));
        assertNull(view(unknown));
        assertEquals("Fri 7:30 AM", text(view(bound), R.id.alarmtext));
    }

    @Test
    public void alarmTextFollowsHourMode() {
        setAlarm();
        // The 12-hour text may carry a narrow no-break space before AM, so it is replaced with a
        // plain space; the 24-hour text has no am/pm.
        assertEquals("Fri 7:30 AM", AlarmUtils.getNextAlarm(mContext).replace('\u202f', ' '));
        hourMode("24");
        assertEquals("Fri 07:30", AlarmUtils.getNextAlarm(mContext));
    }

    /**
     * 12-hour mode shows the 12-hour hour, the minute and am/pm; 24-hour mode the 24-hour hour and
     * no am/pm, in portrait and landscape alike.
     */
    private void assertShowsTime(Class<? extends ClockProvider> provider, String hour12,
            String hour24, String date) throws Exception {
        View view = placed(provider, LARGE);
        assertEquals(hour12, text(view, R.id.hour));
        assertEquals("07", text(view, R.id.minute));
        assertEquals("PM", text(view, R.id.ampm));
        assertTrue(visible(view.findViewById(R.id.ampm)));
        assertEquals(date, text(view, R.id.date));

        // Switched before a new widget is placed, so the 24-hour check runs on a widget first
        // drawn in 24-hour mode.
        hourMode("24");
        int id = place(provider);
        resize(id, LARGE, LARGE);
        RuntimeEnvironment.setQualifiers("+land");
        // Rebuilds the view as after a rotation, so the landscape layout is the one checked.
        shadowOf(manager()).reconstructWidgetViewAsIfPhoneWasRotated(id);
        view = view(id);
        assertEquals(hour24, text(view, R.id.hour));
        assertEquals("07", text(view, R.id.minute));
        assertFalse(visible(view.findViewById(R.id.ampm)));
        assertEquals(date, text(view, R.id.date));
    }

    /**
     * With an alarm set, resized to the given width: date and alarm at the tall height, the alarm
     * alone at the middle one, neither at the short one, and both again at the tall one.
     */
    private void assertDateAndAlarmShownAtHeights(Class<? extends ClockProvider> provider,
            int width, int tall, int middle, int shortHeight) throws Exception {
        setAlarm();
        int id = place(provider);
        // The last step returns to the tall height to check that shrinking is undone.
        int[] heights = {tall, middle, shortHeight, tall};
        // Each row pairs date and alarm visibility for the height at the same index.
        boolean[][] shown = {{true, true}, {false, true}, {false, false}, {true, true}};
        for (int i = 0; i < heights.length; i++) {
            int[] size = {width, heights[i]};
            resize(id, size, size);
            assertEquals(shown[i][0], visible(view(id).findViewById(R.id.date)));
            assertEquals(shown[i][1], visible(view(id).findViewById(R.id.alarm)));
        }
    }

    private View placed(Class<? extends ClockProvider> provider, int[] size) throws Exception {
        int id = place(provider);
        // The same size is given for portrait and landscape, so the checked layout does not depend
        // on orientation.
        resize(id, size, size);
        return view(id);
    }

    private static View view(int id) {
        return shadowOf(manager()).getViewFor(id);
    }

    private static String text(View view, int id) {
        // Narrow no-break spaces become plain spaces so expected strings can be written with
        // ordinary spaces.
        return ((TextView) view.findViewById(id)).getText().toString().replace('\u202f', ' ');
    }

    private static int color(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    private void hourMode(String mode) {
        // TIME_12_24 takes "12" or "24"; the widgets and AlarmUtils read it to choose the hour
        // format.
        Settings.System.putString(mContext.getContentResolver(), Settings.System.TIME_12_24, mode);
    }

    private void userState(UserState state) {
        shadowOf(mContext.getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), state);
    }

    private void setAlarm() {
        // The show intent opens the alarms screen; the alarm clock is set at ALARM so AlarmManager
        // reports it as the next alarm clock.
        PendingIntent show = PendingIntent.getActivity(mContext, 0,
                new Intent(AlarmClock.ACTION_SHOW_ALARMS), PendingIntent.FLAG_IMMUTABLE);
        mContext.getSystemService(AlarmManager.class)
                .setAlarmClock(new AlarmManager.AlarmClockInfo(ALARM, show), show);
    }
}
