/*
 * Each Song is bound to a row, and at most one row is expanded, tracked by tone name in the
 * companion's ringtone. A tap records the name, replays the tone on RingtoneActivity's shared
 * media player and redraws every row. Every set button first copies the tone into Const through
 * select. It then either runs SetTone at once or asks for the missing permission, and work resumed
 * after that answer reads the tone back from Const.
 */
package com.soldenia.keyboardforiphone13.YAdapter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldenia.keyboardforiphone13.R
import com.soldenia.keyboardforiphone13.SqLiteDbHelper.SongHelper.Song
import com.soldenia.keyboardforiphone13.common.Const
import com.soldenia.keyboardforiphone13.common.SetTone
import com.soldenia.keyboardforiphone13.keyboardUI.RingtoneActivity

/**
 * The tone list. Tapping a row plays its tone and expands it; the expanded row sets the tone as
 * ringtone, notification, alarm or a contact's ringtone.
 */
class ExpandableRecyclerView(val activity: Activity, val songs: List<Song>) :
    RecyclerView.Adapter<ExpandableRecyclerView.Holder>() {

    /**
     * Finds the name and the expandable panel once per inflated row, so rebinding reuses those
     * views.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val txt_name: TextView = view.findViewById(R.id.txt_name)
        val layout_expand: View = view.findViewById(R.id.layout_expand)
    }

    override fun getItemCount() = songs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.row_ringtone, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val song = songs[position]
        holder.txt_name.text = song.name
        // Rows are matched by name, so two songs with the same name would expand together. While
        // ringtone is empty, every row stays collapsed.
        holder.layout_expand.visibility = if (song.name == ringtone) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            ringtone = song.name
            // RingtoneActivity.mediaPlayer must already exist. reset returns the player to idle
            // from any state so setDataSource is allowed, and prepare runs synchronously before
            // start.
            RingtoneActivity.mediaPlayer!!.apply {
                reset()
                // Plays the app's own raw resource by file name, for example beep_mid.
                setDataSource(activity, Uri.parse("android.resource://${activity.packageName}/raw/${song.file}"))
                prepare()
                start()
            }
            // A full refresh is needed because two rows change: the newly expanded one and the one
            // that was expanded before.
            notifyDataSetChanged()
        }
        holder.itemView.findViewById<View>(R.id.btn_set_ringtone)
            .setOnClickListener { setTone(song, RingtoneManager.TYPE_RINGTONE) }
        holder.itemView.findViewById<View>(R.id.btn_set_notification)
            .setOnClickListener { setTone(song, RingtoneManager.TYPE_NOTIFICATION) }
        holder.itemView.findViewById<View>(R.id.btn_set_alarm)
            .setOnClickListener { setTone(song, RingtoneManager.TYPE_ALARM) }
        holder.itemView.findViewById<View>(R.id.btn_set_contact).setOnClickListener {
            // Type 100 marks a contact in Const.selType and in SetTone.
            select(song, 100)
            val contacts = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
            // Both contact permissions are required; if either is missing, the two are requested
            // together.
            if (contacts.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
                SetTone(Const.selFile, Const.selTone, Const.onlineUrl, 100, activity).execute("")
            } else {
                // RingtoneActivity runs SetTone when the answer comes back with request 1.
                activity.requestPermissions(contacts, 1)
            }
        }
    }

    /**
     * Keeps the choice in Const so that code running after a permission answer or the settings
     * screen can still find it.
     */
    private fun select(song: Song, type: Int) {
        Const.selFile = song.file
        Const.selTone = song.name
        Const.selType = type
    }

    /**
     * Writing a default tone needs the write-settings permission; its screen returns to
     * RingtoneActivity with request 3, which then runs SetTone.
     */
    private fun setTone(song: Song, type: Int) {
        select(song, type)
        if (Settings.System.canWrite(activity)) {
            SetTone(Const.selFile, Const.selTone, Const.onlineUrl, type, activity).execute("")
        } else {
            activity.startActivityForResult(
                Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.packageName)), 3
            )
        }
    }

    companion object {
        /** The name of the expanded row's tone; empty when no row is expanded. */
        var ringtone = ""
    }
}
