/*
 * Reads an EditText's text as a String, or empties it.
 */
package com.bralavia.jiaoyihu.app.utils.extension

import android.widget.EditText

fun EditText.text() = text.toString()

fun EditText.clearText() = setText("")
