/*
 * Turns each P2PHandler callback into one broadcast with the result in extras, except preset info,
 * which is written straight into MonitorActivity's static fields. Action names must match the
 * receivers' filters, such as the settings ack and defence report in MonitorActivity. Broadcasts
 * go out through MyApp.app, so MyApp.onCreate must have run first.
 */
package com.landalia.global;

import android.content.Intent;

import com.landalia.MonitorActivity;
import com.p2p.core.IP2P;

/**
 * Turns the device's answers into the broadcasts that the monitor and its panels listen for.
 */
public class P2PListener implements IP2P {
    /** by preset request type: turn to, set, query, delete */
    private static final String[] PREPOINT_ACTIONS = {"com.nvas.RET_GET_IS_PRESETMOTOROS",
            "com.nvas.RET_SET_PRESETMOTOROS", null, "com.nvas.RET_DELETE_PRESETMOTOROS"};

    private void send(Intent intent) {
        // sendBroadcast returns at once; the receivers run later on the main thread.
        MyApp.app.sendBroadcast(intent);
    }

    @Override
    public void onCustomCmdAck(int msgId, int result) {
        // The ack carries msgId with the result, so a receiver can match it to the command sent
        // under that id.
        send(new Intent("com.nvas.ACK_RET_CUSTOMCMD").putExtra("result", result).putExtra("msgId", msgId));
    }

    @Override
    public void onCustomCmd(int result, String datas) {
        send(new Intent("com.nvas.RET_CUSTOMCMD").putExtra("result", result).putExtra("datas", datas));
    }

    @Override
    public void onNpcSettingsAck(int result) {
        send(new Intent("com.nvas.ACK_RET_GET_NPC_SETTINGS").putExtra("result", result));
    }

    @Override
    public void onRemoteDefence(int state) {
        send(new Intent("com.nvas.RET_GET_REMOTE_DEFENCE").putExtra("state", state));
    }

    @Override
    public void onRemoteRecord(int state) {
        send(new Intent("com.nvas.RET_GET_REMOTE_RECORD").putExtra("state", state));
    }

    @Override
    public void onPrePoint(int type, byte[] result) {
        // The type picks the action: 0 turn-to, 1 set, 3 delete; the result bytes pass through
        // unread.
        send(new Intent(PREPOINT_ACTIONS[type]).putExtra("result", result));
    }

    @Override
    public void onPrePointInfo(int functionMode, int points) {
        // Nothing is notified; readers see these values the next time they look.
        MonitorActivity.PreFunctionMode = functionMode;
        MonitorActivity.PrePointInfo = points;
    }
}
