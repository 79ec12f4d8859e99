/*
 * Runs a four-tab screen. Each header button swaps a fragment into R.id.fragment_container through
 * loadFragment and marks its tab by making one of four select_* indicators VISIBLE and hiding the
 * other three. Every tab switch runs inside the callback passed to AdsManager.showInterstitialAds,
 * so the fragment and the indicators change only when that callback is invoked. At startup the
 * themes tab is shown, and SimpleIME.menuSetting decides whether a switch to settings is
 * requested. A rate dialog sends the user to the store listing for this package, and pressing back
 * starts HomeActivity.
 */
package com.soldenia.keyboardforiphone13.keyboardUI

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import com.soldenia.keyboardforiphone13.ComboAdsUtils.AdsManager
import com.soldenia.keyboardforiphone13.ComboAdsUtils.CommanApplication
import com.soldenia.keyboardforiphone13.CustomKeyBoardView.SimpleIME
import com.soldenia.keyboardforiphone13.MainFragments.FancyTextFragment
import com.soldenia.keyboardforiphone13.MainFragments.LanguageFragment
import com.soldenia.keyboardforiphone13.MainFragments.SettingFragment
import com.soldenia.keyboardforiphone13.MainFragments.ThemeFragment
import com.soldenia.keyboardforiphone13.R
import com.soldenia.keyboardforiphone13.common.CustomTextView

class MainActivityWithFragment : AppCompatActivity() {

    /**
     * Header buttons are nullable because they are assigned only in onCreate, after setContentView
     * has inflated the layout.
     */
    var btn_themeload: LinearLayout? = null
    var img_headershareapp: ImageView? = null
    var btn_language: LinearLayout? = null
    var btn_fancytext: LinearLayout? = null
    var btn_rateus: LinearLayout? = null
    var btn_setting: LinearLayout? = null

    /**
     * These indicators are the tab-selection state: after each switch exactly one is VISIBLE, and
     * that one marks the active tab.
     */
    var select_language: ImageView? = null
    var select_fancy: ImageView? = null
    var select_theme: ImageView? = null
    var select_setting: ImageView? = null

