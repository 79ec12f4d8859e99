/*
 * Runs the first setup screen of the keyboard flow: an ad banner, two promo views and two buttons
 * that open an interstitial through AdsManager before starting WallpaperActivity or
 * SecondStepActivity. Each onResume reloads prefs and checks five runtime permissions (storage
 * read and write, audio, contacts read and write). When all five are granted, it clears "firstrun"
 * after a 3-second delay; otherwise it may show PermissionDialog. The dialog's button either
 * repeats that delayed clear or calls getPermission, which gathers the missing permissions through
 * addPermission and requests them. isPermissionAsked, set only in getPermission, keeps onResume
 * from showing the dialog again.
 */
package com.soldenia.keyboardforiphone13.keyboardUI

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.soldenia.keyboardforiphone13.ComboAdsUtils.AdsManager
import com.soldenia.keyboardforiphone13.ComboAdsUtils.CommanApplication
import com.soldenia.keyboardforiphone13.R
import com.soldenia.keyboardforiphone13.common.CustomTextView

class OneStepActivity : AppCompatActivity() {

    var btn_wallpaper: ImageView? = null
    var btn_nextstep: ImageView? = null
    /**
     * Assigned in onResume; the delayed callbacks and the dialog handler dereference it with !!,
     * so they rely on onResume having run first.
     */
    var prefs: SharedPreferences? = null
    /**
     * Becomes true on the first getPermission call and is never reset, so it holds for the rest of
     * this instance's life.
     */
    var isPermissionAsked = false

