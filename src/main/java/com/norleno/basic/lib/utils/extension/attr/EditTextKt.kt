package com.norleno.basic.lib.utils.extension.attr

import android.widget.EditText

/**
 * 获取EditText的文字。
 */
val EditText.textString
    get() = text.toString()
