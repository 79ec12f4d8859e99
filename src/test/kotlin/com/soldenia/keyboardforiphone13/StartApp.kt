/*
 * Runs the app from its launcher intent and follows each screen to the next one it starts,
 * printing and saving every screen. Each activity is built with the intent that started it. The
 * loop then waits for the ads data and 2.5 s of main-looper time so that delayed posts run. Native
 * graphics mode makes draw produce real pixels in the saved PNG. The loop ends when a screen
 * starts nothing.
 */
package com.soldenia.keyboardforiphone13

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas

import com.soldenia.keyboardforiphone13.ComboAdsUtils.CommanApplication

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app in its host, as a device would: the database on loopback serves stubs/database,
 * the device is online, the launcher opens, and each screen reached is printed and saved as a
 * PNG under target/. Not a test; it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Each file under stubs/database is served under its own file name, so a file named
        // com_soldenia_keyboardforiphone13.json answers that child's read.
        val server = serveDatabase(File("stubs/database").listFiles()!!.associate { it.name to it.readText() })
        online(2000)
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        while (intent != null) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // idleUntil gives up silently after ten seconds, so a screen is still captured if the
            // data never arrives.
            idleUntil { CommanApplication.getInstance().allAdsData != null }
            ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
            val name = activity.javaClass.simpleName
            println("Screen: $name")
            val view = activity.window.decorView
            // createBitmap throws for a zero width or height, so this relies on setup having laid
            // out the decor view.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The target directory must already exist for the stream to open.
            File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // A null intent ends the loop; taking the intent also clears it from Robolectric's
            // record.
            intent = shadowOf(activity).nextStartedActivity
        }
        server.stop(0)
    }
}
