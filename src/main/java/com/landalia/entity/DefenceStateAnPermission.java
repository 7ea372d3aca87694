/*
 * A plain value. MonitorActivity removes the sticky copy on start, so a new monitor never sees the
 * previous device's state.
 */
package com.landalia.entity;

/**
 * The device's defence state (1 armed, 0 disarmed) and whether the user may change it, posted
 * sticky by MonitorActivity for the left strip.
 */
public class DefenceStateAnPermission {
    public int defencestate;
    public boolean isPermission;

    public DefenceStateAnPermission(int defencestate, boolean isPermission) {
        this.defencestate = defencestate;
        this.isPermission = isPermission;
    }
}
