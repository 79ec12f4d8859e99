/*
 * Three image views are tied to three drawables through a map from view id to drawable id, so
 * another wallpaper needs just one more pair. Each tap gives its drawable to WallpaperManager and
 * confirms with a toast. Back reads OneStepActivity's flag to choose the next screen.
 */
package com.soldenia.keyboardforiphone13.keyboardUI

import android.app.WallpaperManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.soldenia.keyboardforiphone13.R

/**
 * A few wallpapers; tapping one makes it the device wallpaper.
 */
class WallpaperActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wallpaper_activity)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val wallpapers = mapOf(
            R.id.wallpaper1 to R.drawable.wallpaper1,
            R.id.wallpaper2 to R.drawable.wallpaper2,
            R.id.wallpaper3 to R.drawable.wallpaper3
        )
        for ((view, wallpaper) in wallpapers) {
            findViewById<ImageView>(view).setOnClickListener(View.OnClickListener {
                // setResource decodes and applies the drawable synchronously, on the main thread.
                WallpaperManager.getInstance(this).setResource(wallpaper)
                Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show()
            })
        }
    }

    /**
     * Back returns to OneStepActivity when that screen opened this one, and otherwise to
     * HomeActivity.
     */
    override fun onBackPressed() {
        // super is not called, so this screen is not finished; the chosen screen opens on top of
        // it.
        if (OneStepActivity.isCheckWallpaper) {
            startActivity(Intent(applicationContext, OneStepActivity::class.java))
        } else {
            startActivity(Intent(applicationContext, HomeActivity::class.java))
        }
    }
}
