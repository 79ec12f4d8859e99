package com.soldenia.keyboardforiphone13.CustomKeyBoardView

/**
 * The keyboard itself is not in this code; only its flag is read here.
 */
object SimpleIME {
    /** Set when the keyboard opens the app on its settings tab. */
    var menuSetting = false
}
