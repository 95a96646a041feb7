/*
 * Robolectric tests for PermissionDefaultDialog.create. Each test builds a dialog in a bare
 * Activity, shows it, and reads its title, message and button from the dialogView field by
 * resource name, checking the texts, the width at 80% of the screen, a hidden title for empty or
 * null input, and that a button dismisses only its own dialog.
 */
package com.sydelix.lcm.sdk.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sydelix.lcm.common.LCMResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionDefaultDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private TextView view(PermissionDefaultDialog dialog, String name) {
        // Searches this dialog's own dialogView, so two dialogs never share a lookup.
        return (TextView) dialog.dialogView.findViewById(LCMResource.getInstance(activity).getId(name));
    }

    @Test
    public void createShowsTextsAt80PercentWidthAndTheButtonDismisses() {
        PermissionDefaultDialog dialog = PermissionDefaultDialog.create(activity, "Permissions", "We need storage", "OK");
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, view(dialog, "permission_dialog_title").getVisibility());
        assertEquals("Permissions", view(dialog, "permission_dialog_title").getText().toString());
        assertEquals("We need storage", view(dialog, "permission_dialog_message").getText().toString());
        assertEquals("OK", view(dialog, "permission_dialog_btn").getText().toString());
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        // The cast truncates; a 1080 px wide screen, for example, gives 864.
        assertEquals((int) (screen * 0.8), dialog.dialogView.getLayoutParams().width);

        view(dialog, "permission_dialog_btn").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEmptyOrNullTitleLeavesTheTitleHidden() {
        // An empty title and a null title are both checked to hide the title view.
        for (String title : new String[]{"", null}) {
            PermissionDefaultDialog dialog = PermissionDefaultDialog.create(activity, title, "m", "OK");
            dialog.show();
            assertEquals(View.GONE, view(dialog, "permission_dialog_title").getVisibility());
        }
    }

    @Test
    public void twoDialogsKeepTheirOwnViewsAndEachButtonClosesItsOwnDialog() {
        PermissionDefaultDialog first = PermissionDefaultDialog.create(activity, "First", "m1", "OK");
        PermissionDefaultDialog second = PermissionDefaultDialog.create(activity, "Second", "m2", "OK");
        first.show();
        second.show();
        assertEquals("First", view(first, "permission_dialog_title").getText().toString());
        assertEquals("Second", view(second, "permission_dialog_title").getText().toString());

        // Dismissing the first dialog must leave the second one showing.
        view(first, "permission_dialog_btn").performClick();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }
}
