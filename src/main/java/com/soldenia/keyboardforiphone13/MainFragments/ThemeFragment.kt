/*
 * A page with no code of its own; it only inflates fragment_theme.
 */
package com.soldenia.keyboardforiphone13.MainFragments

import androidx.fragment.app.Fragment

import com.soldenia.keyboardforiphone13.R

class ThemeFragment : Fragment(R.layout.fragment_theme)
