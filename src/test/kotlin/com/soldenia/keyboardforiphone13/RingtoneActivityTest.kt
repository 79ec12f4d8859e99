/*
 * Robolectric tests for RingtoneActivity and its tone list, backed by DeviceProvider registered
 * under both the media and the contacts authorities. AsyncTask work goes to a paused executor, so
 * SetTone's background half runs only when runBackground drains it. The main looper then runs
 * onPostExecute and any redraws. The tests cover first-run seeding, playback, setting a default
 * tone either directly or after the write-settings screen, a denied storage answer, and giving a
 * picked contact the saved tone.
 */
package com.soldenia.keyboardforiphone13

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Process
import android.preference.PreferenceManager
import android.provider.ContactsContract
import android.provider.ContactsContract.Contacts
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldenia.keyboardforiphone13.common.Const
import com.soldenia.keyboardforiphone13.keyboardUI.RingtoneActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

import java.io.File
import java.time.Duration

/** The ringtone list and setting a tone (jobs 9 to 11). */
@RunWith(RobolectricTestRunner::class)
class RingtoneActivityTest {
    /** The device's media store and contacts: keeps inserted audio with its file, and knows contact 7, Ann. */
    class DeviceProvider : ContentProvider() {
        /**
         * Each inserted row's values, keyed by the URI that insert returned.
         */
        val rows = HashMap<Uri, ContentValues>()
        /**
         * Every update call as its selection and values, in call order, so the contact test can
         * see exactly which row changed.
         */
        val updates = ArrayList<Pair<String?, ContentValues?>>()

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Ids count from 1 using the map size, so the first saved tone is row 1 and its file
            // is cacheDir/1.
            val row = ContentUris.withAppendedId(uri, rows.size + 1L)
            rows[row] = values!!
            return row
        }

        override fun getType(uri: Uri) = "audio/wav"

        /**
         * Each row is backed by a cache-dir file named after the row's last segment, so the bytes
         * SetTone copies can be measured.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))

        /**
         * Every query gets the _ID and DISPLAY_NAME columns. Only a URI ending in 7 returns a row,
         * Ann, so any other contact looks missing.
         */
        override fun query(uri: Uri, columns: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(Contacts._ID, Contacts.DISPLAY_NAME)).apply {
                if (uri.lastPathSegment == "7") addRow(arrayOf("7", "Ann"))
            }

        /**
         * Records the call and reports one row changed, whatever the selection.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
            updates.add(selection to values)
            return 1
        }

        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Replaced for every test in setUp.
     */
    private lateinit var device: DeviceProvider
    /**
     * Holds submitted tasks until runAll, so each test decides when background work runs.
     */
    private val background = PausedExecutorService()

    @Before
    fun setUp() {
        // One provider is registered for both authorities, separated by a semicolon, so MediaStore
        // inserts and contact queries and updates all reach it.
        device = Robolectric.setupContentProvider(DeviceProvider::class.java, "media;" + ContactsContract.AUTHORITY)
        // Routes AsyncTask work onto the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background)
        // Every data source reports a 400 ms duration and no preparation delay, so prepare and
        // start succeed for any raw tone.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(400, 0) }
    }

    /** Runs the queued background work, then the main looper, its next frames too. */
    private fun runBackground() {
        background.runAll()
        // 100 ms of idle time also runs the frames and posted callbacks that follow a background
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun open(): RingtoneActivity {
        // Opening also drains any background work queued while the activity was created.
        val ringtones = Robolectric.buildActivity(RingtoneActivity::class.java).setup().get()
        runBackground()
        return ringtones
    }

    /** Taps the row at position and returns it, redrawn. */
    private fun tapRow(ringtones: RingtoneActivity, position: Int): View {
        val list = ringtones.findViewById<RecyclerView>(R.id.recyclerView)
        // The row must already be laid out for its holder to exist; otherwise the !! fails the
        // test.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Fetched again because notifyDataSetChanged can rebind the position to a different
        // holder.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun allowWriteSettings(mode: Int) {
        // Sets the app op behind Settings.System.canWrite, so the adapter sees the write-settings
        // permission as granted or refused.
        context.getSystemService(AppOpsManager::class.java)
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.packageName, mode)
    }

