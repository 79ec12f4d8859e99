/*
 * Runs the third screen of a step flow. It loads a native banner ad into R.id.admobNative_banner
 * and moves forward to StartActivity only after AdsManager's interstitial callback runs. Back
 * returns to SecondStepActivity. Two promotional views are passed to
 * CommanApplication.QvisibleorNot, and tapping either one calls OpenQurekaurlTab.
 */
package com.soldenia.keyboardforiphone13.keyboardUI

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout

import androidx.appcompat.app.AppCompatActivity

import com.soldenia.keyboardforiphone13.ComboAdsUtils.AdsManager
import com.soldenia.keyboardforiphone13.ComboAdsUtils.CommanApplication
import com.soldenia.keyboardforiphone13.R

class ThirdStepActivity : AppCompatActivity() {

    var btn_nextstep: ImageView? = null

    /**
     * super is not called, so this activity is not finished. Each back press starts another
     * SecondStepActivity on top of it.
     */
    override fun onBackPressed() {
        startActivity(Intent(applicationContext, SecondStepActivity::class.java))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.thirdstep_activity)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // The layout must contain R.id.admobNative_banner, or the next line throws.
        val firstbanner = findViewById<FrameLayout>(R.id.admobNative_banner)
        AdsManager.getInstance().show_banner_nativead(this@ThirdStepActivity, firstbanner)

        btn_nextstep = findViewById(R.id.btn_nextstep)
        // StartActivity is launched only from inside the interstitial callback, so nothing moves
        // forward until AdsManager invokes it. This screen stays in the back stack afterward.
        btn_nextstep!!.setOnClickListener {
            AdsManager.getInstance()
                .showInterstitialAds(this@ThirdStepActivity) {
                    startActivity(
                        Intent(
                            applicationContext,
                            StartActivity::class.java
                        )
                    )
                }
        }
        // The card banner and the header below get the same treatment: both are passed to
        // QvisibleorNot, and both open OpenQurekaurlTab when tapped.
        val qurekabanner = findViewById<CardView>(R.id.banner_predchap)
        CommanApplication.QvisibleorNot(qurekabanner)
        qurekabanner.setOnClickListener {
            CommanApplication.getInstance().OpenQurekaurlTab(applicationContext)
        }
        val headerlay = findViewById<CoordinatorLayout>(R.id.headerqureka)
        CommanApplication.QvisibleorNot(headerlay)
        headerlay.setOnClickListener {
            CommanApplication.getInstance().OpenQurekaurlTab(applicationContext)
        }
    }
}
