/*
 * Unlike the library screens, this one extends AppCompatActivity directly and has no toolbar.
 * onCreate reads the frame range, so a subclass must call setMinMaxFrame before super.onCreate;
 * otherwise both values stay 0. A Saver flag whose key includes getVersionCode() decides which
 * screen follows, so a new value shows the introduction once more.
 */
package com.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.vpn.vpnlib.R;
import com.vpn.vpnlib.Saver;

/**
 * Plays getRawResAnimation() between the frames given to setMinMaxFrame, then opens the
 * introduction on the first run of getVersionCode() and the main screen on later runs.
 */
public abstract class LibSplashScreenActivity extends AppCompatActivity {
    private int minFrame;
    private int maxFrame;

    public abstract int getLayoutId();

    public abstract int getRawResAnimation();

    public abstract Class<?> getIntroductionActivity();

    public abstract Class<?> getMainActivity();

    public abstract String getVersionCode();

    public void setMinMaxFrame(int minFrame, int maxFrame) {
        this.minFrame = minFrame;
        this.maxFrame = maxFrame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        LottieAnimationView animationView = findViewById(R.id.animationView);
        animationView.setAnimation(getRawResAnimation());
        animationView.setMinAndMaxFrame(minFrame, maxFrame);
        // The end of the animation is the only path onward from this screen.
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                openNextScreen();
            }
        });
        animationView.playAnimation();
    }

    private void openNextScreen() {
        // With getVersionCode() returning 12, the key is intro_shown_12.
        String introShownKey = "intro_shown_" + getVersionCode();
        // The flag is read before it is written, so the first run of a version sees false and
        // shows the introduction, and every later run sees true.
        boolean introShown = Saver.readBoolean(this, introShownKey, false);
        Saver.write(this, introShownKey, true);
        startActivity(new Intent(this, introShown ? getMainActivity() : getIntroductionActivity()));
        // Finished so that back from the next screen does not return here.
        finish();
    }
}
