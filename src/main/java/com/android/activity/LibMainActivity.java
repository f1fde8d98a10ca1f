/*
 * Runs the main screen of a VPN client. Subclasses supply the layout, target screens, links and
 * server value through abstract getters. onCreate restores the saved connect flags, corrects them
 * against whether OpenVPNService is running, then builds the drawer, menu, views and ads. The
 * connect button either opens the country picker, asks for VPN permission, stops the tunnel, or
 * starts it. VpnManager callbacks (onConnected, onDisconnected, onConnectFailed, onUpdate) then
 * drive the UI through connect() and disconnect(). The isConnected, isConnecting, timeStartVpn and
 * current_country values are kept in Saver, so a new instance of this activity can pick up a
 * tunnel that is already running.
 */
package com.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ShareCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.dialog.DialogPolicy;
import com.android.dialog.RateDialog;
import com.android.feature.ServerData;
import com.android.model.AdId;
import com.android.model.AdmobAdId;
import com.android.model.AdmobNativeAdId;
import com.android.model.Country;
import com.android.utils.AdsIdManager;
import com.android.utils.ResourceHelper;
import com.android.utils.TrackingManager;
import com.android.view.ClockView;
import com.android.view.ConnectButtonShadowView;
import com.google.android.material.navigation.NavigationView;
import com.vpn.vpnlib.R;
import com.vpn.vpnlib.Saver;
import com.vpn.vpnlib.VpnManager;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Subclasses must provide every abstract getter below before onCreate runs, since onCreate and its
 * init methods call them directly.
 */
@SuppressLint("WrongViewCast")
public abstract class LibMainActivity extends LibBaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, VpnManager.OnVPNStateListener, VpnManager.OnTrafficUpdate {

    /**
     * Container that loadAds fills with the main banner.
     */
    public abstract LinearLayout getLinearAds();

    /**
     * Opened with request code 991; a RESULT_OK from it reloads the country and simulates a
     * connect tap.
     */
    protected abstract Class<? extends LibBaseActivity> getSelectCountryClass();

    /**
     * Drawable resource id used as the icon of the SpeedTest action bar item.
     */
    protected abstract int getDrawableSpeedTest();

    protected abstract Class<?> getSpeedTestClass();

    protected abstract String getPolicyLink();

    protected abstract String getEmail();

    protected abstract String getPackageAppName();

    /**
     * Copied into the static ServerData.server as the last step of onCreate.
     */
    protected abstract String getServer();

    @Override
    public abstract int getLayoutId();

    /**
     * Screen opened from the drawer's apps item.
     */
    protected abstract Class<? extends LibSelectAppActivity> getSelectApp();

    /**
     * Summary screen opened by disconnect(false), which receives country, traffic and duration
     * extras.
     */
    protected abstract Class<? extends LibDisconnectActivity> getDisconnectClass();

    /**
     * Created with the constructing thread's looper; it only carries the delayed stop runnable,
     * which onDestroy removes.
     */
    private Handler handler = new Handler();
    /**
     * Stops the VPN with false; posted 3 seconds after a disconnect or a failed connect.
     */
    private Runnable runnableStopService = () -> VpnManager.getInstance().stopVpn(this, false);

    /**
     * Status codes as used here: 1 idle, 2 connecting, 3 connected; update() reads the status back
     * to detect a missed connect.
     */
    ConnectButtonShadowView btnConnect;

    FrameLayout cvSelectCountry;
    ImageView ivFlag;
    TextView tvUpload;
    TextView tvDownload;
    TextView tvCountry;
    TextView tvCountryCoin;
    ImageView ivCountryCoin;
    ClockView clockViewDuration;
    TextView tvStatus;
    Group groupConnected;

    /**
     * Created in connect() and cancelled in onPause and disconnect().
     */
    CountDownTimer timer;
    /**
     * Null means no server is selected, so a tap on connect opens the picker instead; it is
     * cleared after every disconnect or failure.
     */
    Country country;

    /**
     * Reset to -1 when the drawer opens, set by onNavigationItemSelected, and acted on only when
     * the drawer finishes closing.
     */
    private int selectedNavItemId;
    boolean isConnected = false;
    /**
     * False when checkVpnAvailable reports that permission is not yet granted; a connect tap then
     * asks for permission instead of connecting.
     */
    boolean isAccept = true;
    boolean isConnecting = false;
    /**
     * Set when the permission result arrives, so that onResume, which runs after onActivityResult,
     * starts the VPN once.
     */
    boolean isGetResult = false;

