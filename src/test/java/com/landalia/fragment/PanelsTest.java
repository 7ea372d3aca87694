/*
 * Robolectric tests of the monitor's two switch panels, fl_right and fl_three, run against
 * P2PHandler, which keeps one device per id and answers later on the main looper. Each test seeds
 * or reads the device through the same singleton the activity uses, opens a monitor with
 * Monitors.open, taps tiles and checks the labels, which read as the name, a newline and the
 * state. Every tap is followed by idle() before a label is read, because the answer has not run
 * yet. Opening a second monitor for the same id shows what the device itself now holds. Error
 * paths are driven by sending com.nvas broadcasts by hand and scanning the recorded ones.
 */
package com.landalia.fragment;

import static com.landalia.Monitors.PASSWORD;
import static com.landalia.Monitors.checked;
import static com.landalia.Monitors.idle;
import static com.landalia.Monitors.label;
import static com.landalia.Monitors.open;
import static com.landalia.Monitors.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cu2new.R;
import com.landalia.MonitorActivity;
import com.landalia.global.CCManager;
import com.p2p.core.P2PHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    /**
     * Must match the ALERTOR_{9} head of P2PHandler's READ and SET patterns, or a command is
     * neither a read nor a set and is answered with result 0, a failure.
     */
    private static final String PREFIX = "ALERTOR_________";
    /**
     * Label ids of the seven two-state tiles of the right panel, in the order of the labels array
     * in rightPanelSwitchesDevice; text8, the curtain, has three states and is checked on its own.
     */
    private static final int[] TEXTS = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7};
    /**
     * The singleton the monitor also talks to, so state set here is what the monitor later reads;
     * each test takes its own id, 8001 to 8005, so no test sees another's switches.
     */
    private final P2PHandler device = P2PHandler.getInstance();

    private static View panel(MonitorActivity monitor, int id) {
        return monitor.findViewById(id);
    }

    /** The right panel shows what the device holds. */
    @Test
    public void rightPanelShowsDeviceState() {
        // Seeded before the monitor opens, so the panel can learn these states only from the
        // device, and only if PASSWORD is the device's password. Through SET, "001073" is group
        // 10, channel 7, state 3 (on) and "001051" is channel 5, state 1 (stop). They come back as
        // Wireless alarm On and Curtain Stop, while record and the unseeded lock channel stay 0
        // and read Off.
        device.setRemoteDefence("8001", PASSWORD, 1);
        device.sendCustomCmd("8001", PASSWORD, PREFIX + "001073");
        device.sendCustomCmd("8001", PASSWORD, PREFIX + "001051");
        idle();
        View right = panel(open("8001", PASSWORD).get(), R.id.fl_right);
        assertEquals("Defence\nOn", label(right, R.id.text1));
        assertTrue(checked(right.findViewById(R.id.img_remote_deployment)));
        assertEquals("Record\nOff", label(right, R.id.text2));
        assertEquals("Lock\nOff", label(right, R.id.text3));
        assertFalse(checked(right.findViewById(R.id.img_remote_lock)));
        assertEquals("Wireless alarm\nOn", label(right, R.id.text7));
        assertTrue(checked(right.findViewById(R.id.img_wireless_alarm)));
        assertEquals("Curtain\nStop", label(right, R.id.text8));

        // The wireless alarm is On, so this tap must send Off, and the label follows once the
        // answer has run.
        right.findViewById(R.id.wireless_alarm).performClick();
        idle();
        assertEquals("Wireless alarm\nOff", label(right, R.id.text7));
    }

    /** Each tap flips the device and then the tile; the curtain cycles stop, open, stop, close. */
    @Test
    public void rightPanelSwitchesDevice() {
        // A fresh id, so every channel starts at 0 and each of the seven taps turns its tile from
        // Off to On.
        View right = panel(open("8002", PASSWORD).get(), R.id.fl_right);
        int[] tiles = {R.id.remote_deployment, R.id.remote_video, R.id.remote_lock, R.id.remote_control_tv,
                R.id.remote_control_air_conditioning, R.id.remote_control_home_appliances, R.id.wireless_alarm};
        for (int tile : tiles) {
            right.findViewById(tile).performClick();
            idle();
        }
        // The curtain, group 10 channel 5, starts at 0; the expected labels step Stop, On, Stop,
        // Off, so the fourth tap leaves the device at 0 again.
        String[] curtain = {"Stop", "On", "Stop", "Off"};
        for (String state : curtain) {
            right.findViewById(R.id.remote_control_curtain).performClick();
            idle();
            assertEquals("Curtain\n" + state, label(right, R.id.text8));
        }
        // A second monitor for the same id reads everything from the device, so matching labels on
        // it prove the taps reached the device and not only the first panel's tiles.
        View again = panel(open("8002", PASSWORD).get(), R.id.fl_right);
        String[] labels = {"Defence", "Record", "Lock", "TV", "Air conditioning", "Home appliances", "Wireless alarm"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i] + "\nOn", label(right, TEXTS[i]));
            assertEquals(labels[i] + "\nOn", label(again, TEXTS[i]));
        }
        // The new monitor reads the curtain as Off, the state the last tap left on the device.
        assertEquals("Curtain\nOff", label(again, R.id.text8));

        // Two taps with no idle() between them: the lock is On, yet both this panel and a new
        // monitor end Off, so a tap made while another is unanswered must not flip the tile back.
        right.findViewById(R.id.remote_lock).performClick();
        right.findViewById(R.id.remote_lock).performClick();
        idle();
        assertEquals("Lock\nOff", label(right, R.id.text3));
        assertEquals("Lock\nOff", label(panel(open("8002", PASSWORD).get(), R.id.fl_right), R.id.text3));
    }

    /** The three panel shows the device's tiles, and a tap flips one on the device and then on screen. */
    @Test
    public void threePanelReadsAndSwitches() {
        // Group 11, channel 2, state 3 ("0" + "11" + "2" + "3"); the three panel shows channel 2
        // on text3, Bedroom light.
        device.sendCustomCmd("8003", PASSWORD, PREFIX + "01123");
        idle();
        View three = panel(open("8003", PASSWORD).get(), R.id.fl_three);
        assertEquals("Bedroom light\nOn", label(three, R.id.text3));
        assertTrue(checked(three.findViewById(R.id.img_the_bedroom_light)));
        // Channel 7 of group 11 was never set, so sleep mode reads 0, Off.
        assertEquals("Sleep mode\nOff", label(three, R.id.text8));

        // Bedroom light is flipped once and sleep mode tapped twice before idle(); sleep mode ends
        // On, so, as on the right panel, a second tap while the first is pending does not undo it.
        three.findViewById(R.id.the_bedroom_light).performClick();
        three.findViewById(R.id.sleep_mode).performClick();
        three.findViewById(R.id.sleep_mode).performClick();
        idle();
        assertEquals("Bedroom light\nOff", label(three, R.id.text3));
        assertEquals("Sleep mode\nOn", label(three, R.id.text8));
        assertTrue(checked(three.findViewById(R.id.img_sleep_mode)));
        // A new monitor must read On from the device, not only from the tile.
        assertEquals("Sleep mode\nOn", label(panel(open("8003", PASSWORD).get(), R.id.fl_three), R.id.text8));
    }

    /** A wrong password, a busy ack and a failed result. */
    @Test
    public void deviceErrors() {
        Application app = RuntimeEnvironment.getApplication();
        View right = panel(open("8004", PASSWORD).get(), R.id.fl_right);
        // The lock starts Off on a fresh id, so this tap sends a lock-on command whose ok ack,
        // result 9997, lastMsgId finds among the recorded broadcasts.
        right.findViewById(R.id.remote_lock).performClick();
        int sent = lastMsgId(app);
        // A busy ack, 9998, for that msgId: the command must go out again under a new msgId,
        // larger because P2PHandler counts up from 1000. The old id must be gone from CCManager,
        // and the new one must carry the lock-on command, group 10 channel 2 state 3.
        app.sendBroadcast(new Intent("com.nvas.ACK_RET_CUSTOMCMD").putExtra("result", 9998).putExtra("msgId", sent));
        idle();
        int resent = lastMsgId(app);
        assertTrue(resent > sent);
        assertNull(CCManager.getInstance().findModeByMesgId(sent));
        assertEquals(PREFIX + "001023", CCManager.getInstance().findModeByMesgId(resent).getCmd());

        // Only 1 and 2 are success results, so a result of 0 must give the failure toast.
        app.sendBroadcast(new Intent("com.nvas.RET_CUSTOMCMD").putExtra("result", 0));
        idle();
        assertEquals("Setting failed", toast());

        // With the wrong password P2PHandler acks everything for this device with 9999; the lock
        // label then shows only its name, and userCanClick stays false.
        right = panel(open("8004", "wrong").get(), R.id.fl_right);
        assertEquals("Wrong device password", toast());
        assertEquals("Lock", label(right, R.id.text3));
        assertFalse(MonitorActivity.userCanClick);
    }

    /**
     * Scans the recorded broadcasts from newest to oldest and returns the msgId of the latest ok
     * ack (9997), or -1 when there is none; idle() runs first so answers still waiting on the main
     * looper are counted.
     */
    private static int lastMsgId(Application app) {
        idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().equals("com.nvas.ACK_RET_CUSTOMCMD") && sent.get(i).getIntExtra("result", 0) == 9997) {
                return sent.get(i).getIntExtra("msgId", -1);
            }
        }
        return -1;
    }

    /** Leaving the monitor tells the listeners of CONTROL_BACK, once for each panel. */
    @Test
    public void leavingMonitorSendsControlBack() {
        ActivityController<MonitorActivity> monitor = open("8005", PASSWORD);
        monitor.pause().stop().destroy();
        // a reply that comes after the monitor is gone reaches no panel
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.nvas.RET_CUSTOMCMD").putExtra("result", 2).putExtra("datas", PREFIX + "00013"));
        idle();
        // Counts every CONTROL_BACK broadcast in this test; it must be exactly 2, so the reply
        // sent after destroy must add none.
        int back = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            back += intent.getAction().equals("com.nvas.CONTROL_BACK") ? 1 : 0;
        }
        assertEquals(2, back);
    }
}
