/*
 * Subclasses call setContentWithToolbar from their own onCreate before initView, because the
 * toolbar and the title view exist only once the layout is set. The up arrow in the action bar
 * reaches onOptionsItemSelected and finishes the screen. onStart and onStop keep isActivityStop in
 * step with whether the screen is visible, for subclasses to read.
 */
package com.android.activity;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.vpn.vpnlib.R;

/**
 * The library screens' base. Each screen sets its own content from getLayoutId(), shows
 * getToolbarId() as its action bar's title view, and runs initView once from its onCreate.
 */
public abstract class LibBaseActivity extends AppCompatActivity {
    /**
     * True between onStop and the next onStart, so that no dialog is shown on a stopped screen.
     */
    protected boolean isActivityStop;

    public abstract int getLayoutId();

    /**
     * This returns a layout resource, not a view id, and setContentWithToolbar inflates it as the
     * title.
     */
    public abstract int getToolbarId();

    public abstract void initView();

    /**
     * Sets getLayoutId() as the content, its toolbar as the action bar with getToolbarId() as the
     * title view, and a back arrow that closes the screen.
     */
    protected void setContentWithToolbar() {
        setContentView(getLayoutId());
        // The layout from getLayoutId() must contain a view with the id toolbar, and
        // getSupportActionBar is only set once this line has run.
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Inflated with no parent, so the root layout params of the toolbar layout are dropped and
        // the action bar's defaults for custom views apply.
        actionBar.setCustomView(getLayoutInflater().inflate(getToolbarId(), null));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the id reported by the up arrow enabled above; other items go on to
        // the framework.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityStop = false;
    }

    @Override
    protected void onStop() {
        // The flag is set before super.onStop, so it already reads true while the stop runs.
        isActivityStop = true;
        super.onStop();
    }

    protected String getAppName() {
        // This is the label the system shows for the app, made into plain text.
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }
}
