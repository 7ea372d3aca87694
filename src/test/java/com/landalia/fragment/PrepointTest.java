/*
 * Robolectric tests of the monitor's preset popup, opened from iv_preposition, against P2PHandler,
 * which keeps a bit mask of set presets per device and answers later on the main looper. A tap on
 * an empty slot sets a preset behind a waiting dialog, a tap on a set slot turns to it, and a long
 * tap selects it for delete. Each slot has a picture file from DataManager.getPrepointFile.
 * Opening is guarded by the static fields MonitorActivity.userCanClick, isPermissions and
 * PreFunctionMode, which the tests set by hand before tapping.
 */
package com.landalia.fragment;

import static com.landalia.Monitors.PASSWORD;
import static com.landalia.Monitors.idle;
import static com.landalia.Monitors.open;
import static com.landalia.Monitors.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cu2new.R;
import com.landalia.MonitorActivity;
import com.landalia.data.DataManager;
import com.landalia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PrepointTest {

    /**
     * Returns the latest popup Robolectric recorded, so if the tap opened none it gives an older
     * popup or null rather than failing here.
     */
    private static PopupWindow openPopup(MonitorActivity monitor) {
        monitor.findViewById(R.id.iv_preposition).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Slot n is child n of ll_slots; the tests pass the same n to getPrepointFile for that slot's
     * picture.
     */
    private static ImageView slot(PopupWindow popup, int index) {
        return (ImageView) ((ViewGroup) popup.getContentView().findViewById(R.id.ll_slots)).getChildAt(index);
    }

    /** Add a preset and see its picture, turn to it, then delete it after confirming. */
    @Test
    public void addTurnToAndDeletePreset() {
        MonitorActivity monitor = open("9101", PASSWORD).get();
        PopupWindow popup = openPopup(monitor);
        assertTrue(popup.isShowing());
        // Slot 2 is empty on a fresh id, so the tap sets a preset: a waiting dialog shows until
        // the answer runs in idle(), and then the slot is activated and shows its picture.
        slot(popup, 2).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(slot(popup, 2).isActivated());
        assertNotNull(slot(popup, 2).getDrawable());

        // With the picture deleted, a tap on the now set slot turns to the preset and must write
        // the picture again.
        File picture = DataManager.getPrepointFile(monitor, "9101", 2);
        assertTrue(picture.delete());
        slot(popup, 2).performClick();
        idle();
        assertTrue(picture.exists());

        // A long tap only selects the slot; delete asks for confirmation, and after the answer the
        // slot is empty again with no picture.
        slot(popup, 2).performLongClick();
        assertTrue(slot(popup, 2).isSelected());
        popup.getContentView().findViewById(R.id.bt_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(slot(popup, 2).isActivated());
        assertNull(slot(popup, 2).getDrawable());
        // A query (type 2, PREPOINT_QUERY) answers with the device's preset mask; 0 shows the
        // delete cleared the preset on the device itself, not only in the popup.
        Utils.setPrePoints("9101", PASSWORD, 2, 0);
        idle();
        assertEquals(0, MonitorActivity.PrePointInfo);
    }

    /** The guards on opening, each with its own toast, and the stale pictures of a device with no presets. */
    @Test
    public void popupGuards() throws IOException {
        // A picture for slot 1 of a device that has no presets; it must survive every refused tap
        // and go only once the popup really opens.
        File stale = DataManager.getPrepointFile(RuntimeEnvironment.getApplication(), "9102", 1);
        assertTrue(stale.createNewFile());
        MonitorActivity monitor = open("9102", PASSWORD).get();
        // Each guard is tripped with the ones tested before it already passing, so each toast is
        // tied to one field.
        MonitorActivity.userCanClick = false;
        monitor.findViewById(R.id.iv_preposition).performClick();
        assertEquals("Not connected: presets can not be seen", toast());
        MonitorActivity.userCanClick = true;
        MonitorActivity.isPermissions = false;
        monitor.findViewById(R.id.iv_preposition).performClick();
        assertEquals("Insufficient permissions", toast());
        MonitorActivity.isPermissions = true;
        // As IP2P's onPrePointInfo describes, -1 means no presets and 0x54 firmware too old; any
        // other mode, like the 1 set below, lets the popup open.
        MonitorActivity.PreFunctionMode = -1;
        monitor.findViewById(R.id.iv_preposition).performClick();
        assertEquals("Not supported by this device", toast());
        MonitorActivity.PreFunctionMode = 0x54;
        monitor.findViewById(R.id.iv_preposition).performClick();
        assertEquals("Please upgrade the device firmware to use presets", toast());
        assertTrue(stale.exists());
        MonitorActivity.PreFunctionMode = 1;
        assertTrue(openPopup(monitor).isShowing());
        assertFalse(stale.exists());
    }

    /** In the popup: delete with none chosen, a set that fails, and a turn to landscape. */
    @Test
    public void popupRules() {
        // the device refuses this password, so only the failure below answers the set
        ActivityController<MonitorActivity> controller = open("9103", "wrong");
        MonitorActivity monitor = controller.get();
        // A wrong password leaves userCanClick false, as deviceErrors asserts, and P2PHandler
        // never answers its preset query, so all three guards are opened by hand.
        MonitorActivity.userCanClick = true;
        MonitorActivity.isPermissions = true;
        MonitorActivity.PreFunctionMode = 1;
        PopupWindow popup = openPopup(monitor);
        // Delete with no slot selected must only toast.
        popup.getContentView().findViewById(R.id.bt_delete).performClick();
        assertEquals("Select at least one preset", toast());

        slot(popup, 0).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A hand-made answer in onPrePoint's layout: type 1 (set), status -1 (failed), index 0; it
        // must close the dialog, toast and leave slot 0 inactive.
        monitor.sendBroadcast(new Intent("com.nvas.RET_SET_PRESETMOTOROS").putExtra("result", new byte[]{1, -1, 0, 0}));
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("The device could not set this preset", toast());
        assertFalse(slot(popup, 0).isActivated());

        // A copy of the current configuration with only the orientation changed; passing it
        // through the controller must dismiss the popup.
        Configuration landscape = new Configuration(monitor.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertFalse(popup.isShowing());
    }
}
