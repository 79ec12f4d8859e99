/*
 * Shows a search input in a full-width window anchored to the top, with the soft keyboard kept
 * visible, and publishes its presence through Utils.isSearchOpen and the static SearchAct. init
 * sets both before bindView looks up the EditText. Pause, back and destroy clear isSearchOpen, and
 * losing window focus finishes the activity.
 */
package com.soldenia.keyboardforiphone13.keyboardUI

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.soldenia.keyboardforiphone13.R
import com.soldenia.keyboardforiphone13.common.Utils

@SuppressLint("WrongConstant")
class SearchActivity : AppCompatActivity() {
    var text: EditText? = null
    override fun onDestroy() {
        Utils.isSearchOpen = false
        // The identity check keeps a newer instance's registration when an older instance is
        // destroyed after it.
        if (SearchAct === this) SearchAct = null
        super.onDestroy()
    }

    @SuppressLint("NewApi")
    override fun onPause() {
        Utils.isSearchOpen = false
        super.onPause()
    }

    override fun onBackPressed() {
        Utils.isSearchOpen = false
        SearchAct = null
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token of text, which bindView set during onCreate, then finishes and
        // moves the task holding this activity to the back.
        imm.hideSoftInputFromWindow(text!!.windowToken, 0)
        finish()
        moveTaskToBack(true)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        init()
        bindView()
    }

    private fun bindView() {
        text = findViewById(R.id.edtTextForActivitySearch)
    }

    private fun init() {
        val params = window.attributes
        params.gravity = Gravity.TOP
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        // SearchAct lets other classes reach this open instance; back and destroy clear it.
        Utils.isSearchOpen = true
        SearchAct = this
    }

    companion object {
        @JvmField
        var SearchAct: Activity? = null
    }
}
