/*
 * Robolectric checks of the main screen's idle layout and its drawer actions. A fresh activity is
 * built for each test, as JUnit makes a new instance per test method. pickDrawerItem is shared
 * with SelectAppTest, which opens its screen from the same drawer.
 */
package com.ralvidor.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.android.utils.AdsIdManager
import com.android.view.ConnectButtonShadowView
import com.google.android.material.navigation.NavigationView
import ip.vpnmaster.bestvpnproxy.unblockwebsite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val main = Robolectric.buildActivity(Activity_Main::class.java).setup().get()

    @Test
    fun mainScreenOpensIdleInsideTheShellWithItsBanner() {
        // Runs posted main-thread work first, such as the toolbar menu and the banner request that
        // the asserts below look for.
        shadowOf(Looper.getMainLooper()).idle()
        // The connect button is looked up inside the container frame, so it must be laid out in
        // that frame and not elsewhere in the shell.
        assertNotNull(main.findViewById<FrameLayout>(R.id.container).findViewById(R.id.main_btnConnect))
        assertEquals(main.getString(R.string.app_name), (main.supportActionBar!!.customView as TextView).text)
        // Menu item id 1 is the one SpeedTestTest picks to open the speed test.
        assertEquals("SpeedTest", main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(1).title)
        assertEquals(5, main.findViewById<NavigationView>(R.id.nav_view).menu.size())
        assertEquals(1, main.findViewById<ConnectButtonShadowView>(R.id.main_btnConnect).status)
        assertEquals("Best Server", main.findViewById<TextView>(R.id.main_tvCountry).text)
        assertEquals("TAP TO CONNECT", main.findViewById<TextView>(R.id.tv_status).text)
        // The banner request is checked only through an AdsHelper log message that contains the
        // main banner id.
        assertTrue(ShadowLog.getLogsForTag("AdsHelper").any { it.msg.contains(AdsIdManager.getAdmobMainBanner()) })
    }

    @Test
    fun drawerItemsContactRateShareAndPolicy() {
        pickDrawerItem(main, R.id.nav_contact_us)
        // The started activity is a chooser, so the mail intent is read from its EXTRA_INTENT.
        val email = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("support@example.com", email.data!!.schemeSpecificPart)
        assertEquals(main.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT))

        pickDrawerItem(main, R.id.nav_rate)
        // Rating shows a dialog first; the store page opens only after its positive button is
        // pressed and the looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://play.google.com/store/apps/details?id=" + main.packageName,
            shadowOf(main).nextStartedActivity.dataString)

        pickDrawerItem(main, R.id.nav_share)
        // Share also goes through a chooser; the shared text is the app's own store link built
        // from its package name.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=" + main.packageName,
            share.getStringExtra(Intent.EXTRA_TEXT))

        pickDrawerItem(main, R.id.nav_policy)
        // The policy item opens no activity; it shows a dialog with the policy text.
        val policy = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(policy.isShowing)
        assertEquals(main.getString(R.string.policy_text), shadowOf(policy).message)
    }

    companion object {
        /** Opens the drawer, picks the item, and lets the drawer close, which runs the item's action. */
        fun pickDrawerItem(main: Activity_Main, id: Int) {
            val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
            drawer.openDrawer(GravityCompat.START, false)
            main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
            drawer.closeDrawer(GravityCompat.START, false)
        }
    }
}
