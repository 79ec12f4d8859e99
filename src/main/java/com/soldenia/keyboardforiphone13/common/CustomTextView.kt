package com.soldenia.keyboardforiphone13.common

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * The app's text view for dialog buttons and labels.
 */
class CustomTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
