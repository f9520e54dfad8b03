/*
 * Creates the library core, loads its data and opens the AR screen, all in onCreate. The activity
 * never calls setContentView, so it has no screen of its own.
 */
package com.belsanex.arcore.example;

import android.app.Activity;
import android.os.Bundle;

import com.belsanex.arcore.VisionCore;

/**
 * The app's part: create the core with its default settings, load the shipped data and start AR.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new VisionCore(this, true);
        VisionCore.loadData(this);
        VisionCore.startAR(this);
    }
}
