/*
 * Runs the app from its splash screen with a local server-list server and a speed test server,
 * following each started activity until the main screen. How-to-use is passed with three Next
 * taps. The main screen is then drawn into a bitmap and saved as a PNG. Native graphics mode and
 * the fixed screen qualifiers make the drawing render real pixels at a known size.
 */
package com.ralvidor.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.Button
import backend.BackendServer
import backend.SpeedTestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream
import java.nio.file.Paths

/**
 * The README's start: runs the app under Robolectric, its host here, from the launcher with the
 * backend and speed-test stand-ins running. Not a test; run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // Port 0 picks a free port, and the property is set before any screen starts, so the
        // server list fetch reaches this server.
        val backend = BackendServer.start(0, Paths.get("stubs/backend"))
        System.setProperty("vpn.backend", "http://localhost:" + backend.address.port)
        SpeedTestServer.start(SpeedTestServer.PORT)

        var screen: Activity = Robolectric.buildActivity(Activity_Splash::class.java).setup().get()
        println("Started " + screen.javaClass.simpleName)
        // Each screen must finish itself; the loop then builds the activity it started from that
        // intent, so any chain of screens ending at the main one is followed.
        while (screen !is Activity_Main) {
            if (screen is Activity_HowToUse) {
                // Three taps go through the pager's pages, the last opening the main screen.
                screen.findViewById<Button>(ip.vpnmaster.bestvpnproxy.unblockwebsite.R.id.btnNext).run { repeat(3) { performClick() } }
            }
            // Copied into a val because the waitUntil lambda cannot capture the var screen, which
            // changes.
            val current = screen
            TestHost.waitUntil { current.isFinishing }
            val next = shadowOf(current).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, next).setup().get()
            println("Reached " + screen.javaClass.simpleName)
        }
        // Runs pending main-thread work so that the drawing shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle()
        val root = screen.window.decorView
        // The bitmap is sized from the laid-out decor view, so its size follows the qualifiers in
        // @Config.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        FileOutputStream("target/screen.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of " + screen.javaClass.simpleName + ": target/screen.png")
    }
}
