package com.ralvidor.app

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import backend.SpeedTestServer
import com.ralvidor.app.speedtest.SpeedTestActivity
import ip.vpnmaster.bestvpnproxy.unblockwebsite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpeedTestTest {
    /** Opens the speed test from the main screen's toolbar action and taps Go. */
    private fun openAndGo(): SpeedTestActivity {
        val main = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.onOptionsItemSelected(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(1))
        val screen = Robolectric.buildActivity(SpeedTestActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.iv_go).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.iv_prepare).visibility)
        return screen
    }

    @Test
    fun goMeasuresDownloadThenUploadAndReturnsToGo() {
        val server = SpeedTestServer.start(SpeedTestServer.PORT)
        try {
            val screen = openAndGo()
            val upload = screen.findViewById<TextView>(R.id.tv_uploadspeed)
            TestHost.waitUntil(60000) { upload.text.isNotEmpty() && screen.findViewById<View>(R.id.iv_go).visibility == View.VISIBLE }
            assertTrue(screen.findViewById<TextView>(R.id.tv_downloadspeed).text.toString().replace(',', '.').toDouble() > 0)
            assertTrue(upload.text.toString().replace(',', '.').toDouble() > 0)
            assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.rl_meter).visibility)

            shadowOf(screen).clickMenuItem(android.R.id.home)
            assertTrue(screen.isFinishing)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun noHostAnsweringReturnsToGo() {
        val screen = openAndGo()
        TestHost.waitUntil { screen.findViewById<View>(R.id.iv_go).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.iv_prepare).visibility)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.rl_meter).visibility)
    }
}
