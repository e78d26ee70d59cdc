/*
 * Writes Record.txt through the Records helpers, starts BleActivity on it and checks the report
 * file, the circles and texts Scope draws, and how swipes, pinches, the radio buttons and the menu
 * and back controls behave. touch and swipe build MotionEvents and dispatch them straight to the
 * Scope view. After each gesture the tests read the static Scope.record and day, which relies on
 * Records resetting them before every test.
 */
package org.eldaza.revive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BleActivityTest extends Records {
    static final int BROWN = 0xFF8B4513; // R.color.brown

    @Test
    public void launchReadsRecordsIntoTheReport() throws Exception {
        write(record(1, 135, 0, 5, 3, 2026, 8, 30),
              record(2, 235, 1, 6, 3, 2026, 13, 5),   // field 3 "12": after meals, 2 hundreds; hour field 81
              record(3, 90, 0, 7, 13, 2026, 9, 0),    // month 13: rejected
              record(4, 160, 3, 8, 3, 2026, 10, 15),
              record(5, 120, 1, 31, 3, 2026, 12, 0));
        start();
        // The rejected month-13 record is missing and the rest are numbered by position, so record
        // 4 appears as number 3. Minutes are not zero-padded, as in "13:5".
        assertEquals("My Revive Report\nNumber,Data,Status\n"
                + "1,2026/3/5,8:30,135,Meals before\n"
                + "2,2026/3/6,13:5,235,Meals after\n"
                + "3,2026/3/8,10:15,160,Syrup\n"
                + "4,2026/3/31,12:0,120,Meals after\n",
                new String(Files.readAllBytes(new File(dir(), "Revive Report.txt").toPath()), "UTF-8"));
    }

    @Test
    public void chartDrawsPointsInStatusColoursWithLabelsAndScale() throws Exception {
        write(record(1, 135, 0, 5, 3, 2026, 8, 30), record(2, 235, 1, 6, 3, 2026, 13, 5),
              record(3, 160, 2, 7, 3, 2026, 9, 0), record(4, 300, 3, 8, 3, 2026, 10, 15));
        Drawn drawn = new Drawn(start().get().customDrawableView);
        // rows run newest first
        assertEquals(Arrays.asList(BROWN, Color.BLUE, Color.RED, Color.GREEN), drawn.circles);
        // The texts include the scale label, the oldest value and its date and time, the year, and
        // the time of record 2.
        assertTrue(drawn.texts.containsAll(Arrays.asList("600 mg/dl", "135", "3/5", "8:30", "2026", "13:5")));

        // The preference is changed before a fresh start. The expected labels match division by
        // 18: 600 / 18 ≈ 33.3 and 135 / 18 = 7.5.
        prefs().edit().putString("mg", "1").commit();
        drawn = new Drawn(start().get().customDrawableView);
        assertTrue(drawn.texts.containsAll(Arrays.asList("33.3 mmol/M", "(7.5)")));
    }

    @Test
    public void swipeMovesTheWindowOneRecordAndStopsAtItsEnds() throws Exception {
        writeDays(35); // 30 shown, so the window can start at 0..5
        Scope scope = start().get().customDrawableView;
        List<ShadowMediaPlayer> sounds = sounds();
        // A leftward swipe from x 500 to 400 moves the window one record later, so four swipes
        // take it from 0 to 4 with no sound.
        for (int i = 0; i < 4; i++) swipe(scope, 500, 400);
        assertEquals(4, Scope.record);
        assertEquals(0, sounds.size());
        swipe(scope, 500, 400);
        assertEquals(1, sounds.size()); // the swipe that reaches the last position sounds
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        // A further swipe stays at 5, the last start for 35 records with 30 shown.
        swipe(scope, 500, 400);
        assertEquals(5, Scope.record);
        // A rightward swipe moves the window back one.
        swipe(scope, 400, 500);
        assertEquals(4, Scope.record);
        // From 4, four swipes reach 0 and the fifth stays there. Only two sounds are counted in
        // all.
        for (int i = 0; i < 5; i++) swipe(scope, 400, 500);
        assertEquals(0, Scope.record);
        assertEquals(2, sounds.size()); // and the one back at the first
    }

    /** The notification sounds that Scope plays from now on. */
    static List<ShadowMediaPlayer> sounds() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source gets media info with a 1000 ms duration, so whatever sound the app
        // sets can be prepared and started by the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The list is live: shadows of players created later are added to it, so sizes checked
        // after later swipes count the sounds those swipes played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        return players;
    }

    @Test
    public void pinchShowsFewerAroundTheMidpointAndMore() throws Exception {
        writeDays(35);
        Scope scope = start().get().customDrawableView;
        Drawn drawn = new Drawn(scope); // sets the width that the midpoint is measured in
        assertEquals(31, drawn.circles.size());
        assertFalse(drawn.texts.contains("3/1")); // no labels with 30 shown
        touch(scope, MotionEvent.ACTION_DOWN, 560);
        // The second finger's pointer index 1 is shifted into the action's index bits, which is
        // how MotionEvent marks which pointer went down.
        touch(scope, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 560, 760);
        // The fingers start 200 apart and spread to 400 apart, which narrows the window to 29. The
        // window then starts at 19 - 29 / 2 = 5.
        touch(scope, MotionEvent.ACTION_MOVE, 460, 860); // midpoint 660 of 1000: slot 19 of 30
        assertEquals(29, day());
        assertEquals(19 - 29 / 2, Scope.record);
        // Bringing the fingers to 40 apart around the same midpoint widens the window back to 30,
        // which starts at 19 - 15 = 4.
        touch(scope, MotionEvent.ACTION_MOVE, 640, 680);
        assertEquals(30, day());
        assertEquals(19 - 30 / 2, Scope.record);
    }

    @Test
    public void eachRadioButtonPlotsOnlyItsGroup() throws Exception {
        writeDays(8); // statuses 0,1,2,3,0,1,2,3
        BleActivity activity = start().get();
        // The buttons and colours are paired by index. Each status occurs twice among the eight
        // records, so each filter leaves two circles.
        int[] buttons = {R.id.radioButton2, R.id.radioButton3, R.id.radioButton4};
        int[] colours = {Color.GREEN, Color.RED, BROWN};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(Collections.nCopies(2, colours[i]), new Drawn(activity.customDrawableView).circles);
        }
        // radioButton1 brings back all eight.
        activity.findViewById(R.id.radioButton1).performClick();
        assertEquals(8, new Drawn(activity.customDrawableView).circles.size());
    }

    @Test
    public void backClosesTheScreenAndTheMenuHoldsSettings() throws Exception {
        BleActivity activity = start().get();
        // RoboMenu gives onCreateOptionsMenu a menu that can be searched afterwards.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_settings));
        activity.findViewById(R.id.button_set).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * A one-finger swipe: down at from, then one move and the lift both at to, all at y 400.
     */
    static void swipe(Scope scope, float from, float to) {
        touch(scope, MotionEvent.ACTION_DOWN, from);
        touch(scope, MotionEvent.ACTION_MOVE, to);
        touch(scope, MotionEvent.ACTION_UP, to);
    }

    /**
     * Builds one event with one pointer per x value. Pointer ids equal their index and every y is
     * 400. Dispatching it runs the view's touch handling as a real touch would.
     */
    static void touch(Scope scope, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 400;
        }
        long now = SystemClock.uptimeMillis();
        // Both down time and event time are now, and the trailing arguments give zero meta,
        // button, device, edge, source and flag values with a precision of 1.
        scope.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
