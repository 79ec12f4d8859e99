/*
 * A process-wide flag that stays set until some code clears it.
 */
package com.soldenia.keyboardforiphone13.common

object Utils {
    /**
     * True while SearchActivity is open.
     */
    var isSearchOpen = false
}
