/*
 * Global mutable fields with no synchronisation. The adapter writes them before SetTone runs or a
 * permission is requested, and later steps read them back.
 */
package com.soldenia.keyboardforiphone13.common

/**
 * The tone picked in the ringtone list, kept while the app asks for a permission or a contact.
 */
object Const {
    /** The tone's file in res/raw. */
    var selFile = ""
    /**
     * The display name, used as the saved entry's title and in toasts.
     */
    var selTone = ""
    /** No tone here is online, so this stays empty. */
    var onlineUrl = ""
    /** RingtoneManager's type, or 100 for a contact. */
    var selType = 0
    /** The saved tone's address, given to the picked contact. */
    var selUrl = ""
}
