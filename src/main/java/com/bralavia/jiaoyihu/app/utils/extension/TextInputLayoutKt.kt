/*
 * Reads the layout's inner edit field text as a String.
 */
package com.bralavia.jiaoyihu.app.utils.extension

import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.text(): String = editText?.text.toString()
