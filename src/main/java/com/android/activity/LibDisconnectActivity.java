/*
 * Each report field is read as a String extra by its key and written into a TextView of the
 * subclass's layout after its label, so that layout must hold all five ids. initView runs after
 * the fields are filled, so a subclass can restyle or overwrite them.
 */
package com.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.vpn.vpnlib.R;

/**
 * The report after a disconnect: the country's name and code, how long the connection lasted and
 * what went down and up, from the extras of LibMainActivity.startActivityDisconnect.
 */
public abstract class LibDisconnectActivity extends LibBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar();
        show(R.id.tvCountryName, "", "country_name");
        show(R.id.tvCountryCode, "Code: ", "country_code");
        show(R.id.tvDuration, "Duration: ", "duration");
        show(R.id.tvDownloaded, "Downloaded: ", "downloaded");
        show(R.id.tvUploaded, "Uploaded: ", "uploaded");
        initView();
    }

    /**
     * An extra that is missing or not a String shows only the label, such as "Code: " with nothing
     * after it.
     */
    private void show(int viewId, String label, String key) {
        String value = getIntent().getStringExtra(key);
        ((TextView) findViewById(viewId)).setText(label + (value == null ? "" : value));
    }
}
