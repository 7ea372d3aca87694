/*
 * Shared test helpers: open builds MonitorActivity as AddContactActivity does, with a Contact
 * extra, then drains the main looper so answers queued at start arrive before the test checks. The
 * others read a panel label, a checked state and the latest toast.
 */
package com.landalia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.landalia.data.Contact;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Opens the monitor as AddContactActivity does, and lets the stand-in device answer. */
public class Monitors {
    /**
     * With this password the monitor connects; "wrong" gets the not-connected toast in
     * recordStartsAndStops.
     */
    public static final String PASSWORD = "123";

    public static void idle() {
        // Runs every task queued on the main looper, including broadcast delivery; without it,
        // checks would see the state from before the receivers ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ActivityController<MonitorActivity> open(String id, String password) {
        Contact contact = new Contact();
        contact.contactId = id;
        contact.contactPassword = password;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class).putExtra("contact", contact);
        // setup takes the activity through create, start, resume and visible.
        ActivityController<MonitorActivity> controller = Robolectric.buildActivity(MonitorActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The text of a tile's label in a panel, such as "Lock\nOn". */
    public static String label(View panel, int textId) {
        return ((TextView) panel.findViewById(textId)).getText().toString();
    }

    /**
     * Reads the drawable state instead of isChecked, so any View works, including an ImageView
     * that is not Checkable.
     */
    public static boolean checked(View image) {
        for (int state : image.getDrawableState()) {
            if (state == android.R.attr.state_checked) {
                return true;
            }
        }
        return false;
    }

    public static String toast() {
        // Only the latest toast is read; earlier ones are not seen.
        return ShadowToast.getTextOfLatestToast();
    }
}
