/*
 * Stand-in for the ad networks (AdMob, Audience Network and the open-app ad), which are not
 * rebuilt here: no ad ever loads, so an interstitial's action runs at once and a banner's frame
 * is hidden.
 */
package com.soldenia.keyboardforiphone13.ComboAdsUtils

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.FrameLayout

class AdsManager {
    fun showInterstitialAds(activity: Activity, afterAd: () -> Unit) = afterAd()

    fun show_banner_nativead(activity: Activity, frame: FrameLayout) {
        frame.visibility = View.GONE
    }

    companion object {
        private val instance = AdsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

class AdmobAdManager {
    fun interstitialAdsInitialize(activity: Activity) {}

    companion object {
        private val instance = AdmobAdManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

class AudienceNetworkAdManager {
    fun loadInterstitialAds(activity: Activity) {}

    companion object {
        private val instance = AudienceNetworkAdManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

class AppOpenManager(application: Application) {
    fun fetchAd() {}

    companion object {
        @JvmField
        var AD_UNIT_ID: String? = null
        @JvmField
        var doNotDisplayAd = false
    }
}
