package org.eldaza.revive;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Writes Record.txt, starts BleActivity on it, and records what Scope draws. */
public abstract class Records {
    static File dir() {
        return new File(Environment.getExternalStorageDirectory(), "ReviveRecord");
    }

    /** The app keeps its rows and window in statics, which outlive a test: start each one clean. */
    @Before
    public void clean() throws Exception {
        for (int[] row : (int[][]) field(BleActivity.class, "data").get(null)) Arrays.fill(row, 0);
        Scope.record = 0;
        field(Scope.class, "seekDate").set(null, "");
        field(Scope.class, "isMax").set(null, 1);
        field(Scope.class, "day").set(null, 30);
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("REVIVE", Context.MODE_PRIVATE);
    }

    static int day() throws Exception {
        return field(Scope.class, "day").getInt(null);
    }

    /** One record as Read parses it: number, unused, value, status and hundreds, day, month, minute, hour, year-2000. */
    static String record(int number, int value, int status, int day, int month, int year, int hour, int minute) {
        return String.format("%02d,0,%02d,%d,%d,%d,%d,%d,%d", number, value % 100, status * 10 + value / 100,
                day, month, minute, hour > 12 ? hour - 12 + 80 : hour, year - 2000);
    }

    static void write(String... records) throws Exception {
        dir().mkdirs();
        try (FileWriter w = new FileWriter(new File(dir(), "Record.txt"))) {
            w.write("AA," + String.join(",", records) + ",55\n");
        }
    }

    /** n records, one a day from 1 March 2026, status cycling 0..3. */
    static void writeDays(int n) throws Exception {
        String[] r = new String[n];
        for (int i = 0; i < n; i++) r[i] = record(i + 1, 100 + i, i % 4, i % 28 + 1, 3 + i / 28, 2026, 8, 0);
        write(r);
    }

    static ActivityController<BleActivity> start() {
        return Robolectric.buildActivity(BleActivity.class).setup();
    }

    /** What one onDraw of Scope drew: circle colours, texts and where lines start, in order. */
    static class Drawn extends Canvas {
        final List<Integer> circles = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final List<Float> lines = new ArrayList<>();

        Drawn(Scope scope) {
            super(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888));
            scope.draw(this);
        }

        @Override
        public void drawCircle(float x, float y, float radius, Paint paint) {
            circles.add(paint.getColor());
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(startX);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }
}
