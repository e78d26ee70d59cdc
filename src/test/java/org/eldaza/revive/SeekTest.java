/*
 * Checks seeking by date. pick() opens the date picker from imageButton3, sets a date, confirms it
 * and idles the main looper so the result is applied. header() draws Scope once and returns the
 * drawn text that starts with the header prefix, or the whole list of drawn texts so that a failed
 * check shows what was drawn.
 */
package org.eldaza.revive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SeekTest extends Records {

    @Test
    public void seekShowsTheRecordOfThePickedDateRowZeroToo() throws Exception {
        writeDays(8); // 1 to 8 March 2026; rows run newest first, so 5 March is row 3
        BleActivity activity = start().get();
        pick(activity, 2026, 3, 5);
        assertEquals(3, Scope.record);
        // A date that has a record narrows the window to one record, starting at that record's
        // row.
        assertEquals(1, day());
        assertEquals("血糖值->指定2026年3月5日的資料", header(activity));
        // The newest date is row 0, and seeking it must still set the header and the row.
        pick(activity, 2026, 3, 8);
        assertEquals(0, Scope.record);
        assertEquals("血糖值->指定2026年3月8日的資料", header(activity));
    }

    @Test
    public void seekOfADateWithoutRecordsLeavesTheWindow() throws Exception {
        writeDays(35);
        BleActivity activity = start().get();
        // The swipe moves the window start to 1, and a date with no records leaves both that start
        // and the width of 30 unchanged.
        BleActivityTest.swipe(activity.customDrawableView, 500, 400);
        pick(activity, 2026, 5, 20);
        assertEquals(1, Scope.record);
        assertEquals(30, day());
        assertTrue(header(activity).endsWith("->沒有資料...!"));
    }

    static void pick(BleActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.imageButton3).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so March is passed as 2.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String header(BleActivity activity) {
        List<String> texts = new Drawn(activity.customDrawableView).texts;
        for (String text : texts) if (text.startsWith("血糖值->")) return text;
        return texts.toString();
    }
}
