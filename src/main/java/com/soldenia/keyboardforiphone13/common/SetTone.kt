/*
 * SetTone works in two AsyncTask phases. doInBackground creates a MediaStore audio row and streams
 * the raw resource into it. onPostExecute then runs on the main thread and uses the returned URI.
 * Of the constructor values, the work reads selFile, selTone and type.
 */
package com.soldenia.keyboardforiphone13.common

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.AsyncTask
import android.provider.ContactsContract
import android.provider.MediaStore
import android.widget.Toast

import com.soldenia.keyboardforiphone13.R

/**
 * Saves the bundled tone selFile as a new audio entry marked for its type. Types 1, 2 and 4
 * (RingtoneManager's ringtone, notification and alarm) make it that default; type 100 keeps its
 * address in Const.selUrl and opens the contact picker with request 1.
 */
class SetTone(
    val selFile: String,
    val selTone: String,
    val onlineUrl: String,
    val type: Int,
    val activity: Activity
) : AsyncTask<String, Void, Uri>() {

    override fun doInBackground(vararg params: String): Uri {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.TITLE, selTone)
        // With selTone "Low Beep", the entry gets the title Low Beep and the name Low Beep.wav.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "$selTone.wav")
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav")
        // A contact tone (type 100) is flagged as a ringtone too, since a contact's custom
        // ringtone points at this entry.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE || type == 100)
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION)
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM)
        val resolver = activity.contentResolver
        // If insert returns null, this throws on the background thread instead of going on.
        val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)!!
        // Maps the file name to its raw resource id, for example beep_low. An unknown name gives
        // 0, and openRawResource then throws.
        val raw = activity.resources.getIdentifier(selFile, "raw", activity.packageName)
        // use closes both streams once the copy ends, even when it fails.
        activity.resources.openRawResource(raw).use { tone ->
            resolver.openOutputStream(uri)!!.use { tone.copyTo(it) }
        }
        return uri
    }

    override fun onPostExecute(uri: Uri) {
        if (type == 100) {
            // Stored before the picker opens, so the activity's result for request 1 can give this
            // address to the chosen contact.
            Const.selUrl = uri.toString()
            activity.startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1)
        } else {
            // type is passed straight through, so it must be one of RingtoneManager's TYPE
            // constants.
            RingtoneManager.setActualDefaultRingtoneUri(activity, type, uri)
            Toast.makeText(activity, selTone + " " + activity.getString(R.string.success_tone), Toast.LENGTH_SHORT).show()
        }
    }
}