    private final int REQUEST_CODE_SELECT_COUNTRY = 991;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent and added to the container only after setContentView has created
        // it.
        View viewInflated = getLayoutInflater().inflate(getLayoutId(), null);

        setContentView(R.layout.lib_activity_main);

        FrameLayout container = findViewById(R.id.container);
        container.addView(viewInflated);


        // Draws the layout behind the status bar; the transparent status bar colour exists only
        // from API 21.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Saved flags are only a first guess; the running-service check below overrides them.
        isConnected = Saver.readBoolean(this, "isConnected", false);
        isConnecting = Saver.readBoolean(this, "isConnecting", false);

        Log.d("MainActivity", "isConnected: " + isConnected);
        Log.d("MainActivity", "isConnecting: " + isConnecting);

        VpnManager.getInstance().setStateListener(this);
        VpnManager.getInstance().setTrafficListener(this);

        // Case by case: if the service is not running, both flags become false even when saved as
        // connected; if it runs while not connecting, the state is treated as connected; if it
        // runs while connecting, the state stays connecting.
        if (!isMyServiceRunning(OpenVPNService.class)) {
            isConnecting = false;
            isConnected = false;
        } else if (!isConnecting) {
            isConnected = true;
        }


        // initView reads the flags settled above, so it must run after them; loadAds runs after
        // the views exist.
        initDrawer();
        initNavigation();
        initView();
        loadAds();
        ServerData.server = getServer();
    }

    private void loadAds() {
        // The SDK is initialised first, then a banner is requested with one banner id and one
        // native id for the subclass's ad container.
        AdsHelper.getInstance().init(this, AdsIdManager.getAdmobAppId());
        AdId[] ids = {
                new AdmobAdId(AdsIdManager.getAdmobMainBanner()),
                new AdmobNativeAdId(AdsIdManager.getAdmobMainBannerNative()),
        };
        AdsHelper.getInstance().loadBanner(getLinearAds(), ids);
    }



    private void initDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Colours are looked up by resource name, falling back to white for the bar and black for
        // the icon.
        toolbar.setBackgroundColor(ResourceHelper.getColor(getApplicationContext(), "ActionBarColor", 0xFFFFFFFF));

        // The menu icon is tinted with the bar text colour, so it stays readable on the themed
        // toolbar.
        Drawable draw = getResources().getDrawable(R.drawable.ic_menu);
        draw.setColorFilter(ResourceHelper.getColor(getApplicationContext(), "ActionBarTextColor", 0xFF000000),
                PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(draw);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // getToolbarId comes from the base class; its view replaces the hidden title.
        View view = getLayoutInflater().inflate(getToolbarId(), null);
        getSupportActionBar().setCustomView(view);


        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // With the toggle's indicator off, the tinted icon set above is shown, and the listener
        // below must open the drawer itself.
        toggle.setDrawerIndicatorEnabled(false);

        // Only opens the drawer; DrawerLayout throws IllegalArgumentException when it has no
        // drawer with START gravity, and that error is logged instead of crashing.
        toolbar.setNavigationOnClickListener(v -> {
            try {
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        });

        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Clears any earlier pick, so closing the drawer without choosing an item runs
                // nothing.
                selectedNavItemId = -1;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Run the action of the menu item picked while the drawer was open

                if (selectedNavItemId == R.id.nav_apps) {
                    startSelectApp();
                } else if (selectedNavItemId == R.id.nav_contact_us) {
                    sendEmail(getEmail());
                } else if (selectedNavItemId == R.id.nav_rate) {
                    RateDialog.showWithoutCount(LibMainActivity.this);
                } else if (selectedNavItemId == R.id.nav_share) {
                    share();
                } else if (selectedNavItemId == R.id.nav_policy) {
                    startPolicyView();
                }

            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    private void initNavigation() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        int mainColor = ResourceHelper.getColor(getApplicationContext(), "Main_MenuTextColor", 0xFF000000);

        // ColorStateList uses the first state set that matches; the first two entries between them
        // match every view, but all four map to the same colour, so the text colour is fixed.
        int[][] state = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed

        };

        int[] colorNavigation = new int[]{
                mainColor,
                mainColor,
                mainColor,
                mainColor
        };
        ColorStateList menuTextColors = new ColorStateList(state, colorNavigation);

        // A null tint list keeps each menu icon's own colours.
        navigationView.setItemIconTintList(null);
        navigationView.setItemTextColor(menuTextColors);
        navigationView.setBackgroundColor(ResourceHelper.getColor(getApplicationContext(), "Main_MenuBackgroundColor", 0xFFFFFFFF));
    }

    private void setupConnectButton() {
        btnConnect = findViewById(R.id.main_btnConnect);
        btnConnect.setOnClickListener(onBtnConnectClick);
        // Starts idle; initView may switch the button to connecting or connected from the restored
        // flags.
        btnConnect.setStatus(1);
    }

    private void prepareStartVPN() {

        // The full-screen ad only starts loading here; startVpn runs at once and does not wait for
        // it.
        if (!AdsHelper.getInstance().isLoaded()) {
            AdsHelper.getInstance().loadFull(getApplicationContext(), new AdmobAdId(AdsIdManager.getAdmobFullDisconnect()));
        }

        startVpn();

    }

    @Override
    public void initView() {

        tvUpload = findViewById(R.id.main_tvUpload);
        tvDownload = findViewById(R.id.main_tvDownload);
        clockViewDuration = findViewById(R.id.main_ClockViewDuration);
        cvSelectCountry = findViewById(R.id.main_cvSelectCountry);
        tvCountry = findViewById(R.id.main_tvCountry);
        tvCountryCoin = findViewById(R.id.main_tvCountryCoin);
        ivCountryCoin = findViewById(R.id.ivCountryCoin);
        ivFlag = findViewById(R.id.main_ivFlag);
        groupConnected = findViewById(R.id.groupConnected);
        tvStatus = findViewById(R.id.tv_status);

        setupConnectButton();

        // Hides the counters and clock; connect() shows them again when the state is restored as
        // connected.
        onOpen();

        // Loads the saved country before any restored state is shown, because connect and
        // disconnect rely on it.
        countryChange();


        if (cvSelectCountry != null) {
            cvSelectCountry.setOnClickListener(view -> {
                startServerListScreen();
            });
        }

        if (isConnecting) {
            onConnecting();
        }
        // connect() neither writes Saver nor resets timeStartVpn, so a restored session keeps its
        // saved start time on the clock.
        if (isConnected && isAccept) {
            connect();
            tvStatus.setText("TAP TO DISCONNECT");

            // The cast assumes tv_status sits directly in a ConstraintLayout; any other parent
            // throws ClassCastException.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvStatus.getLayoutParams();
            layoutParams.setMargins(
                    0,
                    getResources().getDimensionPixelSize(R.dimen.dp10),
                    0,
                    0);
            tvStatus.setLayoutParams(layoutParams);

        }
    }

    private void countryChange() {
        // Re-read from storage on every call; a null result leaves the button routing to the
        // picker. The label always reads Best Server whatever country is loaded.
        country = ServerData.getCountry(getApplicationContext());
        Log.d("ICT", "country: " + country);
        tvCountry.setText("Best Server");
        if (ivCountryCoin != null) {
            ivCountryCoin.setVisibility(View.INVISIBLE);
        }

        if (country != null) {
            country.createConfigData(LibMainActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu != null) {
            // Group 1, id 1, order 1; onOptionsItemSelected matches the same id 1.
            MenuItem speedTestAction = menu.add(1, 1, 1, "SpeedTest");
            speedTestAction.setIcon(getDrawableSpeedTest());
            speedTestAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == 1) {
            onSpeedTestAction();
        }

        return super.onOptionsItemSelected(item);
    }

    private void onSpeedTestAction() {
        Intent intent = new Intent(this, getSpeedTestClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 0 has no branch in onActivityResult, so the result is ignored.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.right_in, R.anim.stay);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The action runs later in onDrawerClosed; returning false leaves the item unchecked in
        // the menu.
        selectedNavItemId = item.getItemId();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    private void startPolicyView() {
        new DialogPolicy().buildDialog(this).show();
    }

    private void sendEmail(String recipient) {
        // A mailto URI restricts the chooser to email apps; the subject is the app name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", recipient, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName());
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    private void share() {
        // Shares a plain-text store page link built from getPackageAppName.
        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setChooserTitle("Share URL")
                .setText("https://play.google.com/store/apps/details?id=" + getPackageAppName())
                .startChooser();
    }


    private void startSelectApp() {
        Intent intent = new Intent(this, getSelectApp());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.right_in, R.anim.stay);
    }

    private void startServerListScreen() {
        // NO_ANIMATION suppresses the default transition so that overridePendingTransition can
        // apply the slide-in.
        Intent intent = new Intent(getApplicationContext(), getSelectCountryClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, REQUEST_CODE_SELECT_COUNTRY);
        overridePendingTransition(R.anim.right_in, R.anim.stay);
    }


    /**
     * Decision order: no country opens the picker; otherwise no permission opens the request;
     * otherwise connected stops, connecting stops with true, and idle starts. For example, a tap
     * with a country loaded, permission granted and both flags false reaches prepareStartVPN.
     */
    private View.OnClickListener onBtnConnectClick = view -> {
        if (country == null) {
            startServerListScreen();
        } else {
            if (!isAccept) {
                VpnManager.getInstance().startRequestActivity(this);
            } else {
                if (isConnected) {
                    Log.d("ICT", "onBtConnectClicked: disconnect");
                    VpnManager.getInstance().stopVpn(getApplicationContext(), false);
                } else if (isConnecting) {
                    VpnManager.getInstance().stopVpn(getApplicationContext(), true);
                } else {
                    prepareStartVPN();
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 70 with RESULT_OK marks permission as granted; the VPN is not started here
        // but in onResume, which follows.
        if (resultCode == Activity.RESULT_OK && requestCode == 70) {
            isAccept = true;
            isGetResult = true;
            Log.d("ICT", "onActivityResult: ");
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECT_COUNTRY) {
            // Acts only when no tunnel is running: it reloads the chosen country and then replays
            // the button logic, so a fresh pick connects at once when permission is granted.
            if (!isMyServiceRunning(OpenVPNService.class)) {
                countryChange();
                btnConnect.callOnClick();
            }
        }
    }


    private void startVpn() {
        Log.d("ICT", "onBtConnectClicked: vpn check");
        if (country == null) {
            Log.d("ICT", "startVpn: country null");
            return;
        }
        // The connecting UI and flag are set before the start call, so a second tap in this state
        // stops instead of starting again.
        onConnecting();
        Log.d("ICT", "onBtConnectClicked: connect");
        Log.d("ICT", "onBtConnectClicked: " + country.getConfigDatas());

        // Type "1" connects with empty credentials; any other type passes the country's username
        // and password.
        if (country.getType().equals("1")) {
            Log.d("ICT", "start type 1");
            VpnManager.getInstance().startVpn(
                    this,
                    country.getConfigDatas(),
                    "",
                    ""
            );
        } else {
            Log.d("ICT", "start type 2");
            VpnManager.getInstance().startVpn(
                    this,
                    country.getConfigDatas(),
                    country.getUsername(),
                    country.getPassword()
            );
        }

        TrackingManager.getInstanse().onStartPressed();
    }

    /**
     * If country is null the extras bundle stays empty; disconnect(false) calls this before
     * clearing country so the extras are filled.
     */
    public void startActivityDisconnect() {
        Intent intent = new Intent(getApplicationContext(), getDisconnectClass());
        Bundle bundle = new Bundle();
        if (country != null) {
            bundle.putString("country_name", country.getCountryLong());
            bundle.putString("country_code", country.getCountryShort());
            bundle.putString("uploaded", tvUpload.getText().toString());
            bundle.putString("downloaded", tvDownload.getText().toString());

            long currentMillis = System.currentTimeMillis();
            // If no start time was saved, the default is now, so the duration is 0 and reads "00h
            // 00m 00s".
            long timeStartMillis = Saver.readLong(getApplicationContext(), "timeStartVpn", System.currentTimeMillis());
            long diff = currentMillis - timeStartMillis;

            String durationString = formatTime(diff);
            bundle.putString("duration", durationString);
        }
        intent.putExtras(bundle);

        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.right_in, R.anim.stay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is stopped while paused; it is created again only by connect().
        VpnManager.getInstance().onPause(this);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VpnManager.getInstance().onResume(this);
        // The clock resumes from the saved start time rather than from now.
        if (clockViewDuration != null)
            clockViewDuration.setTimeStart(Saver.readLong(getApplicationContext(), "timeStartVpn",
                    System.currentTimeMillis()));

        // Permission and country are re-read on every resume, because either may have changed on
        // another screen.
        isAccept = VpnManager.getInstance().checkVpnAvailable(this);
        countryChange();

        if (country == null) {
            return;
        }
        // Consumes the one-shot flag from onActivityResult, so later resumes do not reconnect.
        if (isGetResult) {
            Log.d("ICT", "onResume: ");
            isGetResult = false;
            startVpn();
        }
    }

    /**
     * Example: 3,725,000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown as "01h
     * 02m 05s". Hours are not wrapped, so 90,000,000 ms gives "25h 00m 00s".
     */
    private String formatTime(long millis) {
        long sec = millis / 1000;
        long hour = sec / 3600;
        sec %= 3600;
        long min = sec / 60;
        sec %= 60;
        return (hour < 10 ? "0" + hour : hour)
                + "h "
                + (min < 10 ? "0" + min : min)
                + "m "
                + (sec < 10 ? "0" + sec : sec) + "s";
    }

    protected void onConnecting() {
        // Persisted so that a recreated activity shows the connecting state while the service
        // runs.
        isConnecting = true;
        Saver.write(this, "isConnecting", true);
        btnConnect.setStatus(2);
        if (cvSelectCountry != null) {
            cvSelectCountry.setAlpha(0.5f);
            // The country card is dimmed and disabled, so the server cannot be changed in
            // mid-connect.
            cvSelectCountry.setEnabled(false);
        }
    }

    protected void connect() {
        // Only the in-memory flags change here; onConnected persists them.
        isConnected = true;
        isConnecting = false;
        btnConnect.setStatus(3);

        if (tvUpload != null && tvDownload != null) {
            // Refresh the traffic counters every second while connected
            timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvUpload.setText(Saver.readString(getApplicationContext(), "speed_out", "0 kb"));
                    tvDownload.setText(Saver.readString(getApplicationContext(), "speed_in", "0 kb"));
                }

                @Override
                public void onFinish() {

                }
            };
            timer.start();
        }

        if (clockViewDuration != null) {
            clockViewDuration.setVisibility(View.VISIBLE);
            clockViewDuration.setTimeStart(Saver.readLong(getApplicationContext(), "timeStartVpn",
                    System.currentTimeMillis()));
        }


        if (tvDownload != null) {
            tvDownload.setVisibility(View.VISIBLE);
        }
        if (tvUpload != null) {
            tvUpload.setVisibility(View.VISIBLE);
        }
        if (clockViewDuration != null) {
            clockViewDuration.setVisibility(View.VISIBLE);
        }

        if (cvSelectCountry != null) {
            // While connected, the country card is removed from the layout entirely, not just
            // dimmed.
            cvSelectCountry.setVisibility(View.GONE);
            cvSelectCountry.setEnabled(false);
        }

        if (groupConnected != null) {
            groupConnected.setVisibility(View.VISIBLE);
        }


    }

    /**
     * When silent is false, the summary screen is opened first, while country and the counter
     * texts are still set. The country is cleared only at the end.
     */
    protected void disconnect(boolean silent) {
        // Flags are cleared first, so nothing that startActivityDisconnect triggers sees a live
        // connection.
        isConnected = false;
        isConnecting = false;

        if (!silent) {
            startActivityDisconnect();
        }

        // Button and views are reset after the summary screen is launched, so its extras were read
        // from the still-filled counters.
        btnConnect.setStatus(1);
        if (timer != null) {
            timer.cancel();
        }

        if (tvDownload != null) {
            tvDownload.setVisibility(View.INVISIBLE);
        }
        if (tvUpload != null) {
            tvUpload.setVisibility(View.INVISIBLE);
        }
        if (clockViewDuration != null) {
            clockViewDuration.setVisibility(View.INVISIBLE);
        }

        if (cvSelectCountry != null) {
            cvSelectCountry.setAlpha(1f);
            cvSelectCountry.setVisibility(View.VISIBLE);
            cvSelectCountry.setEnabled(true);
        }

        if (groupConnected != null) {
            groupConnected.setVisibility(View.GONE);
        }

        // Clearing the country makes the next connect tap open the picker; the stored
        // current_country is blanked too.
        country = null;
        Saver.write(this, "current_country", "");

    }

    /**
     * Traffic arriving while the screen believes it is not connected, or while the button is not
     * in status 3, first runs onConnected, which also resets timeStartVpn to now.
     */
    protected void update(String upload, String download) {
        // Skipped while finishing, so views are not touched during teardown.
        if (isFinishing()) {
            return;
        }

        Log.d("ICT", "update " + upload + "/" + download);
        Log.d("ICT", "isConnected " + isConnected);
        if (!isConnected || btnConnect.getStatus() != 3) {
            onConnected();
        }
        tvUpload.setText(upload);
        tvDownload.setText(download);

    }

    /**
     * Hides the counters and clock; it leaves the flags and button alone.
     */
    protected void onOpen() {

        if (tvUpload != null) {
            tvUpload.setVisibility(View.INVISIBLE);
        }
        if (tvDownload != null) {
            tvDownload.setVisibility(View.INVISIBLE);
        }
        if (clockViewDuration != null) {
            clockViewDuration.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hidden views use INVISIBLE, so they keep their space; ids with no view are skipped.
     */
    protected void setVisible(boolean visible, int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }


    @Override
    public void onConnected() {
        // Both flags and the start time are persisted, so a recreated activity and the disconnect
        // summary measure from this moment.
        isConnected = true;
        isConnecting = false;
        Saver.write(this, "isConnected", true);
        Saver.write(this, "isConnecting", false);

        Saver.write(this, "timeStartVpn",
                System.currentTimeMillis());
        // connect() is called after the flags are written, so the clock it starts reads the new
        // timeStartVpn.
        connect();
        tvStatus.setText("TAP TO DISCONNECT");
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvStatus.getLayoutParams();
        layoutParams.setMargins(
                0,
                getResources().getDimensionPixelSize(R.dimen.dp10),
                0,
                0);
        tvStatus.setLayoutParams(layoutParams);
        TrackingManager.getInstanse().onConnected();
    }

    @Override
    public void onDisconnected() {
        // Runs only if a session was active, so repeated or idle disconnect callbacks do nothing.
        if (isConnected || isConnecting) {
            isConnected = false;
            isConnecting = false;
            // Persisted before the UI work, so a recreated activity starts idle.
            Saver.write(this, "isConnecting", false);
            Saver.write(this, "isConnected", false);

            // runOnUiThread runs the block at once on the UI thread, or posts it from any other
            // thread.
            runOnUiThread(() -> {
                disconnect(false);
                tvStatus.setText("TAP TO CONNECT");

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvStatus.getLayoutParams();
                layoutParams.setMargins(
                        0,
                        getResources().getDimensionPixelSize(R.dimen.dp35),
                        0,
                        0);
                tvStatus.setLayoutParams(layoutParams);

                // The VPN service is stopped 3 seconds after the UI has switched to disconnected.
                handler.postDelayed(runnableStopService, 3000);
            });
            TrackingManager.getInstanse().onDisconnected();

        }
    }

    @Override
    public void onConnectFailed() {
        // Runs only if a session was active, like onDisconnected.
        if (isConnected || isConnecting) {
            isConnected = false;
            isConnecting = false;


            // The country is kept in a local for the tracking call, because the field is cleared
            // at once.
            Country failedCountry = country;
            country = null;
            Saver.write(this, "current_country", "");

            Saver.write(this, "isConnecting", false);
            Saver.write(this, "isConnected", false);

            runOnUiThread(() -> {
                // Silent, so no summary screen opens for a connection that never came up.
                disconnect(true);
                tvStatus.setText("TAP TO CONNECT");
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvStatus.getLayoutParams();
                layoutParams.setMargins(
                        0,
                        getResources().getDimensionPixelSize(R.dimen.dp35),
                        0,
                        0);
                tvStatus.setLayoutParams(layoutParams);
                handler.postDelayed(runnableStopService, 3000);

                // isActivityStop comes from the base class; the dialog is shown only while the
                // screen is alive and not stopped.
                if (!isFinishing() && !isActivityStop) {
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.alert_connect_failed))
                            .setPositiveButton("OK", (dialog, id) -> {
                            }).show();

                }
            });
            TrackingManager.getInstanse().onConnectFailed(failedCountry);

        }


    }


    @Override
    public void onUpdate(String inTraffic, String outTraffic) {
        // The arguments are swapped on purpose: onUpdate gives (in, out) and update takes (upload,
        // download), so outgoing traffic goes to upload.
        update(outTraffic, inTraffic);
    }


    /**
     * Matches the running services by full class name; on newer Android versions
     * getRunningServices reports only the caller's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        Log.d("tracetracetrace", "onDestroy: ");
        // Removes any pending delayed stop, so it cannot run after this activity is gone.
        handler.removeCallbacks(runnableStopService);
        super.onDestroy();
    }
}
