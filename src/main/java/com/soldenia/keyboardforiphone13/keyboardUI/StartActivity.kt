/*
 * A full-screen screen with a single action. The start button runs AdsManager's interstitial and
 * opens HomeActivity from its callback, so HomeActivity appears only when showInterstitialAds
 * calls back.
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
 * The screen after the setup steps; its start button leads to HomeActivity.
 */
class StartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_activity)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        findViewById<ImageView>(R.id.btn_start).setOnClickListener(View.OnClickListener {
            AdsManager.getInstance().showInterstitialAds(this@StartActivity) {
                startActivity(Intent(applicationContext, HomeActivity::class.java))
            }
        })
    }
}
