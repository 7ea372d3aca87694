/*
 * One shared registry of sent commands keyed by message id, created on first getInstance. Commands
 * are added when sent, looked up when an ack comes, and deleted or cleared afterwards.
 */
package com.landalia.global;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the custom commands sent, by message id, so that a busy ack can resend one.
 */
public class CCManager {
    private static CCManager manager;
    private final Map<Integer, CustomMode> modes = new HashMap<>();

    public static synchronized CCManager getInstance() {
        if (manager == null) {
            manager = new CCManager();
        }
        return manager;
    }

    public void addGets(CustomMode mode) {
        // A second command with the same id replaces the first.
        modes.put(mode.getMesgId(), mode);
    }

    public CustomMode findModeByMesgId(int mesgId) {
        // Returns null for an id that was never added or was deleted.
        return modes.get(mesgId);
    }

    public void deleteModeByMesgId(int mesgId) {
        modes.remove(mesgId);
    }

    public void clearAllModes() {
        modes.clear();
    }
}
