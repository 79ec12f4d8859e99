/*
 * Drives the setup screens under Robolectric and checks which activity each button starts: a view
 * is clicked and the started intent's class name is read back from Robolectric's record.
 * OneStepActivity.isCheckWallpaper and SecondStepActivity.isCheckRingtone are static flags shared
 * between screens: one screen sets or clears them and WallpaperActivity's back reads the wallpaper
 * flag. For that reason the tests set a flag to the opposite value just before the click that
 * should change it. The permission test counts ShadowDialog's shown dialogs, so each dialog
 * assertion compares against the count at that moment.
 */
package com.soldenia.keyboardforiphone13

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.view.View

import com.soldenia.keyboardforiphone13.keyboardUI.HomeActivity
import com.soldenia.keyboardforiphone13.keyboardUI.MainActivityWithFragment
import com.soldenia.keyboardforiphone13.keyboardUI.OneStepActivity
import com.soldenia.keyboardforiphone13.keyboardUI.RingtoneActivity
import com.soldenia.keyboardforiphone13.keyboardUI.SecondStepActivity
import com.soldenia.keyboardforiphone13.keyboardUI.StartActivity
import com.soldenia.keyboardforiphone13.keyboardUI.ThirdStepActivity
import com.soldenia.keyboardforiphone13.keyboardUI.WallpaperActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The setup steps, Start, Home and the wallpapers (jobs 2 to 6). */
@RunWith(RobolectricTestRunner::class)
class SetupScreensTest {
    /**
     * setup() takes the activity through create, start and resume, so its views and first dialogs
     * exist when this returns.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /** Clicks the button and returns the screen it opened. */
    private fun click(activity: Activity, button: Int): String? {
        activity.findViewById<View>(button).performClick()
        // Reading nextStartedActivity takes that intent off Robolectric's record, so a later click
        // does not see it again; if nothing was started the result is null.
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun stepOneAsksForMissingPermissionsThenLeadsOn() {
        // The controller is kept, not just the activity, so the test can pause and resume the same
        // screen later.
        val screen = Robolectric.buildActivity(OneStepActivity::class.java).setup()
        val step = screen.get()
        // With none of the five permissions granted, step one shows its permission dialog during
        // setup.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.txt_yes).performClick()
        assertFalse(dialog.isShowing)
        // Tapping yes requests exactly the five permissions that are granted further down.
        assertEquals(5, shadowOf(step).lastRequestedPermission.requestedPermissions.size)
        screen.pause().resume()
        // After a pause and resume, the shown-dialog count is still one, so the dialog was not
        // shown again.
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        assertEquals(WallpaperActivity::class.java.name, click(step, R.id.btn_wallpaper))
        // The wallpaper button sets this static flag, which WallpaperActivity's back reads to
        // return here.
        assertTrue(OneStepActivity.isCheckWallpaper)
        assertEquals(SecondStepActivity::class.java.name, click(step, R.id.btn_nextstep))
        // Back on step one finishes it rather than starting another screen.
        step.onBackPressed()
        assertTrue(step.isFinishing)

        shadowOf(step.application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS
        )
        // The count is taken just before launching, so any dialog the new step one shows would
        // raise it.
        val shown = ShadowDialog.getShownDialogs().size
        open(OneStepActivity::class.java)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun wallpaperTapSetsItAndBackFollowsWhoOpenedIt() {
        val wallpapers = open(WallpaperActivity::class.java)
        wallpapers.findViewById<View>(R.id.wallpaper2).performClick()
        // The tap sets wallpaper2 as the device wallpaper through WallpaperManager, which
        // Robolectric records, and confirms it with a toast.
        assertTrue(WallpaperManager.getInstance(context).hasResourceWallpaper(R.drawable.wallpaper2))
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast())

        // The flag is set directly to choose which screen back returns to: true leads to step one
        // and false leads to Home.
        OneStepActivity.isCheckWallpaper = true
        wallpapers.onBackPressed()
        assertEquals(OneStepActivity::class.java.name, shadowOf(wallpapers).nextStartedActivity.component!!.className)
        OneStepActivity.isCheckWallpaper = false
        wallpapers.onBackPressed()
        assertEquals(HomeActivity::class.java.name, shadowOf(wallpapers).nextStartedActivity.component!!.className)
    }

    @Test
    fun stepsTwoAndThreeLeadToRingtonesAndStart() {
        val second = open(SecondStepActivity::class.java)
        // The flag is cleared first, so the assertion after the click proves that the click set
        // it.
        SecondStepActivity.isCheckRingtone = false
        assertEquals(RingtoneActivity::class.java.name, click(second, R.id.btn_ringtone))
        assertTrue(SecondStepActivity.isCheckRingtone)
        assertEquals(ThirdStepActivity::class.java.name, click(second, R.id.btn_nextstep))
        // Step three's next button leads to the Start screen.
        assertEquals(StartActivity::class.java.name, click(open(ThirdStepActivity::class.java), R.id.btn_nextstep))
    }

    @Test
    fun startLeadsHomeAndHomeOpensItsScreensWithBackFlagsCleared() {
        assertEquals(HomeActivity::class.java.name, click(open(StartActivity::class.java), R.id.btn_start))
        val home = open(HomeActivity::class.java)
        assertEquals(MainActivityWithFragment::class.java.name, click(home, R.id.btn_keyboard))
        // Each flag is set before its Home button is clicked, so the false that follows proves the
        // click cleared it. With the wallpaper flag cleared, back from that screen then returns
        // Home.
        SecondStepActivity.isCheckRingtone = true
        assertEquals(RingtoneActivity::class.java.name, click(home, R.id.btn_ringtone))
        assertFalse(SecondStepActivity.isCheckRingtone)
        OneStepActivity.isCheckWallpaper = true
        assertEquals(WallpaperActivity::class.java.name, click(home, R.id.btn_wallpaper))
        assertFalse(OneStepActivity.isCheckWallpaper)
    }
}
