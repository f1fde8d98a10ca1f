/*
 * Checks the country list screen against a local HTTP server whose address the app takes from the
 * vpn.backend system property. Each test opens the list from the main screen's country card and
 * reads the rows the app builds from the server's answer. The categories are cached in
 * ServerData.listCategories, which launch clears so that each test fetches them again. stopBackend
 * clears the property and stops the server, so no later test points at a dead port.
 */
package com.ralvidor.app

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import backend.BackendServer
import com.android.feature.ServerData
import com.android.view.ConnectButtonShadowView
import ip.vpnmaster.bestvpnproxy.unblockwebsite.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class ServerListTest {
    /**
     * Port 0 binds any free port; tests read the real one from backend.address.
     */
    private val backend = BackendServer.start(0, Paths.get("stubs/backend"))

    @Before
    fun launch() {
        ServerData.listCategories = null
        ShadowVpnService.setPrepareResult(null)
        Robolectric.buildActivity(Activity_Splash::class.java).create()
    }

    @After
    fun stopBackend() {
        System.clearProperty("vpn.backend")
        backend.stop(0)
    }

    /** Taps the main screen's country card and opens the server list it asks for. */
    private fun openServerList(main: Activity_Main): Pair<Activity_SelectCountry, android.content.Intent> {
        // The card starts the list for a result, so the same intent is later fed back to the main
        // screen through receiveResult.
        main.findViewById<View>(R.id.main_cvSelectCountry).performClick()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Activity_SelectCountry::class.java.name, request.component!!.className)
        return Robolectric.buildActivity(Activity_SelectCountry::class.java, request).setup().get() to request
    }

    @Test
    fun pickFromTheBackendListIsSavedAndConnects() {
        // Set before the main screen is built, so the list request goes to this server.
        System.setProperty("vpn.backend", "http://localhost:" + backend.address.port)
        val main = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        val (list, request) = openServerList(main)
        val rows = list.findViewById<LinearLayout>(R.id.listCountry)
        // The list is fetched off the main thread, so rows appear only after the looper has run a
        // while.
        TestHost.waitUntil { rows.childCount > 0 }
        assertEquals(listOf("All", "United State", "United Kingdom", "Japan", "French", "Germany", "Singapore"),
            ServerData.listCategories.map { it.name })
        assertEquals(7 + 8 + 7, rows.childCount)

        // Picking a row saves that server as the current country and finishes the list with
        // RESULT_OK.
        rows.getChildAt(1).performClick()
        assertTrue(list.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals("US", ServerData.getCountry(main)!!.countryShort)

        // Handing the list's result back to the main screen makes it start connecting at once,
        // giving status 2.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        assertEquals(2, main.findViewById<ConnectButtonShadowView>(R.id.main_btnConnect).status)
    }

    @Test
    fun backendNotAnsweringLeavesTheListEmpty() {
        System.setProperty("vpn.backend", "http://localhost:" + backend.address.port)
        // The server is stopped before any request is made, so the fetch fails.
        backend.stop(0)
        val main = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        val list = openServerList(main).first
        // Gives the failed request time on its own thread before the looper runs.
        Thread.sleep(1000)
        TestHost.waitUntil { true }
        assertEquals(0, list.findViewById<LinearLayout>(R.id.listCountry).childCount)
        // A failed fetch leaves no rows and keeps the progress bar visible.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.progressBar).visibility)
    }
}