    /**
     * Returns false and changes nothing for a null fragment. Otherwise it replaces whatever
     * fragment is in the container and returns true. commit() only schedules the transaction, so
     * the new fragment is attached after this method returns, not during it.
     */
    private fun loadFragment(fragment: Fragment?): Boolean {
        // load fragment
        if (fragment != null) {
            val manager: FragmentManager = supportFragmentManager
            val transaction = manager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment)
            transaction.commit()
            return true
        }
        return false
    }

    /**
     * Builds and shows the rate dialog. Because setCancelable(false) is used, back press and
     * outside touches do not close it; only its three buttons dismiss it.
     */
    fun RateUsDialog() {
        val dialog1 = Dialog(this@MainActivityWithFragment)
        // A transparent window background lets the shape of the inflated layout show instead of
        // the default dialog frame.
        dialog1.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog1.setContentView(R.layout.dialog_rateus)
        dialog1.setCancelable(false)
        val btnnoo: CustomTextView = dialog1.findViewById(R.id.txt_no)
        btnnoo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog1.dismiss()
            }
        })
        // Yes and the whole-layout button below run identical handlers: each dismisses the dialog,
        // then opens the store listing for packageName.
        val btnyess: CustomTextView = dialog1.findViewById(R.id.txt_yes)
        btnyess.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog1.dismiss()
                val appPackageName: String = packageName
                // The store app's market: URI is tried first. If no app can handle it, the
                // ActivityNotFoundException triggers a retry with the store's web page for the
                // same package id.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            }
        })
        // Tapping anywhere on the rate layout behaves the same as Yes.
        val btnratedialog: RelativeLayout = dialog1.findViewById(R.id.btn_rateusdialog)
        btnratedialog.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog1.dismiss()
                val appPackageName: String = packageName
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            }
        })
        dialog1.show()
    }

    /**
     * super is not called, so back does not finish this activity. A new HomeActivity is started in
     * a new task, and this activity stays alive beneath it.
     */
    override fun onBackPressed() {
        startActivity(
            Intent(
                this@MainActivityWithFragment,
                HomeActivity::class.java
            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Only lint's WrongConstant check is suppressed, and only for this method.
     */
    @SuppressLint("WrongConstant")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_with_fragment)
        // Full-screen is set after the content view, which hides the status bar for this window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // A layout without btn_themeload leaves it null and its click listener is skipped. The
        // other views are dereferenced with !! below, which throws if one is missing.
        btn_themeload = findViewById(R.id.btn_themeload)
        img_headershareapp = findViewById(R.id.img_headershareapp)
        btn_language = findViewById(R.id.btn_language)
        btn_fancytext = findViewById(R.id.btn_fancytext)
        btn_rateus = findViewById(R.id.btn_rateus)
        btn_setting = findViewById(R.id.btn_setting)
        select_language = findViewById(R.id.select_language)
        select_fancy = findViewById(R.id.select_fancy)
        select_theme = findViewById(R.id.select_theme)
        select_setting = findViewById(R.id.select_setting)
        // The themes tab is the default, and the indicator states below match it before any ad
        // callback runs.
        loadFragment(ThemeFragment())
        select_theme!!.setVisibility(View.VISIBLE)
        select_language!!.setVisibility(View.GONE)
        select_fancy!!.setVisibility(View.GONE)
        select_setting!!.setVisibility(View.GONE)
        // The header layout is handed to CommanApplication.QvisibleorNot, and tapping it calls
        // OpenQurekaurlTab with the application context.
        val headerlay: CoordinatorLayout = findViewById(R.id.headerqureka)
        CommanApplication.QvisibleorNot(headerlay)
        headerlay.setOnClickListener {
            CommanApplication.getInstance().OpenQurekaurlTab(applicationContext)
        }
        // When SimpleIME.menuSetting is true, the settings tab is requested, but the theme
        // fragment loaded above stays on screen until the interstitial callback runs.
        if (SimpleIME.menuSetting) {
            AdsManager.getInstance().showInterstitialAds(
                this@MainActivityWithFragment
            ) {
                loadFragment(SettingFragment())
                select_theme!!.setVisibility(View.GONE)
                select_language!!.setVisibility(View.GONE)
                select_fancy!!.setVisibility(View.GONE)
                select_setting!!.setVisibility(View.VISIBLE)
            }

        } else {
            loadFragment(ThemeFragment())
        }
        // Each tab button defers both the fragment swap and the indicator update to the ad
        // callback, so the visible tab changes only when that callback fires. A new fragment
        // instance is built on every tap, even when the same tab is already shown.
        btn_themeload?.setOnClickListener { view: View ->
            AdsManager.getInstance().showInterstitialAds(
                this@MainActivityWithFragment
            ) {
                loadFragment(ThemeFragment())
                select_theme!!.setVisibility(View.VISIBLE)
                select_language!!.setVisibility(View.GONE)
                select_fancy!!.setVisibility(View.GONE)
                select_setting!!.setVisibility(View.GONE)
            }
        }
        btn_language!!.setOnClickListener { view: View ->
            AdsManager.getInstance().showInterstitialAds(
                this@MainActivityWithFragment
            ) {
                loadFragment(LanguageFragment())
                select_theme!!.setVisibility(View.GONE)
                select_language!!.setVisibility(View.VISIBLE)
                select_fancy!!.setVisibility(View.GONE)
                select_setting!!.setVisibility(View.GONE)
            }
        }
        btn_fancytext!!.setOnClickListener { view: View ->
            AdsManager.getInstance().showInterstitialAds(
                this@MainActivityWithFragment
            ) {
                loadFragment(FancyTextFragment())
                select_theme!!.setVisibility(View.GONE)
                select_language!!.setVisibility(View.GONE)
                select_fancy!!.setVisibility(View.VISIBLE)
                select_setting!!.setVisibility(View.GONE)
            }
        }
        // Only the rate button opens its target directly, without going through an interstitial ad
        // first.
        btn_rateus!!.setOnClickListener { view: View? -> RateUsDialog() }
        btn_setting!!.setOnClickListener { view: View ->
            AdsManager.getInstance().showInterstitialAds(
                this@MainActivityWithFragment
            ) {
                loadFragment(SettingFragment())
                select_theme!!.setVisibility(View.GONE)
                select_language!!.setVisibility(View.GONE)
                select_fancy!!.setVisibility(View.GONE)
                select_setting!!.setVisibility(View.VISIBLE)
            }
        }
        img_headershareapp!!.setOnClickListener { view: View ->
            AdsManager.getInstance().showInterstitialAds(
                this@MainActivityWithFragment
            ) {
            }
        }
    }
}
