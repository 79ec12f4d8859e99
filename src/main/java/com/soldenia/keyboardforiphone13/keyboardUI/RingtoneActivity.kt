/*
 * Shows a list of category 1 ringtones from a SongHelper database in an ExpandableRecyclerView,
 * and handles the results that apply a chosen tone. onCreate calls insertSongData, which may start
 * insertTone to rebuild the song table in the background, and then builds the adapter from
 * whatever rows already exist. When insertTone finishes, it rebuilds and reattaches the adapter.
 * The MediaPlayer in the companion object is shared with other classes. Result codes 1, 3 and 5
 * run SetTone, set a contact's custom ringtone, or record a granted permission, using values read
 * from Const.
 */
package com.soldenia.keyboardforiphone13.keyboardUI

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.ContactsContract.Contacts
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldenia.keyboardforiphone13.ComboAdsUtils.AdsManager
import com.soldenia.keyboardforiphone13.ComboAdsUtils.CommanApplication
import com.soldenia.keyboardforiphone13.R
import com.soldenia.keyboardforiphone13.SqLiteDbHelper.SongHelper
import com.soldenia.keyboardforiphone13.YAdapter.ExpandableRecyclerView
import com.soldenia.keyboardforiphone13.common.Const
import com.soldenia.keyboardforiphone13.common.SetTone

