/*
 * A page with no code of its own; it only inflates fragment_setting.
 */
package com.soldenia.keyboardforiphone13.MainFragments

import androidx.fragment.app.Fragment

import com.soldenia.keyboardforiphone13.R

class SettingFragment : Fragment(R.layout.fragment_setting)
