/*
 * Application state is set up in onCreate, so it is ready before any screen runs: the instance
 * behind getInstance and the default shared preferences. allAdsData starts null and stays null
 * until other code assigns it, and both URL helpers treat null as having no link. appOpenManager
 * is set only by initializeOpenAppAd, and because it is lateinit, reading it before that call
 * throws.
 */
package com.soldenia.keyboardforiphone13.ComboAdsUtils

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View

import com.soldenia.keyboardforiphone13.ComboAdsUtils.datamodel.AppAdAllData_Pojo

/**
 * The application: keeps the ad settings read at launch, the app's preferences and the open-app
 * ad for every screen.
 */
class CommanApplication : Application() {
    var allAdsData: AppAdAllData_Pojo? = null
    lateinit var preferences: SharedPreferences

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that getInstance and QvisibleorNot can reach the application from
        // static code.
        instance = this
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
    }

    /**
     * True when the active network's downstream bandwidth is at least kbps.
     */
    fun checkinternetspeed(kbps: Int): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // If there is no active network, or it has no capabilities, the link counts as too slow.
        val capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        // This compares the link's estimated downstream rate, so checkinternetspeed(500) on a 1000
        // kbps link gives true and on a 300 kbps link gives false.
        return capabilities.linkDownstreamBandwidthKbps >= kbps
    }

    fun initializeOpenAppAd() {
        appOpenManager = AppOpenManager(this)
    }

    /**
     * Opens the Qureka link of the ad settings in the browser.
     */
    fun OpenQurekaurlTab(context: Context) {
        // Does nothing while the ad settings are missing or carry no URL.
        val url = allAdsData?.getQurekaurl() ?: return
        // NEW_TASK allows the start from a non-activity context such as the application itself.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    companion object {
        private lateinit var instance: CommanApplication
        lateinit var appOpenManager: AppOpenManager

        @JvmStatic
        fun getInstance(): CommanApplication = instance

        /**
         * Shows the Qureka view only when the ad settings carry a Qureka link.
         */
        @JvmStatic
        fun QvisibleorNot(view: View) {
            // A null URL and an empty URL both hide the view. instance must already be set, so
            // this works only after onCreate.
            view.visibility =
                if (instance.allAdsData?.getQurekaurl().isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
