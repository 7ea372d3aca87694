/*
 * At process start, keeps a static reference for code with no Context, stores the screen height in
 * pixels, and installs P2PListener so device answers become broadcasts.
 */
package com.landalia.global;

import android.app.Application;

import com.p2p.core.P2PHandler;

public class MyApp extends Application {
    public static MyApp app;
    public static int SCREENHIGHT;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        SCREENHIGHT = getResources().getDisplayMetrics().heightPixels;
        P2PHandler.getInstance().setListener(new P2PListener());
    }
}
