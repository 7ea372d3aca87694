/*
 * The launcher: it puts the empty-list fragment straight into the content view.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.landalia.fragment.NoLocalDeviceFragment;

/**
 * The home page. With no device list yet, it shows the empty-list page.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NoLocalDeviceFragment()).commit();
        }
    }
}
