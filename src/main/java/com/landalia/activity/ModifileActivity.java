/*
 * Lists the file names in the folder of the device given as "contactid", sorted, in a ListView
 * built in code with no layout.
 */
package com.landalia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.landalia.data.DataManager;

import java.util.Arrays;

/**
 * Lists the screenshots and recordings of one device, by file name.
 */
public class ModifileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] names = DataManager.getFileDir(this, getIntent().getStringExtra("contactid")).list();
        // The sort compares text; timestamp names of equal length come out oldest first,
        // screenshots and recordings mixed.
        Arrays.sort(names);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }
}
