/*
 * Launches the splash screen against a loopback server that plays the app's database, then checks
 * which screen it opens, the open-app ad id it copies, and the Qureka header. Each test first sets
 * a link speed with online and serves JSON with serveDatabase. Only then does it build the splash,
 * because the splash reads both during setup. Preferences written by one launch stay for the next
 * launch in the same test. So a first launch leads to step one and a second launch leads to Start.
 */
package com.soldenia.keyboardforiphone13

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View

import com.soldenia.keyboardforiphone13.ComboAdsUtils.AppOpenManager
import com.soldenia.keyboardforiphone13.ComboAdsUtils.CommanApplication
import com.soldenia.keyboardforiphone13.keyboardUI.OneStepActivity
import com.soldenia.keyboardforiphone13.keyboardUI.SplashScreenActivity
import com.soldenia.keyboardforiphone13.keyboardUI.StartActivity

import com.sun.net.httpserver.HttpServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {
    /**
     * DatabaseReference requests "<path>.json": a read of the child
     * com_soldenia_keyboardforiphone13 fetches /com_soldenia_keyboardforiphone13.json, and the
     * server matches that request to this key once the slash is removed.
     */
    private val key = "com_soldenia_keyboardforiphone13.json"
    private var server: HttpServer? = null

    @Before
    fun clearOpenAppAd() {
        // AD_UNIT_ID is static, so it is reset before each test; otherwise a value copied in one
        // test would carry into the null check of another.
        AppOpenManager.AD_UNIT_ID = null
    }

    @After
    fun stopServer() {
        // The server is null when a test fails before serving.
        server?.stop(0)
    }

    /** Launches the splash and returns the screen it opens. */
    private fun launch(): String? {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The database answer and the splash's next step arrive later on the main looper, so the
        // looper is run until an intent is recorded. Peeking leaves that intent for the read
        // below.
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun firstLaunchOpensStepOneLaterLaunchesOpenStartAndQurekaLinkShows() {
        online(2000)
        // With both statuses "1", the splash copies admobopenappadbetaid into
        // AppOpenManager.AD_UNIT_ID.
        server = serveDatabase(mapOf(key to """{"commanadstatus":"1","admobadstatus":"1",
            "admobopenappadbetaid":"open-id","qurekaurl":"https://q.example/"}"""))
        assertEquals(OneStepActivity::class.java.name, launch())
        // The first launch stores isTutorial as true, which is why the second launch opens Start.
        assertTrue(CommanApplication.getInstance().preferences.getBoolean("isTutorial", false))
        assertEquals("open-id", AppOpenManager.AD_UNIT_ID)
        assertEquals(StartActivity::class.java.name, launch())

        val step = Robolectric.buildActivity(OneStepActivity::class.java).setup().get()
        val header = step.findViewById<View>(R.id.headerqureka)
        assertEquals(View.VISIBLE, header.visibility)
        header.performClick()
        val browser = shadowOf(step.application).nextStartedActivity
        // Tapping the header opens qurekaurl as a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("https://q.example/"), browser.data)
    }

    @Test
    fun otherStatusesSkipOpenAppAdAndHideQurekaAndServerDownStillMovesOn() {
        online(2000)
        // With admobadstatus "0", the open-app id is not copied.
        server = serveDatabase(mapOf(key to """{"commanadstatus":"1","admobadstatus":"0","admobopenappadbetaid":"open-id"}"""))
        assertEquals(OneStepActivity::class.java.name, launch())
        assertNull(AppOpenManager.AD_UNIT_ID)
        val view = View(context)
        // With this data, QvisibleorNot hides the view it is given.
        CommanApplication.QvisibleorNot(view)
        assertEquals(View.GONE, view.visibility)

        // Once the server is stopped, the stub's read fails and reports onCancelled. The splash
        // still moves on, to Start, because this test's first launch already set isTutorial.
        server!!.stop(0)
        assertEquals(StartActivity::class.java.name, launch())
    }

    @Test
    fun offlineOrSlowShowsNoInternetDialogAndRetryWaitsForConnection() {
        // At 500 kbps the link counts as too slow, so the no-internet dialog shows during setup.
        online(500)
        server = serveDatabase(mapOf(key to "{}"))
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        val manager = context.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        // With no active network, retry keeps the dialog open and only shows a toast.
        shadowOf(manager).setActiveNetworkInfo(null)
        dialog.findViewById<View>(R.id.yes).performClick()
        assertTrue(dialog.isShowing)
        assertEquals("Please Connect Internet \nConnection", ShadowToast.getTextOfLatestToast())

        shadowOf(manager).setActiveNetworkInfo(network)
        // Both the network and a 2000 kbps link are restored; retry then closes the dialog and the
        // splash goes on to step one.
        online(2000)
        dialog.findViewById<View>(R.id.yes).performClick()
        assertFalse(dialog.isShowing)
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(OneStepActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
