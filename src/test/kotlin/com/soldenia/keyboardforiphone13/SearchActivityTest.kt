/*
 * Checks the shared Utils.isSearchOpen flag across SearchActivity's lifecycle. The flag must be
 * set once the screen is up and cleared by back, which also finishes the screen. A second instance
 * checks that losing window focus finishes the screen too.
 */
package com.soldenia.keyboardforiphone13

import com.soldenia.keyboardforiphone13.common.Utils
import com.soldenia.keyboardforiphone13.keyboardUI.SearchActivity

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Test
    fun searchIsOpenUntilBackOrLostFocus() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        assertTrue(Utils.isSearchOpen)
        search.onBackPressed()
        assertFalse(Utils.isSearchOpen)
        assertTrue(search.isFinishing)

        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Only finishing is asserted for a focus loss, not the flag.
        again.onWindowFocusChanged(false)
        assertTrue(again.isFinishing)
    }
}