    companion object {
        /**
         * Set to true just before WallpaperActivity starts and exposed as a plain static field by
         * JvmField; nothing in this class resets it.
         */
        @JvmField
        var isCheckWallpaper = false
        /**
         * The result of this request is picked up by the permission checks in the next onResume,
         * once the activity is back in front.
         */
        private const val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124
    }

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressLint("WrongConstant")
    private fun addPermission(
        permissionsList: MutableList<String>,
        permission: String
    ): Boolean {
        // Returns true when the permission is already granted. Otherwise it appends the permission
        // to permissionsList and returns the rationale flag, which is true only after an earlier
        // plain denial.
        return if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            permissionsList.add(permission)
            shouldShowRequestPermissionRationale(permission)
        }
    }


    fun PermissionDialog() {

        val dialog = Dialog(this)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_permission)
        // With cancel disabled, back and outside taps do nothing, so the yes button is the only
        // way to close the dialog.
        dialog.setCancelable(false)

        val txt_yes = dialog.findViewById<CustomTextView>(R.id.txt_yes)

        // Checks the same five permissions again at tap time, not the state onResume saw when it
        // opened the dialog.
        txt_yes.setOnClickListener(View.OnClickListener { view ->
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.WRITE_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // After 3000 ms, needPermissionCheck is asked once more before "firstrun" is
                // cleared; commit writes synchronously on the main thread.
                Handler().postDelayed({
                    if (!needPermissionCheck()) {
                        if (prefs!!.getBoolean("firstrun", true)) {
                            prefs!!.edit().putBoolean("firstrun", false).commit()
                        }
                    }
                }, 3000)
            } else {
                getPermission()
            }
            // Runs after either branch, so the dialog is gone when any system prompt from
            // getPermission appears.
            dialog.dismiss()
        })

        dialog.show()
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun getPermission() {
        // Set before the early return, so the flag turns true even when nothing ends up being
        // requested.
        isPermissionAsked = true
        var perms: MutableList<String> = java.util.ArrayList()
        var permissionsNeeded: MutableList<String> = java.util.ArrayList()
        // A label goes into permissionsNeeded only when addPermission returns false. For example,
        // if storage is granted and audio was denied once before, perms holds just RECORD_AUDIO
        // and permissionsNeeded stays empty.
        if (!addPermission(perms, Manifest.permission.READ_EXTERNAL_STORAGE)) permissionsNeeded.add(
            "Read Storage"
        )
        if (!addPermission(
                perms,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) permissionsNeeded.add("Write Storage")
        if (!addPermission(perms, Manifest.permission.RECORD_AUDIO)) permissionsNeeded.add("Record Audio")
        if (!addPermission(
                perms,
                Manifest.permission.READ_CONTACTS
            )
        ) permissionsNeeded.add("Read Contact")
        if (!addPermission(
                perms,
                Manifest.permission.WRITE_CONTACTS
            )
        ) permissionsNeeded.add("Erite Contact")
        // When every permission is already granted, perms is empty and no system prompt is shown.
        if (perms.size <= 0) return
        // Both branches send every entry in perms, so permissionsNeeded does not change what is
        // asked.
        if (permissionsNeeded.size > 0) {
            requestPermissions(
                perms.toTypedArray(),
                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
            )
        } else {
            requestPermissions(
                perms.toTypedArray(),
                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
            )
        }
    }

    @SuppressLint("WrongConstant")
    fun needPermissionCheck(): Boolean {
        // Returns true on API 23 or newer when at least one of the five permissions is missing;
        // below API 23 each clause is false, so the result is false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationContext.checkSelfPermission(
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationContext.checkSelfPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationContext.checkSelfPermission(
            Manifest.permission.RECORD_AUDIO
        ) != PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationContext.checkSelfPermission(
            Manifest.permission.READ_CONTACTS
        ) != PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationContext.checkSelfPermission(
            Manifest.permission.WRITE_CONTACTS
        ) != PackageManager.PERMISSION_GRANTED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.firststep_activity)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val layout_bannerad =
            findViewById<FrameLayout>(R.id.admobNative_banner)
        // Fills the admobNative_banner frame with a banner or native ad through the shared
        // AdsManager instance.
        AdsManager.getInstance().show_banner_nativead(this, layout_bannerad)

        btn_wallpaper = findViewById(R.id.btn_wallpaper)
        btn_nextstep = findViewById(R.id.btn_nextstep)

        btn_wallpaper!!.setOnClickListener {
            // Navigation is passed as the callback to showInterstitialAds, so the next screen
            // starts only when AdsManager invokes it.
            AdsManager.getInstance().showInterstitialAds(this) {
                isCheckWallpaper = true
                startActivity(Intent(applicationContext, WallpaperActivity::class.java))
            }

        }
        btn_nextstep!!.setOnClickListener {
            AdsManager.getInstance().showInterstitialAds(this) {
                startActivity(Intent(applicationContext, SecondStepActivity::class.java))
            }
        }



        var layout_banner = findViewById<CardView>(R.id.banner_predchap)
        // QvisibleorNot receives the card before its click handler is attached; a tap calls
        // OpenQurekaurlTab with the application context.
        CommanApplication.QvisibleorNot(layout_banner)
        layout_banner!!.setOnClickListener {
            CommanApplication.getInstance().OpenQurekaurlTab(applicationContext)
        }

        var header_banner = findViewById<CoordinatorLayout>(R.id.headerqureka)
        // The header gets the same treatment as the card above and opens the same tab.
        CommanApplication.QvisibleorNot(header_banner)
        header_banner!!.setOnClickListener {
            CommanApplication.getInstance().OpenQurekaurlTab(applicationContext)
        }

    }

    override fun onBackPressed() {
        // finishAffinity also closes the activities beneath this one that share its affinity, so
        // back leaves the flow instead of returning to an earlier screen.
        finish()
        finishAffinity()
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume so that prefs is non-null before the handler or the dialog
        // reads it.
        prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE)

        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) ==
            PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.WRITE_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Runs only when all five permissions are granted and mirrors the dialog's delayed
            // "firstrun" clear.
            Handler().postDelayed({
                if (!needPermissionCheck()) {
                    if (prefs!!.getBoolean(
                            "firstrun", true
                        )
                    ) {
                        prefs!!.edit().putBoolean("firstrun", false).commit()
                    }
                }
            }, 3000)
        } else if (!isPermissionAsked) {
            // This runs on resume while any permission is missing and none has been asked for on
            // this screen yet. A denial, even one the system gives without a prompt, does not bring
            // the dialog back.
            PermissionDialog()
        }
    }
}
