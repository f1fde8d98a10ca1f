/*
 * Checks the speed test screen, reached from the main screen's toolbar item. openAndGo opens it
 * and taps Go, after which the screen shows the preparing view. Tests with a SpeedTestServer on
 * its fixed port expect download and upload figures and a return to the Go button. A test without
 * a server expects the return to Go with nothing measured. The last test leaves the screen at two
 * points and expects the run to stop.
 */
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpeedTestTest {
    /** Opens the speed test from the main screen's toolbar action and taps Go. */
    private fun openAndGo(): ActivityController<SpeedTestActivity> {
        val main = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Item id 1 is the SpeedTest entry of the toolbar menu.
        main.onOptionsItemSelected(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(1))
        val controller = Robolectric.buildActivity(SpeedTestActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        controller.get().findViewById<View>(R.id.iv_go).performClick()
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.iv_prepare).visibility)
        return controller
    }

    @Test
    fun goMeasuresDownloadThenUploadAndReturnsToGo() {
        // The fixed port is needed because the screen finds its server from ServerList.json, not
        // from a port chosen at run time.
        val server = SpeedTestServer.start(SpeedTestServer.PORT)
        try {
            // ServerList.json names one server: it serves the download and then the upload.
            val screen = openAndGo().get()
            val upload = screen.findViewById<TextView>(R.id.tv_uploadspeed)
            // A longer limit than the default 30 s, since a real download and upload both run.
            TestHost.waitUntil(60000) { screen.findViewById<View>(R.id.iv_go).visibility == View.VISIBLE }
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
        // No server is started here, so no host answers.
        val screen = openAndGo().get()
        TestHost.waitUntil { screen.findViewById<View>(R.id.iv_go).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.iv_prepare).visibility)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.rl_meter).visibility)
    }

    @Test
    fun leavingTheScreenStartsNoTestAndStopsTheRunningOne() {
        val server = SpeedTestServer.start(SpeedTestServer.PORT)
        try {
            // Left in the pause between the pings and the test: the test never starts.
            var controller = openAndGo()
            // Frames run only as the clock moves, so the screen can be left inside the pause.
            ShadowChoreographer.setPaused(true)
            TestHost.waitUntil { controller.get().findViewById<View>(R.id.rl_meter).visibility == View.VISIBLE }
            controller.pause().stop().destroy()
            ShadowChoreographer.setPaused(false)
            // Three seconds of clock time let any delayed start come due; cl_speed staying
            // invisible shows that no test began.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertEquals(View.INVISIBLE, controller.get().findViewById<View>(R.id.cl_speed).visibility)

            // Left while the download runs: no more progress arrives.
            controller = openAndGo()
            val download = controller.get().findViewById<TextView>(R.id.tv_downloadspeed)
            // Waits for the first download figure, so the screen is left mid-download.
            TestHost.waitUntil { download.text.isNotEmpty() }
            controller.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idle()
            // The text is cleared and then a second passes with the looper run again; if it is
            // still empty, no progress was posted after destroy.
            download.text = ""
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("", download.text.toString())
        } finally {
            server.stop(0)
        }
    }
}
