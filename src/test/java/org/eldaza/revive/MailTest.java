/*
 * Checks the mail button of BleActivity. With an id stored, it offers a chooser around an
 * ACTION_SEND_MULTIPLE intent that carries the chart image and the renamed report. Without an id,
 * it shows an alert whose positive button opens activity_set, and the values saved there are used
 * by the next mail. mail() and streams() unwrap the chooser into the list of attached files.
 */
package org.eldaza.revive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MailTest extends Records {

    @Test
    public void mailWithAnIdSendsTheReportAndTheChart() throws Exception {
        // The id "7" gives the names revive-7.jpg in the external storage root and "Revive
        // Report-7.txt" in ReviveRecord. The unsuffixed report no longer exists afterwards.
        prefs().edit().putString("id", "7").commit();
        write(record(1, 135, 0, 5, 3, 2026, 8, 30));
        Intent send = mail(start().get());
        assertEquals("Revive Report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My glycemia report", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList(new File(Environment.getExternalStorageDirectory(), "revive-7.jpg"),
                new File(dir(), "Revive Report-7.txt")), streams(send));
        // Each attached file must exist and be non-empty, not merely be named.
        for (File file : streams(send)) assertTrue(file + " is there", file.length() > 0);
        assertFalse(new File(dir(), "Revive Report.txt").exists());
    }

    @Test
    public void mailWithNoRecordsKeepsTheGridInTheChart() throws Exception {
        prefs().edit().putString("id", "7").commit();
        // With no records, every line start must still fall within the 1000-pixel width of the
        // Drawn canvas.
        BleActivity activity = start().get(); // no Record.txt
        mail(activity);
        List<Float> lines = new Drawn(activity.customDrawableView).lines;
        assertFalse(lines.isEmpty());
        for (float x : lines) assertTrue(x + " is in the view", x >= 0 && x <= 1000);
    }

    @Test
    public void mailWithoutAnIdAsksForItAndSettingsSaveIt() throws Exception {
        // The stored high1 must appear in the settings field, while the unset size shows its
        // default of 50.
        prefs().edit().putString("high1", "200").commit();
        write(record(1, 135, 0, 5, 3, 2026, 8, 30));
        ActivityController<BleActivity> controller = start();
        BleActivity activity = controller.get();
        activity.findViewById(R.id.imageButton2).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Revive Alert", shadowOf(alert).getTitle().toString());
        // Nothing is started until the alert is confirmed.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the button posted, so the started settings screen can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, activity_set.class), setup.getComponent());

        activity_set settings = Robolectric.buildActivity(activity_set.class, setup).setup().get();
        EditText high1 = settings.findViewById(R.id.high1);
        assertEquals("200", high1.getText().toString());
        assertEquals("50", ((EditText) settings.findViewById(R.id.size)).getText().toString());
        // Emptying high1 leaves the stored 200 in place after saving, while the new id 42 is
        // saved.
        high1.setText("");
        ((EditText) settings.findViewById(R.id.id)).setText("42");
        settings.findViewById(R.id.lang1).performClick();
        settings.findViewById(R.id.mg1).performClick();
        settings.findViewById(R.id.save).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("200", prefs().getString("high1", null)); // an empty number keeps its value
        assertEquals("1", prefs().getString("mg", null));

        // After a pause and resume, the next mail uses the new language in its subject and the id
        // 42 in the image name.
        controller.pause().resume();
        Intent send = mail(activity);
        assertEquals("Revive 報告", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("revive-42.jpg", streams(send).get(0).getName());
    }

    /** Clicks the mail button; returns the intent that the chooser offers. */
    static Intent mail(BleActivity activity) {
        activity.findViewById(R.id.imageButton2).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the chooser
        // its own click started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send;
    }

    /**
     * Each stream Uri becomes a File by its path, in order, so the image comes first and the
     * report second.
     */
    static List<File> streams(Intent send) {
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).stream()
                .map(uri -> new File(((Uri) uri).getPath())).collect(java.util.stream.Collectors.toList());
    }
}
