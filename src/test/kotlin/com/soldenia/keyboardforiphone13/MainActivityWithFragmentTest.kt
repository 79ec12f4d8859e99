/*
 * Robolectric tests that drive MainActivityWithFragment through its tab buttons, its rate dialog
 * and back. open builds the activity to the resumed state and idles the main looper, so fragment
 * transactions commit before any check. shown reports which fragment is in fragment_container and
 * which selection indicators are visible. The tests share the static SimpleIME.menuSetting and
 * reset it to false, so a settings-first start does not leak from one test into the next.
 */
package com.soldenia.keyboardforiphone13

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View

import androidx.fragment.app.Fragment

import com.soldenia.keyboardforiphone13.CustomKeyBoardView.SimpleIME
import com.soldenia.keyboardforiphone13.MainFragments.FancyTextFragment
import com.soldenia.keyboardforiphone13.MainFragments.LanguageFragment
import com.soldenia.keyboardforiphone13.MainFragments.SettingFragment
import com.soldenia.keyboardforiphone13.MainFragments.ThemeFragment
import com.soldenia.keyboardforiphone13.keyboardUI.HomeActivity
import com.soldenia.keyboardforiphone13.keyboardUI.MainActivityWithFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The keyboard screen and its rate-us dialog (jobs 7 and 8). */
@RunWith(RobolectricTestRunner::class)
class MainActivityWithFragmentTest {
    /**
     * setup takes the activity through create, start, resume and visible. Idling then flushes
     * posted work such as fragment commits.
     */
    private fun open(): MainActivityWithFragment {
        val screen = Robolectric.buildActivity(MainActivityWithFragment::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    /** The page shown and the one indicator visible. */
    private fun shown(screen: MainActivityWithFragment): Pair<Class<out Fragment>?, List<Int>> {
        // null when the container holds no fragment, which makes the equality checks fail.
        val page = screen.supportFragmentManager.findFragmentById(R.id.fragment_container)?.javaClass
        val indicators = listOf(R.id.select_theme, R.id.select_language, R.id.select_fancy, R.id.select_setting)
        // Pairs the page class with every visible indicator, so an expected one-element list also
        // proves the other three are hidden.
        return page to indicators.filter { screen.findViewById<View>(it).visibility == View.VISIBLE }
    }

    @Test
    fun eachTabShowsItsPageAndOnlyItsIndicator() {
        // Cleared first, because the shared flag may still be set from an earlier test.
        SimpleIME.menuSetting = false
        val screen = open()
        assertEquals(ThemeFragment::class.java to listOf(R.id.select_theme), shown(screen))
        val tabs = listOf(
            Triple(R.id.btn_language, LanguageFragment::class.java, R.id.select_language),
            Triple(R.id.btn_fancytext, FancyTextFragment::class.java, R.id.select_fancy),
            Triple(R.id.btn_setting, SettingFragment::class.java, R.id.select_setting),
            Triple(R.id.btn_themeload, ThemeFragment::class.java, R.id.select_theme)
        )
        // Idling after each click lets the fragment swap commit before shown reads it. The list
        // ends on the theme tab, which checks the return to the first page.
        for ((tab, page, indicator) in tabs) {
            screen.findViewById<View>(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(page to listOf(indicator), shown(screen))
        }

        // With the flag set, a new screen must open on the settings page instead of themes.
        SimpleIME.menuSetting = true
        assertEquals(SettingFragment::class.java to listOf(R.id.select_setting), shown(open()))
        // Restored so later tests see the default start page.
        SimpleIME.menuSetting = false
    }

    @Test
    fun rateUsOpensStorePageOrWebPageAndNoCloses() {
        val screen = open()
        screen.findViewById<View>(R.id.btn_rateus).performClick()
        // getLatestDialog returns the dialog the click just showed.
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.txt_no).performClick()
        assertFalse(dialog.isShowing)
        // The no button must close the dialog and start nothing.
        assertEquals(null, shadowOf(screen).nextStartedActivity)

        screen.findViewById<View>(R.id.btn_rateus).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_yes).performClick()
        // While every intent resolves by default, yes opens the store app's page for this package.
        assertEquals("market://details?id=${screen.packageName}", shadowOf(screen).nextStartedActivity.dataString)

        // With no store app, only a browser answers.
        shadowOf(screen.application).checkActivities(true)
        // The fake browser accepts only VIEW intents with the http scheme and the default
        // category, so the store-scheme intent finds nothing to handle it.
        val browser = ComponentName("browser", "browser.Browser")
        shadowOf(screen.packageManager).addActivityIfNotPresent(browser)
        shadowOf(screen.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        screen.findViewById<View>(R.id.btn_rateus).performClick()
        dialog = ShadowDialog.getLatestDialog()
        // This time the dialog's own rate button is used, and the dialog must close after starting
        // the page.
        dialog.findViewById<View>(R.id.btn_rateusdialog).performClick()
        assertFalse(dialog.isShowing)
        // The fallback is the store's http page for the same package id.
        assertEquals("http://play.google.com/store/apps/details?id=${screen.packageName}",
            shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun backOpensHome() {
        val screen = open()
        // Back must start HomeActivity with NEW_TASK set, not just finish.
        screen.onBackPressed()
        val home = shadowOf(screen).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