class RingtoneActivity : AppCompatActivity() {
    var btn_back: RelativeLayout? = null
    var prefs: SharedPreferences? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Each getListRecycleData call replaces this adapter, so the caller must attach it to
     * recyclerview again, as onCreate and onPostExecute do.
     */
    var recycleAdapterRegular: ExpandableRecyclerView? = null
    var recyclerview: RecyclerView? = null
    var songHelper: SongHelper? = null
    /**
     * The category is passed to getItemByCat as a string, so only rows stored under "1" are listed
     * while it keeps this value.
     */
    var category = 1
    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ringtone_activity)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AdsManager.getInstance().show_banner_nativead(this@RingtoneActivity,
            findViewById(R.id.admobNative_banner))
        btn_back = findViewById(R.id.btn_back)
        btn_back!!.setOnClickListener { onBackPressed() }
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // insertTone runs asynchronously, so the adapter built below may come from the table
        // before its rebuild; onPostExecute later swaps in a fresh adapter.
        insertSongData()
        // onPause pauses this shared player unconditionally, so it has to exist before the
        // activity can pause. The player of an earlier instance is released first.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.stop()
        recyclerview = findViewById(R.id.recyclerView)
        recyclerview!!.layoutManager =
            LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        this.getListRecycleData()
        recyclerview!!.adapter = recycleAdapterRegular
        val headerlay: CoordinatorLayout = findViewById(R.id.headerqureka)
        CommanApplication.QvisibleorNot(headerlay)
        headerlay.setOnClickListener(View.OnClickListener { CommanApplication.getInstance().OpenQurekaurlTab(applicationContext) })
    }

    /**
     * Rebuilds the song table off the main thread. onPreExecute shows progressDialog,
     * doInBackground deletes every song and inserts the set again, and onPostExecute, back on the
     * main thread, records version 9 and refreshes the list. The class is inner so these steps can
     * reach the activity's fields.
     */
    inner class insertTone(var context: Context) : AsyncTask<String?, String?, String?>() {
        var songHelper: SongHelper =
            SongHelper(
                context
            )

        override fun doInBackground(vararg p0: String?): String? {
            songHelper.deleteAllSongs()
            songHelper.insertSongs()
            return null
        }

        override fun onPostExecute(result: String?) {
            progressDialog!!.dismiss()
            val editor: SharedPreferences.Editor = prefs!!.edit()
            // The version is written only after the rows are replaced, so a run that is cut short
            // leaves the stored value below 9 and insertSongData starts the rebuild again.
            editor.putInt("lastVersion", 9)
            editor.apply()
            getListRecycleData()
            recyclerview!!.adapter = recycleAdapterRegular
            recycleAdapterRegular!!.notifyDataSetChanged()
        }

        override fun onPreExecute() {
            progressDialog = ProgressDialog(this@RingtoneActivity)
            progressDialog!!.setMessage("Please Wait")
            progressDialog!!.show()
        }
    }

    /**
     * Creates a new SongHelper on each call and replaces recycleAdapterRegular with an adapter
     * over the rows for the current category, but does not attach it.
     */
    private fun getListRecycleData() {
        songHelper = SongHelper(applicationContext)
        Log.w("msgt", "data " + category)
        val listPrimary = songHelper!!.getItemByCat(category.toString())

        recycleAdapterRegular = ExpandableRecyclerView(this@RingtoneActivity, listPrimary)
    }

    private fun insertSongData() {
        // songs are (re)inserted while the stored data version is older than 9
        if (9 > prefs!!.getInt("lastVersion", 7)) {
            // With no stored value, the default 7 is read: 9 > 7 starts insertTone. After
            // onPostExecute stores 9, the test 9 > 9 is false and the rebuild is skipped.
            insertTone(this@RingtoneActivity).execute("")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        when (requestCode) {
            // An empty grantResults, which the platform delivers when the request is cancelled,
            // runs nothing. Otherwise SetTone runs with 100 as its fourth argument for the tone
            // held in the Const fields.
            1 -> if (grantResults.size > 0) {
                SetTone(
                    Const.selFile,
                    Const.selTone,
                    Const.onlineUrl,
                    100,
                    this@RingtoneActivity
                ).execute("")
            }
            5 -> {
                for (i in 0..permissions.size - 1) // loop number of permission here
                {
                    // Each granted entry records "permission" as true. A denied entry asks again
                    // with code 5 only while the system would still show its prompt, so a denial
                    // for good does not come straight back to this branch.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        val editor: SharedPreferences.Editor =
                            prefs!!.edit()
                        editor.putBoolean("permission", true)
                        editor.apply()
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED &&
                        shouldShowRequestPermissionRationale(permissions[i]!!)
                    ) {
                        getPermissionToRead()
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Requests permissions under code 5, which onRequestPermissionsResult handles. Nothing is
     * requested when the checked permission is already granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun getPermissionToRead() {
        // here request your permission
        val PERMISSION_REQUEST_CODE = 5
        val permissionWrite = checkSelfPermission(Manifest.permission.WRITE_SETTINGS)
        val listPermissionsNeeded = ArrayList<String>()
        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toTypedArray(), PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Code 1 returns a picked contact, and code 3 returns from the system screen for writing
     * settings. Any other code does nothing beyond the superclass call.
     */
    @SuppressLint("NewApi", "WrongConstant")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> if (resultCode == Activity.RESULT_OK) {
                try {
                    // A missing result Intent or data URI throws here and lands in the catch
                    // below, which shows the exception message.
                    val uri = data!!.data!!
                    val cursor =
                        contentResolver.query(uri, arrayOf(Contacts._ID, Contacts.DISPLAY_NAME), null, null, null)!!
                    // The result of moveToFirst is not checked. On an empty cursor, getString
                    // throws, use closes the cursor, and the catch below handles it.
                    val (_id, name) = cursor.use {
                        cursor.moveToFirst()
                        Pair(cursor.getString(cursor.getColumnIndexOrThrow(Contacts._ID)),
                            cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME) ))
                    }
                    val newRingtoneUri = Const.selUrl
                    val values = ContentValues()
                    values.put(Contacts.CUSTOM_RINGTONE, newRingtoneUri)
                    // The selection matches the contact whose _ID came from the picked row, and
                    // writes whatever Const.selUrl holds as its CUSTOM_RINGTONE.
                    contentResolver.update(
                        Contacts.CONTENT_URI,
                        values,
                        Contacts._ID + " = " + _id,
                        null
                    )
                    Toast.makeText(
                        this, Const.selTone + " " + getString(
                            R.string.success_contact_ring
                        ) + " " + name, Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                    Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
                }
            }
            3 -> {
                // canWrite is checked again because the user can leave the settings screen without
                // granting; SetTone runs with Const.selType only when writing is allowed.
                if (Settings.System.canWrite(this)) {
                    SetTone(
                        Const.selFile,
                        Const.selTone,
                        Const.onlineUrl,
                        Const.selType,
                        this@RingtoneActivity
                    ).execute("")
                }
            }
        }
    }

    companion object {
        @JvmField
        var mediaPlayer: MediaPlayer? = null
    }

    override fun onPause() {
        super.onPause()
        mediaPlayer!!.pause()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the front resets the adapter's shared ringtone field and redraws the
        // rows. recycleAdapterRegular was set in onCreate, which runs before the first onResume.
        ExpandableRecyclerView.ringtone = ""
        recycleAdapterRegular!!.notifyDataSetChanged()
        Log.d("Log", "" + category)
    }

    /**
     * Back opens SecondStepActivity when that screen set isCheckRingtone before opening this one,
     * and HomeActivity otherwise. The superclass is not called, so this activity is not finished
     * here.
     */
    override fun onBackPressed() {
        if (SecondStepActivity.isCheckRingtone) {
            val intent = Intent(applicationContext, SecondStepActivity::class.java)
            startActivity(intent)
        } else {
            val intent = Intent(applicationContext, HomeActivity::class.java)
            startActivity(intent)
        }
    }
}
