package com.velnenor.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.velnenor.advancedwidget.clock.cz.R;
import com.velnenor.stylecoverclock.SCWhiteDigitalClockPlain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: does the launcher's part and no more. It places one widget of each provider, sizes
 * it from the system properties port and land (WIDTHxHEIGHT in dp), prints what each widget shows
 * in portrait and landscape, and saves each view, drawn on a dark background, as
 * target/PROVIDER-port.png and target/PROVIDER-land.png.
 *
 * mvn -B test -Dtest=HomeScreen -Dport=280x180 -Dland=360x140
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    static final List<Class<? extends ClockProvider>> PROVIDERS = List.of(
            HSWhiteDigitalClockPlain.class, HSWhiteDigitalClockThin.class,
            HSWhiteVerticalDigitalClock.class, HSAnalogClock.class, SCWhiteDigitalClockPlain.class);

    private static int sNextId = 1;

    @Test
    public void placeWidgets() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        int[] port = size(System.getProperty("port", "280x180"));
        int[] land = size(System.getProperty("land", "360x140"));
        for (Class<? extends ClockProvider> provider : PROVIDERS) {
            int id = place(provider);
            resize(id, port, land);
            show(provider.getSimpleName() + "-port", id, port);
            RuntimeEnvironment.setQualifiers("+land");
            shadowOf(manager()).reconstructWidgetViewAsIfPhoneWasRotated(id);
            show(provider.getSimpleName() + "-land", id, land);
            RuntimeEnvironment.setQualifiers("+port");
        }
    }

    static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Binds a new widget of the provider, as a launcher's host does, sends it the first update and
     * waits for its views.
     */
    static int place(Class<? extends ClockProvider> provider) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, provider);
        info.providerInfo = context.getPackageManager()
                .getReceiverInfo(info.provider, PackageManager.GET_META_DATA);
        int id = sNextId++;
        shadowOf(manager()).addBoundWidget(id, info);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        for (int wait = 0; shadowOf(manager()).getViewFor(id) == null && wait < 1000; wait++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return id;
    }

    /**
     * Gives the widget its portrait and landscape sizes in dp, as a launcher does once it is placed.
     */
    static void resize(int id, int[] port, int[] land) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, port[0]);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, port[1]);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, land[0]);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, land[1]);
        manager().updateAppWidgetOptions(id, options);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(manager().getAppWidgetInfo(id).provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
    }

    static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    static int[] size(String widthByHeight) {
        String[] parts = widthByHeight.split("x");
        return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    static boolean visible(View view) {
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prints each text of the widget with its visibility, and saves the view as a PNG.
     */
    private static void show(String name, int id, int[] sizeDp) throws Exception {
        View view = shadowOf(manager()).getViewFor(id);
        StringBuilder line = new StringBuilder(name + ":");
        int[] ids = {R.id.hour, R.id.minute, R.id.ampm, R.id.date, R.id.alarmtext};
        String[] names = {"hour", "minute", "ampm", "date", "alarm"};
        for (int i = 0; i < ids.length; i++) {
            TextView text = view.findViewById(ids[i]);
            View shown = ids[i] == R.id.alarmtext ? view.findViewById(R.id.alarm) : text;
            if (text != null) {
                line.append(String.format(" %s=\"%s\" (%s)", names[i], text.getText(),
                        visible(shown) ? "visible" : "gone"));
            }
        }
        System.out.println(line);

        // Attached to a window, as on a launcher, the analog clock reads the time.
        Robolectric.setupActivity(Activity.class).setContentView(view);
        float density = view.getResources().getDisplayMetrics().density;
        int width = (int) (sizeDp[0] * density);
        int height = (int) (sizeDp[1] * density);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(32, 32, 48));
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
