/*
 * Stand-in for the P2P SDK and the device behind it, neither of which can be had here. It keeps
 * one device per id, changes it only by the commands it is sent, and answers from that state,
 * later, on the main looper. Every device's password is the system property "p2p.password"
 * (default "123").
 */
package com.p2p.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P2PHandler {
    public static final int PREPOINT_TURN = 0, PREPOINT_SET = 1, PREPOINT_QUERY = 2, PREPOINT_DELETE = 3;
    /** This device supports presets: any mode but -1 and 0x54 says so. */
    private static final int PREPOINT_MODE = 1;
    private static final Pattern READ = Pattern.compile("ALERTOR_{9}000([01])");
    /** right panel: "00" + "10" channel state; three panel: "0" + "11" channel state */
    private static final Pattern SET = Pattern.compile("ALERTOR_{9}(?:00(10)|0(11))(\\d)([013])");
    /** the channels of group 10 in the order the right panel reads them */
    private static final int[] RIGHT_CHANNELS = {2, 3, 4, 6, 7, 5};

    private static P2PHandler instance;
    private final Map<String, Device> devices = new HashMap<>();
    private IP2P listener;
    private int msgId = 1000;

    private static class Device {
        final String password = System.getProperty("p2p.password", "123");
        int defence, record, prePoints;
        /** switch states of groups 10 and 11, by channel: 0 off, 3 on, 1 stop */
        final int[][] switches = new int[2][10];
    }

    public static synchronized P2PHandler getInstance() {
        if (instance == null) {
            instance = new P2PHandler();
        }
        return instance;
    }

    public void setListener(IP2P listener) {
        this.listener = listener;
    }

    /** The device if the password is right, else null. */
    private Device device(String id, String password) {
        Device device = devices.get(id);
        if (device == null) {
            device = new Device();
            devices.put(id, device);
        }
        return device.password.equals(password) ? device : null;
    }

    private void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public String sendCustomCmd(String id, String password, String cmd) {
        final int msg = ++msgId;
        Device device = device(id, password);
        post(() -> listener.onCustomCmdAck(msg, device == null ? 9999 : 9997));
        if (device == null) {
            return String.valueOf(msg);
        }
        int result = 0;
        StringBuilder datas = new StringBuilder(cmd);
        Matcher read = READ.matcher(cmd);
        Matcher set = SET.matcher(cmd);
        if (read.matches()) {
            result = 2;
            boolean right = read.group(1).equals("0");
            int[] states = device.switches[right ? 0 : 1];
            // the right panel reads from index 24, the three panel from index 20
            datas.append(right ? "____" : "");
            for (int i = 0; i < (right ? RIGHT_CHANNELS.length : 8); i++) {
                datas.append(i > 0 ? "_" : "").append(states[right ? RIGHT_CHANNELS[i] : i]);
            }
        } else if (set.matches()) {
            result = 1;
            device.switches[set.group(1) != null ? 0 : 1][Integer.parseInt(set.group(3))] = Integer.parseInt(set.group(4));
        }
        final int answer = result;
        final String text = datas.toString();
        post(() -> listener.onCustomCmd(answer, text));
        return String.valueOf(msg);
    }

    public void getNpcSettings(String id, String password) {
        Device device = device(id, password);
        post(() -> listener.onNpcSettingsAck(device == null ? 9999 : 9997));
        if (device != null) {
            final int defence = device.defence;
            final int record = device.record;
            post(() -> listener.onRemoteDefence(defence));
            post(() -> listener.onRemoteRecord(record));
        }
    }

    public void setRemoteDefence(String id, String password, int state) {
        Device device = device(id, password);
        if (device != null) {
            device.defence = state;
        }
    }

    public void setRemoteRecord(String id, String password, int state) {
        Device device = device(id, password);
        if (device != null) {
            device.record = state;
        }
    }

    /**
     * type: PREPOINT_TURN, _SET, _QUERY or _DELETE; bit i of points stands for preset i. A set,
     * turn or delete answers once for each preset it names; a wrong password gets no answer.
     */
    public void setPrePoints(String id, String password, int type, int points) {
        Device device = device(id, password);
        if (device == null) {
            return;
        }
        if (type == PREPOINT_QUERY) {
            final int prePoints = device.prePoints;
            post(() -> listener.onPrePointInfo(PREPOINT_MODE, prePoints));
            return;
        }
        for (int i = 0; i < 5; i++) {
            boolean isSet = (device.prePoints >> i & 1) == 1;
            if ((points >> i & 1) == 0 || (type == PREPOINT_DELETE && !isSet)) {
                continue;
            }
            if (type == PREPOINT_SET) {
                device.prePoints |= 1 << i;
            } else if (type == PREPOINT_DELETE) {
                device.prePoints &= ~(1 << i);
            }
            final byte[] result = {(byte) type, (byte) (type == PREPOINT_TURN && !isSet ? -1 : 0), 0, (byte) i};
            post(() -> listener.onPrePoint(type, result));
        }
    }
}
