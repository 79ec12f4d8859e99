/*
 * Shows ads and two buttons. Each button runs its navigation inside the callback passed to
 * AdsManager.showInterstitialAds, not directly on click. The ringtone button sets isCheckRingtone
 * before opening RingtoneActivity, whose back handler reads the flag to return here instead of to
 * HomeActivity. The next-step button opens ThirdStepActivity, and back opens OneStepActivity.
 */
package com.soldenia.keyboardforiphone13.keyboardUI

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.soldenia.keyboardforiphone13.ComboAdsUtils.AdsManager
import com.soldenia.keyboardforiphone13.ComboAdsUtils.CommanApplication
import com.soldenia.keyboardforiphone13.R

class SecondStepActivity : AppCompatActivity() {
    var btn_nextstep: ImageView? = null
    var btn_ringtone: ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.secondstep_activity)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AdsManager.getInstance().show_banner_nativead(this@SecondStepActivity,
            findViewById(R.id.admobNative_banner))
        btn_ringtone = findViewById(R.id.btn_ringtone)
        btn_nextstep = findViewById(R.id.btn_nextstep)
        btn_ringtone!!.setOnClickListener(View.OnClickListener {
            AdsManager.getInstance()
                .showInterstitialAds(this@SecondStepActivity) {
                    // Set before startActivity so that RingtoneActivity reads true when its back
                    // button is pressed.
                    isCheckRingtone = true
                    val intent = Intent(applicationContext, RingtoneActivity::class.java)
                    startActivity(intent)
                }
        })
        btn_nextstep!!.setOnClickListener(View.OnClickListener {
            AdsManager.getInstance()
                .showInterstitialAds(this@SecondStepActivity) {
                    val i = Intent(applicationContext, ThirdStepActivity::class.java)
                    startActivity(i)
                }
        })
        // The banner card and the header both get the same CommanApplication visibility call and a
        // click handler that calls OpenQurekaurlTab with the application context.
        val qurekabanner = findViewById<CardView>(R.id.banner_predchap)
        CommanApplication.QvisibleorNot(qurekabanner)
        qurekabanner.setOnClickListener(View.OnClickListener { CommanApplication.getInstance().OpenQurekaurlTab(applicationContext) })
        val headerlay =
            findViewById<CoordinatorLayout>(R.id.headerqureka)
        CommanApplication.QvisibleorNot(headerlay)
        headerlay.setOnClickListener(
            View.OnClickListener {
                CommanApplication.getInstance()
                    .OpenQurekaurlTab(applicationContext)
            })
    }

    override fun onBackPressed() {
        val intent = Intent(applicationContext, OneStepActivity::class.java)
        startActivity(intent)
    }

    companion object {
        /**
         * A flag shared across the process with RingtoneActivity through the companion object; it
         * starts false in each new process.
         */
        var isCheckRingtone = false
    }
}
