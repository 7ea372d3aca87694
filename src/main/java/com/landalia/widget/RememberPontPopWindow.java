/*
 * Finds the slot images in the inflated row, marks those set in the prePointInfo mask, and keeps
 * two masks: points for slots holding a preset and selected for slots chosen for delete. Taps
 * never change points themselves: setting and deleting go to the listener, and the masks change
 * only through addPrepoint and DeletePrepoint. Turning to a preset goes straight to the device
 * through Utils.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cu2new.R;
import com.landalia.data.DataManager;
import com.landalia.fragment.MonitorLeftFragment;
import com.landalia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Five preset slots. A tap on an empty slot sets that preset, a tap on a set slot turns the camera
 * to it, and a long press chooses a set slot for delete.
 */
public class RememberPontPopWindow extends prepointPopwindow implements View.OnClickListener, View.OnLongClickListener {
    private Context mContext;
    private String contactId;
    private String contactPwd;
    /** bit i: slot i holds a preset */
    private int points;
    /** bit i: slot i is chosen for delete */
    private int selected;
    /**
     * One view per preset; the row must hold at least this many image children, in slot order.
     */
    private ImageView[] slots = new ImageView[MonitorLeftFragment.PREPOINTCOUNTS];

    public RememberPontPopWindow(Context context, int height, String contactId, String contactPwd, int prePointInfo) {
        // Full width, with the height given by the caller.
        super(LayoutInflater.from(context).inflate(R.layout.popwin_prepoint, null), ViewGroup.LayoutParams.MATCH_PARENT, height);
        mContext = context;
        this.contactId = contactId;
        this.contactPwd = contactPwd;
        ViewGroup row = (ViewGroup) getContentView().findViewById(R.id.ll_slots);
        for (int i = 0; i < slots.length; i++) {
            slots[i] = (ImageView) row.getChildAt(i);
            // The tag carries the slot index to the shared click handlers.
            slots[i].setTag(i);
            slots[i].setOnClickListener(this);
            slots[i].setOnLongClickListener(this);
            // For example prePointInfo 5 (binary 101) marks slots 0 and 2 and loads their saved
            // pictures.
            if ((prePointInfo >> i & 1) == 1) {
                addPrepoint(i);
            }
        }
        getContentView().findViewById(R.id.bt_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_delete) {
            // For selected 6 (binary 110) this collects the pictures of slots 1 and 2 and passes 6
            // as the mask; selected stays as it is until DeletePrepoint.
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < slots.length; i++) {
                if ((selected >> i & 1) == 1) {
                    paths.add(DataManager.getPrepointFile(mContext, contactId, i).getPath());
                }
            }
            // The listener must be set through setOnPopwindowListner before the popup takes taps.
            listner.onDeletePrepoint(paths, selected);
            return;
        }
        int index = (Integer) v.getTag();
        if ((points >> index & 1) == 0) {
            // An empty slot asks to set its preset, e.g. slot 3 sends 8; points does not change
            // until addPrepoint.
            listner.addPrepoint(1 << index);
        } else {
            Utils.setPrePoints(contactId, contactPwd, 0, 1 << index);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int index = (Integer) v.getTag();
        // A long press on an empty slot selects nothing but still returns true, so no click
        // follows it.
        if ((points >> index & 1) == 1) {
            // XOR toggles the bit, so a second long press deselects the slot.
            selected ^= 1 << index;
            v.setSelected((selected >> index & 1) == 1);
        }
        return true;
    }

    /**
     * Marks the slot as set and shows its picture.
     */
    public void addPrepoint(int index) {
        points |= 1 << index;
        slots[index].setActivated(true);
        // decodeFile gives null for a missing picture, which leaves the slot active but blank.
        slots[index].setImageBitmap(BitmapFactory.decodeFile(DataManager.getPrepointFile(mContext, contactId, index).getPath()));
    }

    /**
     * Empties the slot and its picture.
     */
    public void DeletePrepoint(byte index) {
        // Both bits are cleared, so a deleted slot cannot stay chosen for delete.
        points &= ~(1 << index);
        selected &= ~(1 << index);
        slots[index].setActivated(false);
        slots[index].setSelected(false);
        slots[index].setImageDrawable(null);
        DataManager.getPrepointFile(mContext, contactId, index).delete();
    }
}
