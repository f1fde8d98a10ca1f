/*
 * Checks the per-app selection screen, opened from the drawer, against three packages installed in
 * the shadow package manager. The apps are loaded off the main thread, so the test waits for the
 * progress bar to go. Each tap changes the JSON list saved under notSelectedApp, which the saved
 * helper reads back; that list holds the apps that are not selected.
 */
package com.ralvidor.app

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.vpn.vpnlib.Saver
import ip.vpnmaster.bestvpnproxy.unblockwebsite.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectAppTest {
    @Test
    fun appsAreListedFilteredAndTheUnselectedSaved() {
        // Installed before the main screen is built, so the list loads exactly these three apps.
        for ((name, label) in listOf("com.example.mail" to "Mail", "com.example.maps" to "Maps", "com.example.news" to "News")) {
            val app = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
            shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = name; applicationInfo = app })
        }
        val main = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        MainScreenTest.pickDrawerItem(main, R.id.nav_apps)
        val request = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(Activity_SelectApp::class.java, request).setup().get()
        val list = screen.findViewById<ListView>(R.id.lvApps)
        val selectAll = screen.findViewById<TextView>(R.id.tvSelectAll)
        TestHost.waitUntil { screen.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        // All three start selected, which is why the toggle offers Unselect All.
        assertEquals(3, list.adapter.count)
        assertEquals("Unselect All", selectAll.text)

        // Filtering by ma leaves two of the three rows, and the count changes without any wait.
        screen.findViewById<EditText>(R.id.edtSearch).setText("ma")
        assertEquals(2, list.adapter.count)
        // Row 1 of the filtered list is Maps; tapping it unselects it, so it alone is saved, and
        // with one app out the toggle switches to Select All.
        list.performItemClick(null, 1, 1)
        assertEquals(listOf("com.example.maps"), saved())
        assertEquals("Select All", selectAll.text)

        // With one app unselected the toggle selects all, saving an empty list; the next tap
        // unselects all three.
        selectAll.performClick()
        assertEquals(emptyList<String>(), saved())
        assertEquals("Unselect All", selectAll.text)
        selectAll.performClick()
        // Sorted because the order of the saved list is not fixed.
        assertEquals(listOf("com.example.mail", "com.example.maps", "com.example.news"), saved().sorted())
    }

    private fun saved(): List<String> =
        Gson().fromJson(Saver.readString(RuntimeEnvironment.getApplication(), "notSelectedApp", ""), Array<String>::class.java).toList()
}
