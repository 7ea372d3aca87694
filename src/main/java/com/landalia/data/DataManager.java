/*
 * Builds each device's paths under the app's files folder: monitor/<id> for screenshots and
 * recordings, prepoint/<id>/<index>.png for preset pictures. Every getter creates the folder
 * first, so callers can open files in it at once.
 */
package com.landalia.data;

import android.content.Context;

import com.landalia.fragment.MonitorLeftFragment;

import java.io.File;

/**
 * Files kept for each device: its screenshots and recordings, and the pictures of its presets.
 */
public class DataManager {

    public static File getFileDir(Context context, String contactId) {
        File dir = new File(context.getFilesDir(), "monitor/" + contactId);
        // The result is ignored; mkdirs also returns false when the folder already exists, which
        // is the usual case.
        dir.mkdirs();
        return dir;
    }

    public static File getPrepointFile(Context context, String contactId, int index) {
        File dir = new File(context.getFilesDir(), "prepoint/" + contactId);
        dir.mkdirs();
        return new File(dir, index + ".png");
    }

    /**
     * Empties the stored preset pictures of this device, for when it reports no presets.
     */
    public static void upDataPrepointInit(Context context, String contactId) {
        for (int i = 0; i < MonitorLeftFragment.PREPOINTCOUNTS; i++) {
            // delete returns false for a missing file and that is ignored, so this also runs on a
            // device with no pictures.
            getPrepointFile(context, contactId, i).delete();
        }
    }
}
