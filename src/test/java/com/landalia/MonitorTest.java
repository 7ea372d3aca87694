/*
 * Robolectric tests open MonitorActivity through Monitors, click the strip's views and check
 * toasts, audio state, view states and the files screen. Each test uses its own device id, so the
 * files screen lists only that test's files. The files helper follows the intent the file icon
 * starts instead of opening ModifileActivity by hand.
 */
package com.landalia;

import static com.landalia.Monitors.PASSWORD;
import static com.landalia.Monitors.checked;
import static com.landalia.Monitors.idle;
import static com.landalia.Monitors.label;
import static com.landalia.Monitors.open;
import static com.landalia.Monitors.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cu2new.R;
import com.landalia.activity.ModifileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    /** Opens the files screen from the strip and gives the names it lists, joined by spaces. */
    private static String files(MonitorActivity monitor) {
        monitor.findViewById(R.id.iv_monitor_file).performClick();
        // The intent is only recorded, not run, so the test builds ModifileActivity from it
        // itself.
        Intent intent = shadowOf(monitor).getNextStartedActivity();
        ModifileActivity screen = Robolectric.buildActivity(ModifileActivity.class, intent).setup().get();
        // ModifileActivity sets its ListView as the content, so it is the only child of the
        // content frame.
        ListAdapter list = ((ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Every name is followed by a space, so one screenshot gives "<millis>.png ", which is
            // why the patterns end in a space.
            names.append(list.getItem(i)).append(' ');
        }
        return names.toString();
    }

    /** The screenshot is saved as a PNG for this device, and a toast says so. */
    @Test
    public void screenshotSavesPng() {
        MonitorActivity monitor = open("9001", PASSWORD).get();
        monitor.findViewById(R.id.iv_monitor_screenshot).performClick();
        assertEquals("Screenshot saved", toast());
        // matches covers the whole string, so a second file would fail this.
        assertTrue(files(monitor).matches("\\d+\\.png "));
    }

    /** Voice mutes the monitor's sound, and a second tap unmutes it; the icon shows which. */
    @Test
    public void voiceMutesAndUnmutes() {
        MonitorActivity monitor = open("9002", PASSWORD).get();
        AudioManager audio = (AudioManager) monitor.getSystemService(Context.AUDIO_SERVICE);
        View voice = monitor.findViewById(R.id.iv_monitor_voice);
        // The first tap must leave the flag set and the music stream muted; the second must undo
        // both.
        voice.performClick();
        assertTrue(monitor.mIsVoiceClose);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(voice.isActivated());
        voice.performClick();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertFalse(voice.isActivated());
    }

    /** Holding talk shows the animation and opens the microphone; release closes both. */
    @Test
    public void talkOpensMicrophoneWhilePressed() {
        MonitorActivity monitor = open("9003", PASSWORD).get();
        AudioManager audio = (AudioManager) monitor.getSystemService(Context.AUDIO_SERVICE);
        View talk = monitor.findViewById(R.id.iv_monitor_talk);
        ImageView anim = (ImageView) monitor.findViewById(R.id.voice_anim);
        // Time and coordinates are 0; only the action matters to the talk listener.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.ll_voice_anim).getVisibility());
        assertTrue(((AnimationDrawable) anim.getDrawable()).isRunning());
        // The microphone stays open only while the button is held; release mutes it again.
        assertFalse(audio.isMicrophoneMute());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.INVISIBLE, monitor.findViewById(R.id.ll_voice_anim).getVisibility());
        assertFalse(((AnimationDrawable) anim.getDrawable()).isRunning());
        assertTrue(audio.isMicrophoneMute());
    }

    /** The defence icon arms and disarms the device, and it and the right panel follow, also after the files screen. */
    @Test
    public void defenceIconFollowsDevice() {
        // The controller is kept so the lifecycle can be cycled later.
        ActivityController<MonitorActivity> controller = open("9004", PASSWORD);
        MonitorActivity monitor = controller.get();
        View defence = monitor.findViewById(R.id.iv_monitor_defrence);
        View right = monitor.findViewById(R.id.fl_right);
        assertTrue(checked(defence));
        defence.performClick();
        // idle lets the broadcasts and the sticky event reach the views before the checks.
        idle();
        assertFalse(checked(defence));
        assertEquals("Defence\nOn", label(right, R.id.text1));

        files(monitor);
        // Mimics coming back from the files screen; the receiver stays registered through stop,
        // since only onDestroy unregisters it.
        controller.pause().stop().restart().resume();
        defence.performClick();
        idle();
        assertTrue(checked(defence));
        assertEquals("Defence\nOff", label(right, R.id.text1));
    }

    /** A tap records to a file for this device, with the animation; a second tap stops it. Not connected, nothing records. */
    @Test
    public void recordStartsAndStops() {
        MonitorActivity monitor = open("9005", PASSWORD).get();
        ImageView video = (ImageView) monitor.findViewById(R.id.iv_monitor_video);
        video.performClick();
        assertEquals("Recording…", toast());
        AnimationDrawable animation = (AnimationDrawable) video.getDrawable();
        assertTrue(animation.isRunning());
        video.performClick();
        assertFalse(animation.isRunning());
        // After stop there must be exactly one recording file.
        assertTrue(files(monitor).matches("\\d+\\.mp4 "));

        // Same id with a wrong password, opened as a new activity: recording must be refused with
        // a toast.
        monitor = open("9005", "wrong").get();
        monitor.findViewById(R.id.iv_monitor_video).performClick();
        assertEquals("Not connected: recording is not possible", toast());
    }

    /** The files screen lists this device's screenshots and recordings, and no other device's. */
    @Test
    public void filesScreenListsThisDevice() {
        // A screenshot of 9006 must not appear in the list of 9007.
        open("9006", PASSWORD).get().findViewById(R.id.iv_monitor_screenshot).performClick();
        MonitorActivity monitor = open("9007", PASSWORD).get();
        monitor.findViewById(R.id.iv_monitor_screenshot).performClick();
        monitor.findViewById(R.id.iv_monitor_video).performClick();
        monitor.findViewById(R.id.iv_monitor_video).performClick();
        // Either order passes: names sort as text, so an earlier screenshot comes first, but if
        // both got the same millisecond, "mp4" sorts before "png".
        assertTrue(files(monitor).matches("\\d+\\.mp4 \\d+\\.png |\\d+\\.png \\d+\\.mp4 "));
    }
}
