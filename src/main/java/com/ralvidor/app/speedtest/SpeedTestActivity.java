/*
 * Runs the speed test screen. A tap pings the servers that AssetUtils lists from the
 * ServerList.json asset, plays a gauge intro, and hands the servers that answered to a presenter,
 * which measures download speed and then upload speed. The presenter calls back from background
 * threads, so every view callback posts its work to the UI thread before touching views. One gauge
 * and needle serve both phases: download readings move them until updateMeter resets and recolors
 * the gauge, upload readings move them after that, and uploadFinished brings back the start button
 * for another run. The downloadFinished flag, shared by these callbacks, keeps late download
 * readings from moving the gauge during the upload.
 */
package com.ralvidor.app.speedtest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import ip.vpnmaster.bestvpnproxy.unblockwebsite.R;

import java.util.List;

public class SpeedTestActivity extends AppCompatActivity implements SpeedTestContract.View {

    LinearLayout llAds;
    /**
     * Created and attached in initPresenter before any other setup, and stopped in onDestroy.
     */
    SpeedTestPresenter mPresenter;
    /**
     * Start-button animation; it is hidden while servers are pinged and measured, and shown again
     * when a run ends or no server answers.
     */
    LottieAnimationView ivGo;
    LottieAnimationView ivPre;
    ConstraintLayout clSpeed;
    TextView tvDownloadspeed;
    TextView tvUploadspeed;
    /**
     * Holds the gauge; it is shown when pinging ends with at least one server and hidden again by
     * uploadFinished.
     */
    RelativeLayout rlMeter;
    /**
     * Parent of the nine scale labels, which are created in code once this view has been measured.
     */
    RelativeLayout rlNumber;
    private Toolbar toolbar;
    private ImageView imageViewNeedle;
    GaugeView dlGaugeView;
    /**
     * Replaced on each tap, so onDestroy can stop only the most recent one; it stays null until
     * the first tap.
     */
    private PingManager pingmanager;
    /**
     * Delayed animator whose last frame hands the servers to the presenter; it is kept in a field
     * so onDestroy can cancel it.
     */
    private ValueAnimator startTestAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_speedtest);

        // The screen content is inflated on its own and added to the container view that the
        // toolbar layout provides.
        View activityLayout = getLayoutInflater().inflate(R.layout.activity_speed_test, null);
        FrameLayout container = findViewById(R.id.container);
        container.addView(activityLayout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The layout flags let content extend under the status bar, and on Lollipop and later the
        // bar is made transparent so the content shows through it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The order matters: initUI assigns ivGo and animation() plays it right after, so swapping
        // those two calls would throw a NullPointerException.
        initPresenter();
        initUI();
        animation();
        initEvent();
        initData();
    }

    /**
     * Looks up the gauge and the needle, then starts the idle start-button animation; ivGo must
     * already be bound by initUI.
     */
    private void animation() {
        dlGaugeView = findViewById(R.id.dlGauge);
        imageViewNeedle = findViewById(R.id.imageViewNeedle);
        ivGo.playAnimation();
    }

    /**
     * Turns the action bar into a back arrow with a custom toolbar view, binds the views, and
     * queues the placement of the scale labels.
     */
    private void initUI() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View activityLayout = getLayoutInflater().inflate(R.layout.speedtest_toolbar, null);
        getSupportActionBar().setCustomView(activityLayout);

        ivGo = findViewById(R.id.iv_go);
        ivPre = findViewById(R.id.iv_prepare);
        tvDownloadspeed = findViewById(R.id.tv_downloadspeed);
        tvUploadspeed = findViewById(R.id.tv_uploadspeed);
        rlMeter = findViewById(R.id.rl_meter);
        rlNumber = findViewById(R.id.rl_number);

        // Place the gauge scale labels around a circle once the layout has its size
        rlNumber.post(new Runnable() {
            @Override
            public void run() {
                TextView tv0 = new TextView(SpeedTestActivity.this);
                TextView tv1 = new TextView(SpeedTestActivity.this);
                TextView tv2 = new TextView(SpeedTestActivity.this);
                TextView tv3 = new TextView(SpeedTestActivity.this);
                TextView tv4 = new TextView(SpeedTestActivity.this);
                TextView tv5 = new TextView(SpeedTestActivity.this);
                TextView tv6 = new TextView(SpeedTestActivity.this);
                TextView tv7 = new TextView(SpeedTestActivity.this);
                TextView tv8 = new TextView(SpeedTestActivity.this);
                // Center of the label area; the radius used below is half the width, so in a 400 x
                // 400 area the labels sit on a circle of radius 200 around (200, 200).
                PointF circleCenter = new PointF(rlNumber.getWidth() / 2f, rlNumber.getHeight() / 2f);
                tv0.setText("0");
                tv0.setTextColor(Color.WHITE);

                tv1.setText("15");
                tv1.setTextColor(Color.WHITE);

                tv2.setText("30");
                tv2.setTextColor(Color.WHITE);

                tv3.setText("45");
                tv3.setTextColor(Color.WHITE);

                tv4.setText("60");
                tv4.setTextColor(Color.WHITE);

                tv5.setText("75");
                tv5.setTextColor(Color.WHITE);

                tv6.setText("90");
                tv6.setTextColor(Color.WHITE);

                tv7.setText("105");
                tv7.setTextColor(Color.WHITE);

                tv8.setText("120");
                tv8.setTextColor(Color.WHITE);

                RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params0.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params0.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                // Angles are in degrees and y grows downward, so 90 points down and 270 up; the
                // labels step by 33.75 degrees from 135 (lower left, value 0) through 270 (top,
                // value 60) to 405, written as 45 (lower right, value 120), a 270 degree arc.
                PointF point0 = getPosition(circleCenter, rlNumber.getWidth() / 2f, 135);
                // Left-side labels put their top-left corner on the circle point; in the 400 x 400
                // example, angle 135 gives about (58, 341).
                params0.leftMargin = (int) point0.x;
                params0.topMargin = (int) point0.y;

                rlNumber.addView(tv0, params0);

                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                PointF point1 = getPosition(circleCenter, rlNumber.getWidth() / 2f, 337.5f / 2);
                params1.leftMargin = (int) point1.x;
                params1.topMargin = (int) point1.y;

                rlNumber.addView(tv1, params1);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                PointF point2 = getPosition(circleCenter, rlNumber.getWidth() / 2f, 405f / 2);
                params2.leftMargin = (int) point2.x;
                params2.topMargin = (int) point2.y;

                rlNumber.addView(tv2, params2);

                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                PointF point3 = getPosition(circleCenter, rlNumber.getWidth() / 2f, 472.5f / 2);
                params3.leftMargin = (int) point3.x;
                params3.topMargin = (int) point3.y;

                rlNumber.addView(tv3, params3);

                RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params4.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                PointF point4 = getPosition(circleCenter, rlNumber.getWidth() / 2f, 540f / 2);
                params4.leftMargin = (int) point4.x;
                params4.topMargin = (int) point4.y;

                rlNumber.addView(tv4, params4);

                RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params5.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                PointF point5 = getPosition(circleCenter, rlNumber.getWidth() / 2f, 607.5f / 2);
                // Right-side labels are anchored to the parent's right edge, so the margin is the
                // distance from the point to that edge, which puts the label's right side on the
                // circle.
                params5.rightMargin = (int) (rlNumber.getWidth() - point5.x);
                params5.topMargin = (int) point5.y;

                rlNumber.addView(tv5, params5);

                RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params6.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                PointF point6 = getPosition(circleCenter, rlNumber.getWidth() / 2f, 675f / 2);
                params6.rightMargin = (int) (rlNumber.getWidth() - point6.x);
                params6.topMargin = (int) point6.y;

                rlNumber.addView(tv6, params6);

                RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params7.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                PointF point7 = getPosition(circleCenter, rlNumber.getWidth() / 2f, 22.5f / 2);
                params7.rightMargin = (int) (rlNumber.getWidth() - point7.x);
                params7.topMargin = (int) point7.y;

                rlNumber.addView(tv7, params7);

                RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params8.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                PointF point8 = getPosition(circleCenter, rlNumber.getWidth() / 2f, 90f / 2);
                params8.rightMargin = (int) (rlNumber.getWidth() - point8.x);
                params8.topMargin = (int) point8.y;

                rlNumber.addView(tv8, params8);
            }
        });
        clSpeed = findViewById(R.id.cl_speed);
    }

    /**
     * Returns the point at the given distance from centerPt along the angle in degrees, measured
     * from the positive x axis toward positive y; angle 270 at distance 200 from (200, 200) gives
     * (200, 0).
     */
    private PointF getPosition(PointF centerPt, float distance, float angle) {
        float x = (float) (centerPt.x + distance * Math.cos(Math.toRadians(angle)));
        float y = (float) (centerPt.y + distance * Math.sin(Math.toRadians(angle)));
        return new PointF(x, y);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same exit transition
        // as the system back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Khởi tạo presenter
     */
    private void initPresenter() {
        // The activity serves as both the presenter's context and its view; attachView has to run
        // before the presenter reports anything, because its callbacks go through the view field.
        mPresenter = new SpeedTestPresenter(this);
        mPresenter.attachView(this);
    }

    /**
     * dữ liệu khởi tạo
     */
    private void initData() {

    }

    /**
     * Khởi tạo sự kiện
     */
    private void initEvent() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("speedlog", "restart: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pingmanager is still null if the start button was never tapped.
        if (pingmanager != null) {
            pingmanager.StopAll();
        }
        // Cancelled, the delayed animator can't start the test after the stop below.
        if (startTestAnimator != null) {
            startTestAnimator.cancel();
        }
        mPresenter.stopAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("speedlog", "onStop: ");
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onMessage(String message) {

    }

    /**
     * Error messages passed here are not displayed; the presenter follows each of its errors with
     * uploadFinished, which resets the screen.
     */
    @Override
    public void onError(String message) {

    }


    /**
     * Each tap builds a new PingManager over the asset's server list, and its callbacks drive the
     * screen from the start animation to the meter.
     */
    public void onGoClick(View view) {
        pingmanager = new PingManager(AssetUtils.getURLList(this, "ServerList.json"), new PingManager.PingManagerCallBack() {
            @Override
            public void onStart() {
                // Swaps the start animation for the preparing animation while the servers are
                // pinged.
                ivGo.setVisibility(View.INVISIBLE);
                ivGo.cancelAnimation();
                ivPre.setVisibility(View.VISIBLE);
                ivPre.playAnimation();
            }

            @Override
            public void onCompleted(List<Ping> pings) {
                // The result is wrapped in runOnUiThread, so views are touched on the UI thread
                // whichever thread reports it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result means no server answered; the else branch goes back to
                        // the start animation without calling the presenter.
                        if (pings.size() > 0) {
                            rlMeter.setVisibility(View.VISIBLE);
                            ivPre.setVisibility(View.INVISIBLE);
                            ivPre.cancelAnimation();
                            imageViewNeedle.setVisibility(View.INVISIBLE);
                            // Sweeps the gauge from 0 to 121 over 1200 ms as an intro, with the
                            // needle hidden.
                            ValueAnimator anim = ValueAnimator.ofInt(0, 121);
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    int val = (Integer) valueAnimator.getAnimatedValue();
                                    dlGaugeView.setValue(val);
                                }
                            });
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                }
                            });
                            anim.setRepeatCount(0);
                            anim.setDuration(1200);
                            anim.start();

                            // Begins 1500 ms after being started and runs for 800 ms; its integer
                            // value reaches 9 only on the final frame, about 2300 ms in, after the
                            // 1200 ms sweep has ended.
                            startTestAnimator = ValueAnimator.ofInt(0, 9);
                            startTestAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int val = (int) animation.getAnimatedValue();
                                    if (val == 9) {
                                        imageViewNeedle.setVisibility(View.VISIBLE);
                                        imageViewNeedle.setRotation(0);
                                        dlGaugeView.setValue(0);
                                        clSpeed.setVisibility(View.VISIBLE);
                                        // Passes the ping list itself, not a copy, and the
                                        // presenter removes and re-inserts servers in it as it
                                        // tries them.
                                        mPresenter.onGoClick(pings);
                                    }
                                }
                            });
                            startTestAnimator.setRepeatCount(0);
                            startTestAnimator.setDuration(800);
                            startTestAnimator.setStartDelay(1500);
                            startTestAnimator.start();

                        } else {
                            ivPre.setVisibility(View.INVISIBLE);
                            ivPre.cancelAnimation();
                            ivGo.setVisibility(View.VISIBLE);
                            ivGo.playAnimation();
                            onError("Please check your network connection");
                        }
                    }
                });
            }
        });

    }


    @Override
    public void showDownload(Double d) {

        // Called from the socket's thread, so the update is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int value = d.intValue();
                // Readings that arrive after updateMeter has set downloadFinished are dropped, so
                // they can't pull the gauge back during the upload.
                if (!downloadFinished) {
                    // Shows two decimals, so 87.456 appears as 87.46, using the default locale's
                    // decimal separator; the gauge uses the truncated whole number 87.
                    tvDownloadspeed.setText(String.format("%.2f", d));
                    // The gauge tops out at 120, matching the last scale label.
                    if (value >= 120) {
                        value = 120;
                    }
                    dlGaugeView.setValue(value);
                    // Converts the reading to degrees: 87 turns the needle about 190.7 degrees,
                    // and the 120 cap turns it about 263.
                    imageViewNeedle.setRotation((float) (value * 2.19166667));
                }
            }
        });
    }

    private int mbpsToGauge(double mbps) {
        return (int) ((1 - (1 / (Math.pow(1.3, (Math.sqrt(mbps)))))) * 1000);
    }

    /**
     * Set by updateMeter when the download phase ends and cleared by uploadFinished, ready for the
     * next run; it is read and written only inside UI-thread runnables.
     */
    private boolean downloadFinished = false;

    @Override
    public void showUpload(Double d) {
        // Uses the same clamp and needle mapping as showDownload but has no phase check, so every
        // upload reading moves the gauge.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int value = d.intValue();
                tvUploadspeed.setText(String.format("%.2f", d));
                if (value >= 120) {
                    value = 120;
                }
                dlGaugeView.setValue(value);
                imageViewNeedle.setRotation((float) (value * 2.19166667));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs right after super.onBackPressed finishes the activity, so this exit animation
        // replaces the default one.
        overridePendingTransition(R.anim.stay, R.anim.right_out);

    }

    @Override
    public void updateMeter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marks the switch from download to upload: the flag silences download readings,
                // and the gauge is zeroed and recolored for the upload.
                downloadFinished = true;
                imageViewNeedle.setRotation(0);
                dlGaugeView.setValue(0);
                dlGaugeView.setFillColor(Color.parseColor("#F8683B"));
            }
        });
    }

    @Override
    public void uploadFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends a run, or aborts one after a presenter error: it clears the phase flag,
                // brings back the start button, hides the meter, and sets the other fill color
                // again.
                downloadFinished = false;
                ivGo.setVisibility(View.VISIBLE);
                ivGo.playAnimation();
                rlMeter.setVisibility(View.INVISIBLE);
                imageViewNeedle.setRotation(0);
                dlGaugeView.setValue(0);
                dlGaugeView.setFillColor(Color.parseColor("#ff00ddff"));
            }
        });
    }

}
