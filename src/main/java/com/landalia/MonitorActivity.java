/*
 * Shows one device, whose Contact arrives as the "contact" extra, and builds three fragments
 * around the video, with itself as the left strip's recording listener. A receiver turns the
 * device's settings acks into the static permission flags, and its defence reports into a sticky
 * EventBus event that fragments get even if they subscribe later. The fragments call the public
 * methods to take screenshots, mute, talk, toggle defence, open the files screen and record. Files
 * go under the device's folders from DataManager. The static fields outlive each instance, so
 * onCreate resets them before the new device answers.
 */
package com.landalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cu2new.R;
import com.landalia.activity.ModifileActivity;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.entity.DefenceStateAnPermission;
import com.landalia.fragment.MonitorLeftFragment;
import com.landalia.fragment.MonitorRightFragment;
import com.landalia.fragment.MonitorThreeFragment;
import com.landalia.utils.T;
import com.p2p.core.BaseMonitorActivity;
import com.p2p.core.P2PHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The monitor of one device: the video area, with the left strip, the right panel and the three
 * panel under it.
 */
public class MonitorActivity extends BaseMonitorActivity implements MonitorLeftFragment.RecodingListener {
    private static final String TAG = "MonitorActivity";
    /** Both hold once the device has answered the settings request with the right password. */
    public static boolean userCanClick;
    public static boolean isPermissions;
    /** From the device's preset query: the mode (-1 no presets, 0x54 firmware too old), and the mask of presets set. */
    public static int PreFunctionMode;
    public static int PrePointInfo;
    /**
     * changeVoice only reads this flag, so it must already hold the wanted state before the call:
     * true mutes the music stream and activates the voice icon.
     */
    public boolean mIsVoiceClose;

    private Contact contact;
    private MonitorLeftFragment left;
    /**
     * Stays -1 until the first defence report; setDefence sends 0 only when this is 1, so while
     * unknown a tap asks to arm.
     */
    private int defenceState = -1;
    /**
     * Open only between startRecoding and stopRecoding, null otherwise.
     */
    private FileOutputStream recordOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);
        // The extra is required: contact is read just below and in every callback.
        contact = (Contact) getIntent().getSerializableExtra("contact");
        // These stay false until a 9997 settings ack arrives for this device.
        userCanClick = false;
        isPermissions = false;
        // the defence state of another device must not reach this strip
        EventBus.getDefault().removeStickyEvent(DefenceStateAnPermission.class);
        IntentFilter filter = new IntentFilter("com.nvas.ACK_RET_GET_NPC_SETTINGS");
        filter.addAction("com.nvas.RET_GET_REMOTE_DEFENCE");
        // Registered for the whole life of the activity, also while it is stopped; onDestroy
        // unregisters it.
        registerReceiver(receiver, filter);

        left = new MonitorLeftFragment();
        Bundle leftArgs = new Bundle();
        leftArgs.putString("contactid", contact.contactId);
        leftArgs.putString("contactpwd", contact.contactPassword);
        left.setArguments(leftArgs);
        // This hands startRecoding and stopRecoding to the strip, which decides when they run.
        left.setOnRecodingListener(this);
        // The right and three panels share one Bundle with the whole Contact, while the left strip
        // gets id and password as plain strings.
        Bundle args = new Bundle();
        args.putSerializable("contact", contact);
        Fragment right = new MonitorRightFragment();
        right.setArguments(args);
        Fragment three = new MonitorThreeFragment();
        three.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_left, left)
                .add(R.id.fl_right, right).add(R.id.fl_three, three).commit();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter lets only two actions through, so anything but the settings ack is a
            // defence report.
            if (intent.getAction().equals("com.nvas.ACK_RET_GET_NPC_SETTINGS")) {
                int result = intent.getIntExtra("result", -1);
                // 9997 sets both flags and 9999 clears both; any other result, including a missing
                // extra read as -1, leaves them as they were.
                if (result == 9997) {
                    userCanClick = true;
                    isPermissions = true;
                } else if (result == 9999) {
                    userCanClick = false;
                    isPermissions = false;
                }
            } else {
                defenceState = intent.getIntExtra("state", -1);
                // The event takes isPermissions as it is when the report arrives; a later ack
                // alone does not post it again.
                EventBus.getDefault().postSticky(new DefenceStateAnPermission(defenceState, isPermissions));
            }
        }
    };

    /**
     * Down starts the strip's voice animation, and up or cancel stops it. Returning true on down
     * is what makes the view deliver the matching up.
     */
    public View.OnTouchListener getTalkTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    left.VoiceAnimStart(v);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    left.VoiceAnimStop();
                }
                return true;
            }
        };
    }

    public void setIsTalk(boolean isTalk) {
        // Talking unmutes, and stopping talk mutes again.
        setMute(!isTalk);
    }

    /**
     * index -1 saves a screenshot of this device; 0 to 4 saves that preset's picture and hands it
     * to the strip.
     */
    public void ScreenShot(int index) {
        // A screenshot gets a millisecond timestamp name, so shots never overwrite each other; a
        // preset has one fixed file per index, so retaking it replaces the picture.
        File file = index < 0 ? new File(DataManager.getFileDir(this, contact.contactId), System.currentTimeMillis() + ".png")
                : DataManager.getPrepointFile(this, contact.contactId, index);
        boolean saved = false;
        // If the file cannot be opened, the exception is logged and saved stays false, so the user
        // sees the failure toast or the strip gets -1.
        try (FileOutputStream out = new FileOutputStream(file)) {
            saved = getFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "screenshot", e);
        }
        if (index < 0) {
            T.showShort(this, saved ? R.string.screenshot_saved : R.string.screenshot_failed);
        } else {
            left.addPrepoint(index, saved ? 0 : -1);
        }
    }

    public void changeVoice() {
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Flags 0 changes the mute state without showing the system volume panel.
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, mIsVoiceClose ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        findViewById(R.id.iv_monitor_voice).setActivated(mIsVoiceClose);
    }

    public void setDefence() {
        // A state of 1 sends 0; a state of 0 or -1 sends 1. The settings request that follows
        // makes a new ack refresh the permission flags.
        P2PHandler.getInstance().setRemoteDefence(contact.contactId, contact.contactPassword, defenceState == 1 ? 0 : 1);
        P2PHandler.getInstance().getNpcSettings(contact.contactId, contact.contactPassword);
    }

    public void intentToModifileActivity() {
        startActivity(new Intent(this, ModifileActivity.class).putExtra("contactid", contact.contactId));
    }

    @Override
    public void startRecoding() {
        try {
            // Recordings share the screenshot folder, which is why the files screen lists both.
            // One getStream() result is written when recording starts.
            recordOut = new FileOutputStream(new File(DataManager.getFileDir(this, contact.contactId), System.currentTimeMillis() + ".mp4"));
            recordOut.write(getStream());
        } catch (IOException e) {
            Log.e(TAG, "record", e);
        }
    }

    @Override
    public int stopRecoding() {
        // Returns 0 when nothing was open or the close worked, and -1 when close throws; either
        // way finally clears the field for the next start.
        try {
            if (recordOut != null) {
                recordOut.close();
            }
        } catch (IOException e) {
            return -1;
        } finally {
            recordOut = null;
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
