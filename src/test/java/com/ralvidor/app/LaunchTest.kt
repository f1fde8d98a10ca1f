/*
 * Checks the launch path. On first run the splash screen finishes and hands off to the how-to-use
 * pager; once that is done, it goes straight to the main screen. runSplash returns the class of
 * the activity that the splash started, so each test compares classes.
 */
package com.ralvidor.app

import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import ip.vpnmaster.bestvpnproxy.unblockwebsite.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private fun runSplash(): Class<*> {
        val splash = Robolectric.buildActivity(Activity_Splash::class.java).setup().get()
        val animation = splash.findViewById<LottieAnimationView>(R.id.animationView)
        // The splash finishes itself, so the test waits for that before reading the animation's
        // minFrame and the started activity.
        TestHost.waitUntil { splash.isFinishing }
        assertEquals(60f, animation.minFrame, 0f)
        return Class.forName(shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun firstRunShowsHowToUseThenMainScreen() {
        assertEquals(Activity_HowToUse::class.java, runSplash())
        val howToUse = Robolectric.buildActivity(Activity_HowToUse::class.java).setup().get()
        val pager = howToUse.findViewById<ViewPager>(R.id.viewPager)
        val next = howToUse.findViewById<Button>(R.id.btnNext)
        assertEquals(3, pager.adapter!!.count)
        // Two taps move from page 0 to page 2, the last of the three; the third tap, on the last
        // page, opens the main screen.
        next.performClick()
        next.performClick()
        assertEquals(2, pager.currentItem)
        next.performClick()
        assertEquals(Activity_Main::class.java.name, shadowOf(howToUse).nextStartedActivity.component!!.className)

        // The second run in the same test sees the first run recorded and skips how-to-use.
        assertEquals(Activity_Main::class.java, runSplash())
    }
}
