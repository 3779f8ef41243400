/*
 * Drives SortDialog and InputDialog inside a bare Robolectric activity by tapping their
 * AlertDialog rows and buttons, then checks what each one reported to its listener. Each dialog is
 * read back through ShadowDialog.getLatestDialog, so the dialog under test must be the most
 * recently shown one. The main looper is idled after each tap so the listener callback has run
 * before anything is asserted.
 */
package ui.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bf.mfptps.econcoursbf.R;
import core.SortOrder;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void sortDialogReportsTheOrderOfTheTappedChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] labels = activity.getResources().getStringArray(R.array.sort_orders);
        SortOrder[] expected = {SortOrder.NAME_ASC, SortOrder.NAME_DESC, SortOrder.SIZE_ASC,
                SortOrder.SIZE_DESC, SortOrder.DATE_ASC, SortOrder.DATE_DESC};
        List<SortOrder> got = new ArrayList<>();
        // Each pass opens a fresh dialog and taps row i, so each pass adds one order; with six
        // labels, row 0 must give NAME_ASC and row 5 DATE_DESC, and any other label count fails
        // the final array check.
        for (int i = 0; i < labels.length; i++) {
            SortDialog dialog = new SortDialog(activity);
            dialog.setListener(got::add);
            dialog.show();
            AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView items = shown.getListView();
            // Ties the order of R.array.sort_orders to the order of SortOrder values: row i must
            // show the label at index i.
            assertEquals(labels[i], items.getAdapter().getItem(i));
            items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            idle();
        }
        assertArrayEquals(expected, got.toArray());
    }

    @Test
    public void inputDialogReportsTypedTextOnOkOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> got = new ArrayList<>();
        assertEquals("Rapport", type(activity, got, "Rapport", android.R.id.button1));
        assertNull(type(activity, got, "Brouillon", android.R.id.button2));
        assertEquals(List.of("Rapport"), got);
    }

    /**
     * Returns the text this one dialog reported, or null if it reported nothing; counting the list
     * first ignores entries added by earlier calls.
     */
    private static String type(Activity activity, List<String> got, String text, int button) {
        int before = got.size();
        InputDialog dialog = new InputDialog(activity);
        dialog.setListener(got::add);
        dialog.show();
        // Lets any work posted by show() run before the dialog's views are looked up.
        idle();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shown.findViewById(R.id.input_text)).setText(text);
        // android.R.id.button1 is the AlertDialog positive (OK) button and button2 the negative
        // one, so "Brouillon" is typed and then cancelled.
        shown.findViewById(button).performClick();
        idle();
        // Both OK and cancel must close the dialog, not only report.
        assertFalse(shown.isShowing());
        return got.size() > before ? got.get(before) : null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
