/*
 * A page with no code of its own; it only inflates fragment_language.
 */
package com.soldenia.keyboardforiphone13.MainFragments

import androidx.fragment.app.Fragment

import com.soldenia.keyboardforiphone13.R

class LanguageFragment : Fragment(R.layout.fragment_language)
