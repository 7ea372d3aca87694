/*
 * Static helpers for code with no Context: one forwards preset requests to P2PHandler, one reads
 * strings from the application's resources.
 */
package com.landalia.utils;

import com.landalia.global.MyApp;
import com.p2p.core.P2PHandler;

public class Utils {

    /**
     * type: 0 turn to, 1 set, 2 query, 3 delete. Bit i of points stands for preset i; a query
     * sends 0.
     */
    public static void setPrePoints(String contactId, String contactPwd, int type, int points) {
        // For example type 0 with points 1 << 2 = 4 turns to preset 2; RememberPontPopWindow sends
        // exactly this for a tap on a set slot.
        P2PHandler.getInstance().setPrePoints(contactId, contactPwd, type, points);
    }

    public static String getStringForId(int id) {
        // Needs MyApp.onCreate to have run, since MyApp.app is null before.
        return MyApp.app.getResources().getString(id);
    }
}
