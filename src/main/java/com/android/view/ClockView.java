/*
 * setTimeStart turns a wall-clock start time into the Chronometer's elapsedRealtime base and
 * starts the count.
 */
package com.android.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * Shows how long the connection has been running, counting from a wall-clock start time.
 */
public class ClockView extends Chronometer {
    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeStart(long timeStartMillis) {
        // A start 90000 ms ago gives a base 90000 ms before now on the elapsed clock, so the view
        // shows 01:30 at once and keeps counting.
        setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - timeStartMillis));
        start();
    }
}