    @Test
    fun firstOpenSeedsOnceListsCategoryOneAndRowTapPlays() {
        val ringtones = open()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The first open stores 9 as lastVersion and shows one dialog.
        assertEquals(9, prefs.getInt("lastVersion", 0))
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        val list = ringtones.findViewById<RecyclerView>(R.id.recyclerView)
        val names = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txt_name).text.toString()
        }
        // Only category 1 is listed, in insert order; Alert Beep belongs to category 2.
        assertEquals(listOf("Low Beep", "Mid Beep", "High Beep"), names)

        // Tapping position 1 expands Mid Beep and plays beep_mid on the shared player.
        val row = tapRow(ringtones, 1)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.layout_expand).visibility)
        val player = shadowOf(RingtoneActivity.mediaPlayer)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        assertEquals(DataSource.toDataSource("android.resource://${context.packageName}/raw/beep_mid"), player.dataSource)

        // A second open must leave the dialog count at 1, so seeding and its dialog happen only
        // once.
        open()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun setAsRingtoneOrAfterWriteSettingsScreenAsNotification() {
        val ringtones = open()
        // With the default app op, canWrite is true, so SetTone is queued right away.
        tapRow(ringtones, 0).findViewById<View>(R.id.btn_set_ringtone).performClick()
        runBackground()
        // The single inserted row must now be the default ringtone.
        assertEquals(device.rows.keys.single(), RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE))
        val saved = device.rows.entries.single()
        assertEquals(true, saved.value.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE))
        // Compares the length of the copied file, cacheDir/1 for row 1, with the raw tone's byte
        // count.
        assertEquals(File(context.cacheDir, "1").length(), context.resources.openRawResource(R.raw.beep_low).available().toLong())
        // The toast joins the tone name with success_tone.
        assertEquals("Low Beep is set", ShadowToast.getTextOfLatestToast())

        // Refusing the op sends the next set action to the write-settings screen instead.
        allowWriteSettings(AppOpsManager.MODE_ERRORED)
        tapRow(ringtones, 2).findViewById<View>(R.id.btn_set_notification).performClick()
        val request = shadowOf(ringtones).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.action)
        assertEquals(3, request.requestCode)
        allowWriteSettings(AppOpsManager.MODE_ALLOWED)
        // The op is granted before the request 3 result arrives, so the activity runs SetTone for
        // the saved choice even though the result is a cancel.
        shadowOf(ringtones).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        runBackground()
        // The notification default must point at the newest row, which is High Beep at position 2.
        assertEquals(device.rows.keys.last(), RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION))
        assertEquals(true, device.rows.values.last().getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION))
    }

    @Test
    fun storageDeniedForGoodIsNotAskedAgain() {
        val ringtones = open()
        ringtones.getPermissionToRead()
        val asked = shadowOf(ringtones).lastRequestedPermission
        // A denied answer for request 5 must not lead to a second request, so the last request
        // stays the same object.
        ringtones.onRequestPermissionsResult(5, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertSame(asked, shadowOf(ringtones).lastRequestedPermission)
    }

    @Test
    fun setForContactAsksPermissionThenGivesPickedContactTheTone() {
        val ringtones = open()
        // Without the contact permissions, the tap requests both with request 1.
        tapRow(ringtones, 0).findViewById<View>(R.id.btn_set_contact).performClick()
        assertEquals(1, shadowOf(ringtones).lastRequestedPermission.requestCode)
        // Takes the earliest pending for-result start off the queue, so the next read returns the
        // one SetTone starts.
        shadowOf(ringtones).nextStartedActivityForResult
        shadowOf(ringtones.application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        // 0 is PERMISSION_GRANTED. With both permissions now granted, the answer for request 1
        // makes the activity run SetTone with contact type 100.
        ringtones.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(0))
        runBackground()
        val pick = shadowOf(ringtones).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The saved tone's URI waits in Const.selUrl until the pick result arrives.
        assertEquals(device.rows.keys.single().toString(), Const.selUrl)

        // Picking contact 7 must set only that contact's CUSTOM_RINGTONE to the saved URI, and the
        // toast must name Ann.
        shadowOf(ringtones).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")))
        assertEquals(listOf("_id = 7" to Const.selUrl), device.updates.map { it.first to it.second!!.getAsString(Contacts.CUSTOM_RINGTONE) })
        assertEquals("Low Beep is set as ringtone of Ann", ShadowToast.getTextOfLatestToast())

        // The provider does not know contact 8, so no update happens and the success toast is not
        // shown again.
        shadowOf(ringtones).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "8")))
        assertEquals(1, device.updates.size)
        assertTrue(ShadowToast.getTextOfLatestToast() != "Low Beep is set as ringtone of Ann")
    }
}
