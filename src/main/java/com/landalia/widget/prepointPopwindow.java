/*
 * A PopupWindow made focusable, so it takes keys and touches outside it. Subclasses report the
 * user's choices through listner, which stays null until set.
 */
package com.landalia.widget;

import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * The preset popup, which tells its listener what the user asked for.
 */
public class prepointPopwindow extends PopupWindow {
    protected OnPopwindowListner listner;

    public prepointPopwindow(View contentView, int width, int height) {
        // true makes the window focusable.
        super(contentView, width, height, true);
    }

    public void setOnPopwindowListner(OnPopwindowListner listner) {
        this.listner = listner;
    }

    public interface OnPopwindowListner {
        /** deletePath: the pictures of the chosen presets; deletePoint: their bit mask */
        void onDeletePrepoint(List<String> deletePath, int deletePoint);

        /** position: the bit mask of the preset to set */
        void addPrepoint(int position);
    }
}
