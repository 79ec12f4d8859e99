/*
 * Acts as the app's launch screen, letting startup continue only when the device has a network
 * connection and passes the application's speed check with 1000. It reads the ad configuration
 * once from Firebase Realtime Database and stores it in the CommanApplication singleton. It then
 * starts interstitial ad loading and, when the configuration allows it, sets up an app-open ad.
 * After a 2.5-second delay it moves on to either the tutorial or the start screen. The no-internet
 * dialog's retry button leads back into the same fetch, so every route out of this screen passes
 * through getdatafromfirebase and then opennextActivity.
 */
package com.soldenia.keyboardforiphone13.keyboardUI

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldenia.keyboardforiphone13.ComboAdsUtils.AdmobAdManager
import com.soldenia.keyboardforiphone13.ComboAdsUtils.AppOpenManager
import com.soldenia.keyboardforiphone13.ComboAdsUtils.AudienceNetworkAdManager
import com.soldenia.keyboardforiphone13.ComboAdsUtils.CommanApplication
import com.soldenia.keyboardforiphone13.ComboAdsUtils.datamodel.AppAdAllData_Pojo
import com.soldenia.keyboardforiphone13.R

class SplashScreenActivity : AppCompatActivity() {
    lateinit var fc: FirebaseCrashlytics

    //check internet connection
    fun checkInternetConnection(): Boolean {
        // Returns true only when an active network exists and is connected or connecting; with no
        // active network the result is false.
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = connectivityManager.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    //No internet Dialog
    fun NoInternetDialog() {
        // The dialog cannot be cancelled, so only the button closes it. A successful retry starts
        // the fetch and dismisses the dialog; otherwise a toast appears and the dialog stays open.
        val dialog = Dialog(this@SplashScreenActivity)
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.nointernet_dialog)
        dialog.setCancelable(false)
        val relativeLayout = dialog.findViewById<RelativeLayout>(R.id.yes)
        relativeLayout.setOnClickListener {
            if (checkInternetConnection() && CommanApplication.getInstance().checkinternetspeed(1000)) {
                getdatafromfirebase()
                dialog.dismiss()
            } else {
                Toast.makeText(this, "Please Connect Internet \nConnection", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        dialog.show()
    }

    /**
     * The empty body ignores back presses, so the user cannot leave the splash screen while
     * loading is in progress.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splashscreenactivity)
        // fullscreen
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The fetch starts only when both checks pass; otherwise the dialog takes over and its
        // button retries.
        if (checkInternetConnection() && CommanApplication.getInstance().checkinternetspeed(1000)) {
            getdatafromfirebase()
        } else {
            NoInternetDialog()
        }
        fc = FirebaseCrashlytics.getInstance()
    }

    fun getdatafromfirebase() {
        // Firebase keys cannot contain '.', so dots become underscores; for example,
        // com.soldenia.keyboardforiphone13 becomes com_soldenia_keyboardforiphone13.
        val databaseReference =
            FirebaseDatabase.getInstance().reference.child(packageName.toString()
                .replace(".", "_"))
        // The listener fires once. Both success and cancellation continue to opennextActivity, so
        // a failed read still leads to the next screen, using whatever allAdsData already holds.
        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // getValue yields null when the node is missing. That null is stored, and
                // opennextActivity then skips the app-open ad setup.
                val allAdsData = dataSnapshot.getValue(
                    AppAdAllData_Pojo::class.java
                )
                CommanApplication.getInstance().allAdsData = allAdsData
                // The "datasaved" flag is written even when the stored value is null.
                CommanApplication.getInstance().preferences.edit().putBoolean("datasaved", true).apply()
                opennextActivity()
                databaseReference.onDisconnect()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("TAGerror", "onCancelled: " + databaseError)
                opennextActivity()
            }
        })
    }

    fun opennextActivity() {
        // Both interstitial loaders run before the configuration is checked, whatever its content.
        AdmobAdManager.getInstance().interstitialAdsInitialize(this)
        AudienceNetworkAdManager.getInstance().loadInterstitialAds(this)
        val allAdsData = CommanApplication.getInstance().allAdsData
        if (allAdsData != null) {
            // Both statuses must equal "1". The unit id is assigned first, then the manager is
            // initialized and asked to fetch, and finally doNotDisplayAd is set to true.
            if (allAdsData.getCommanadstatus().equals("1")) {
                if (allAdsData.getAdmobadstatus().equals("1")) {
                    AppOpenManager.AD_UNIT_ID = allAdsData.getAdmobopenappadbetaid()
                    CommanApplication.getInstance().initializeOpenAppAd()
                    CommanApplication.appOpenManager.fetchAd()
                    AppOpenManager.doNotDisplayAd = true
                }
            }
        }
        nextactivity()
    }

    fun nextactivity() {
        // On the first launch "isTutorial" is false, so OneStepActivity opens and the flag is set
        // to true; later launches open StartActivity instead. Each branch waits 2500 ms and
        // repeats the connectivity check. If the check fails, the dialog appears and its retry
        // runs the whole fetch again.
        if (CommanApplication.getInstance().preferences.getBoolean("isTutorial", false)) {
            Handler().postDelayed({
                if (checkInternetConnection() && CommanApplication.getInstance()
                        .checkinternetspeed(1000)
                ) {
                    startActivity(Intent(this@SplashScreenActivity, StartActivity::class.java))
                    finish()
                } else {
                    NoInternetDialog()
                }
            }, 2500L)
        } else {
            Handler().postDelayed({
                if (checkInternetConnection() && CommanApplication.getInstance()
                        .checkinternetspeed(1000)
                ) {
                    startActivity(Intent(this@SplashScreenActivity, OneStepActivity::class.java))
                    CommanApplication.getInstance().preferences.edit().putBoolean("isTutorial", true)
                        .apply()
                    finish()
                } else {
                    NoInternetDialog()
                }
            }, 2500L)
        }
    }

    companion object {
        var layout: RelativeLayout? = null
    }
}
