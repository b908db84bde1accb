package com.bralavia.jiaoyihu.app.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * An item of TitleView's menu; its tag (0..3) is the HomeActivity tab that AppManager.returnHome opens.
 */
class MenuView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
