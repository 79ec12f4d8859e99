/*
 * A full-screen menu of three image buttons. Each tap goes through AdsManager's interstitial
 * first. The next screen starts only inside the callback given to showInterstitialAds, so
 * navigation waits for the ad flow to finish. The flag on SecondStepActivity or OneStepActivity is
 * reset inside that same callback, just before its screen starts.
 */
package com.soldenia.keyboardforiphone13.keyboardUI

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.soldenia.keyboardforiphone13.ComboAdsUtils.AdsManager
import com.soldenia.keyboardforiphone13.R

/**
 * Home opens the keyboard screen, the ringtones and the wallpapers. The back flags of the last two
 * are cleared, so their back buttons return here.
 */
class HomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity)
        // FLAG_FULLSCREEN hides the status bar for this window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        findViewById<ImageView>(R.id.btn_keyboard).setOnClickListener(View.OnClickListener {
            AdsManager.getInstance().showInterstitialAds(this@HomeActivity) {
                // The intent's context supplies only the package; the activity itself starts the
                // screen.
                startActivity(Intent(applicationContext, MainActivityWithFragment::class.java))
            }
        })
        findViewById<ImageView>(R.id.btn_ringtone).setOnClickListener(View.OnClickListener {
            AdsManager.getInstance().showInterstitialAds(this@HomeActivity) {
                SecondStepActivity.isCheckRingtone = false
                startActivity(Intent(applicationContext, RingtoneActivity::class.java))
            }
        })
        findViewById<ImageView>(R.id.btn_wallpaper).setOnClickListener(View.OnClickListener {
            AdsManager.getInstance().showInterstitialAds(this@HomeActivity) {
                OneStepActivity.isCheckWallpaper = false
                startActivity(Intent(applicationContext, WallpaperActivity::class.java))
            }
        })
    }
}
