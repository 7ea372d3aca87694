/*
 * Walks the first run: MainActivity's empty list, its add icon starting AddContactActivity, an
 * empty save rejected, then a filled save starting MonitorActivity with the typed Contact and
 * finishing.
 */
package com.landalia.activity;

import static com.landalia.Monitors.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cu2new.R;
import com.landalia.MonitorActivity;
import com.landalia.data.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher shows the empty list, whose add icon leads to the monitor of a new device. */
    @Test
    public void launcherAddsDeviceAndOpensItsMonitor() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // performClick returns true only when a click listener is attached, so this checks the add
        // icon is wired.
        assertTrue(main.findViewById(R.id.iv_nodevice_add).performClick());
        // The intent is only recorded, so the test builds AddContactActivity from it itself.
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), add.getComponent().getClassName());

        AddContactActivity addContact = Robolectric.buildActivity(AddContactActivity.class, add).setup().get();
        addContact.findViewById(R.id.bt_save).performClick();
        assertEquals("Please enter the device ID", toast());
        // With an empty id onClick returns before finish, so the screen stays open.
        assertFalse(addContact.isFinishing());

        ((EditText) addContact.findViewById(R.id.et_contact_id)).setText("7001");
        ((EditText) addContact.findViewById(R.id.et_contact_pwd)).setText("123");
        addContact.findViewById(R.id.bt_save).performClick();
        Intent monitor = shadowOf(addContact).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), monitor.getComponent().getClassName());
        // This reads the same extra MonitorActivity reads, so both fields must match what was
        // typed.
        Contact contact = (Contact) monitor.getSerializableExtra("contact");
        assertEquals("7001", contact.contactId);
        assertEquals("123", contact.contactPassword);
        // finish runs right after the monitor is started.
        assertTrue(addContact.isFinishing());
    }
}
