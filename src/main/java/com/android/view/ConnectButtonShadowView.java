/*
 * The status indexes two fixed tables, so only 1, 2 and 3 are accepted, and any other value throws
 * ArrayIndexOutOfBoundsException. Each call builds a new circle background in the matching colour.
 * The shadow comes from the elevation set in the constructor.
 */
package com.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The round connect button. Its status, 1 idle, 2 connecting or 3 connected, shows as its colour
 * and its word.
 */
public class ConnectButtonShadowView extends TextView {
    private static final int[] COLORS = {0xFF1565C0, 0xFFE65100, 0xFF2E7D32};
    private static final String[] WORDS = {"CONNECT", "CONNECTING", "CONNECTED"};
    private int status;

    public ConnectButtonShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        // Eight density-independent pixels in pixels: on a screen of density 2 this is 16 px.
        setElevation(8 * getResources().getDisplayMetrics().density);
        // The button starts idle.
        setStatus(1);
    }

    public void setStatus(int status) {
        this.status = status;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Status 2 reads COLORS[1] and WORDS[1], the colour and word for connecting.
        circle.setColor(COLORS[status - 1]);
        setBackground(circle);
        setText(WORDS[status - 1]);
    }

    public int getStatus() {
        return status;
    }
}
