/*
 * Robolectric tests of the connect flow on the main screen. Each test picks a country by storing
 * its JSON under current_country, builds the main activity and taps the connect button. It then
 * acts as the system by running the engine service that the app asked to start. Button status 1
 * goes with TAP TO CONNECT and 3 with TAP TO DISCONNECT; 2 is asserted right after a tap, before
 * the engine runs. Checks on state that the engine's threads produce come after a
 * TestHost.waitUntil, which drives the main looper while those threads work.
 */
package com.ralvidor.app

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.model.Country
import com.android.view.ConnectButtonShadowView
import com.google.gson.Gson
import com.vpn.vpnlib.Saver
import de.blinkt.openvpn.core.OpenVPNService
import ip.vpnmaster.bestvpnproxy.unblockwebsite.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    /**
     * The same Application the app sees, so values written through Saver here are the ones the
     * activities read back.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<Activity_Main>
    private lateinit var main: Activity_Main
    /**
     * These are getters, not stored values, so they look views up again on each use and follow
     * main when it is replaced by a relaunched activity.
     */
    private val button get() = main.findViewById<ConnectButtonShadowView>(R.id.main_btnConnect)
    private val status get() = main.findViewById<TextView>(R.id.tv_status).text.toString()

    @Before
    fun launch() {
        // Only onCreate of the splash runs; it is not started or resumed, so it hands off to no
        // other screen.
        Robolectric.buildActivity(Activity_Splash::class.java).create()
        // A null prepare result makes VpnService.prepare report that consent is already given, so
        // a tap connects without a permission screen unless a test sets an intent.
        ShadowVpnService.setPrepareResult(null)
    }

    /**
     * The profile argument is the country's profile template; the first test shows %ip% in it
     * replaced by the listed address in the config sent to the engine.
     */
    private fun chooseCountry(profile: String) {
        val country = Country(listOf("198.51.100.11"), "US", "United States", "1", "udp", "0", "1", false, 0,
            mutableListOf(), 0f, profile, "2")
        // Written before the activity is built so that the main screen finds this country during
        // setup.
        Saver.write(app, "current_country", Gson().toJson(country))
        // The controller is kept so that tests can drive pause and resume by hand, as when a
        // result comes back from another activity.
        controller = Robolectric.buildActivity(Activity_Main::class.java).setup()
        main = controller.get()
    }

    /** The system's part: runs the engine service that the app asked for. */
    private fun runEngine(): ServiceController<OpenVPNService> =
        Robolectric.buildService(OpenVPNService::class.java, shadowOf(main.application).nextStartedService)
            .create().startCommand(0, 1)

    /**
     * The profile carries credentials inline, and status 2 is asserted before the engine is run,
     * so a caller gets a service that it can destroy to end the connection.
     */
    private fun connect(): ServiceController<OpenVPNService> {
        chooseCountry("client\nremote %ip% 1194\n<auth-user-pass>\nuser\nsecret\n</auth-user-pass>\n")
        button.performClick()
        assertEquals(2, button.status)
        return runEngine()
    }

    @Test
    fun connectAsksPermissionThenConnectsWithTrafficAndNotification() {
        // A JSON array of package names; the test expects it to reach the engine as
        // EXTRA_DISALLOWED_APPS.
        Saver.write(app, "notSelectedApp", "[\"com.example.mail\"]")
        // A non-null prepare intent makes the app ask for VPN consent; the asserted request code
        // 70 ties the later result to that request.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        chooseCountry("client\nremote %ip% 1194\n<auth-user-pass>\nuser\nsecret\n</auth-user-pass>\n")
        button.performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(70, request.requestCode)
        // Cleared before the result arrives, so any further prepare call reports consent as given.
        ShadowVpnService.setPrepareResult(null)
        // Pausing, delivering RESULT_OK and resuming repeats the order in which a device returns
        // from the consent screen; status 2 after resume shows the app started connecting on that
        // result.
        controller.pause()
        shadowOf(main).receiveResult(request.intent, android.app.Activity.RESULT_OK, null)
        controller.resume()
        assertEquals(2, button.status)

        // Peek leaves the start intent in the queue, so runEngine below still finds it through
        // nextStartedService.
        val engineStart = shadowOf(main.application).peekNextStartedService()
        assertEquals("client\nremote 198.51.100.11 1194\n<auth-user-pass>\nuser\nsecret\n</auth-user-pass>\n",
            engineStart.getStringArrayExtra(OpenVPNService.EXTRA_CONFIGS)!!.single())
        // The two lines inside auth-user-pass are expected as the username and the password
        // extras.
        assertEquals("user", engineStart.getStringExtra(OpenVPNService.EXTRA_USERNAME))
        assertEquals("secret", engineStart.getStringExtra(OpenVPNService.EXTRA_PASSWORD))
        assertArrayEquals(arrayOf("com.example.mail"), engineStart.getStringArrayExtra(OpenVPNService.EXTRA_DISALLOWED_APPS))
        runEngine()
        TestHost.waitUntil { button.status == 3 }
        assertEquals("TAP TO DISCONNECT", status)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.main_ClockViewDuration).visibility)
        // Traffic figures appear only after the engine reports some, so the test waits for
        // speed_in and then expects the screen to show exactly the stored values.
        TestHost.waitUntil { Saver.readString(app, "speed_in", "") != "" }
        assertEquals(Saver.readString(app, "speed_in", ""), main.findViewById<TextView>(R.id.main_tvDownload).text.toString())
        assertEquals(Saver.readString(app, "speed_out", ""), main.findViewById<TextView>(R.id.main_tvUpload).text.toString())
        // single() fails unless the app posted exactly one notification.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications.single()
        assertEquals(R.drawable.icon, notification.smallIcon.resId)

        // Relaunched while the engine runs, the main screen comes back connected.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, OpenVPNService::class.java) }
        // Making OpenVPNService appear running lets the new main activity find the engine active
        // and start in status 3 without another tap.
        shadowOf(app.getSystemService(ActivityManager::class.java)!!).setServices(listOf(running))
        main = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        assertEquals(3, button.status)
        assertEquals("TAP TO DISCONNECT", status)
    }

    @Test
    fun disconnectOpensTheReportAndLeavesTheScreenIdle() {
        val engine = connect()
        assertTrue(ShadowLog.getLogsForTag("AdsHelper").any { it.msg.startsWith("full") })
        TestHost.waitUntil { button.status == 3 }
        button.performClick()
        // A tap in status 3 stops the engine service rather than starting anything.
        assertEquals(OpenVPNService::class.java.name, shadowOf(main.application).nextStoppedService.component!!.className)
        // The report and idle-state checks come only after the service is destroyed.
        engine.destroy()
        val report = shadowOf(main).nextStartedActivity
        assertEquals(Activity_Report::class.java.name, report.component!!.className)
        assertEquals(1, button.status)
        assertEquals("TAP TO CONNECT", status)
        // The chosen country is cleared to an empty string, so the next connect needs a new pick.
        assertEquals("", Saver.readString(app, "current_country", null))

        // The report screen is built from the intent that the main screen started, so its
        // downloaded and uploaded extras must match the text it shows.
        val screen = Robolectric.buildActivity(Activity_Report::class.java, report).setup().get()
        fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
        assertEquals("United States", text(R.id.tvCountryName))
        assertEquals("Code: US", text(R.id.tvCountryCode))
        // Each unit has two digits, for example Duration: 00h 00m 05s.
        assertTrue(text(R.id.tvDuration), text(R.id.tvDuration).matches(Regex("Duration: \\d\\dh \\d\\dm \\d\\ds")))
        assertEquals("Downloaded: " + report.getStringExtra("downloaded"), text(R.id.tvDownloaded))
        assertEquals("Uploaded: " + report.getStringExtra("uploaded"), text(R.id.tvUploaded))
    }

    @Test
    fun failedConnectAlertsWithoutReport() {
        // A profile with no remote line and no credentials, which the test expects the engine to
        // fail on.
        chooseCountry("client\n")
        button.performClick()
        runEngine()
        TestHost.waitUntil { true }
        assertEquals(main.getString(R.string.alert_connect_failed),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals(1, button.status)
        assertEquals("", Saver.readString(app, "current_country", null))
        // A failed connect shows an alert dialog but starts no report activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun tapWhileConnectingCancelsWithoutReport() {
        val engine = connect()
        // This tap comes while status is still 2, so it cancels the attempt before the engine has
        // connected.
        button.performClick()
        engine.destroy()
        TestHost.waitUntil { true }
        assertEquals(1, button.status)
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
