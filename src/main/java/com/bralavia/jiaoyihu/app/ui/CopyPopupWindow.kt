/*
 * Shows a small popup with one copy button beside an anchor view; pressing it copies the given
 * message through Common.copyTextToBoard and closes the popup. The popup takes its size from its
 * measured content in show and is placed on screen relative to the anchor.
 */
package com.bralavia.jiaoyihu.app.ui

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.PopupWindow

import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.utils.Common
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.dp2px

class CopyPopupWindow(message: String) : PopupWindow() {

    init {
        setContentView(R.layout.dialog_copy.createView())
        contentView.findViewById<Button>(R.id.btCopy).setOnClickListener {
            Common.copyTextToBoard(message, true)
            dismiss()
        }
        isFocusable = true
    }

    fun show(view: View) {
        // Zero specs mean unspecified mode, so this yields the content's natural size, which is
        // then copied to the popup's width and height.
        contentView.measure(0, 0)
        width = contentView.measuredWidth
        height = contentView.measuredHeight
        val locations = IntArray(2)
        view.getLocationOnScreen(locations)
        val xPos = locations[0]
        val yPos = locations[1]
        // Show above the anchor when there is room, otherwise below it
        if (yPos > 300) {
            contentView.findViewById<Button>(R.id.btCopy).setBackgroundResource(R.drawable.ic_copy_bg_bottom)
            // Both branches start 50 dp left of the anchor's horizontal centre; here the popup's
            // top sits 45 dp above the anchor.
            showAtLocation(view, Gravity.NO_GRAVITY, xPos + view.width / 2 - 50.dp2px(), yPos - 45.dp2px())
        } else {
            contentView.findViewById<Button>(R.id.btCopy).setBackgroundResource(R.drawable.ic_copy_bg_top)
            // Here the popup starts 5 dp above the anchor's bottom edge.
            showAtLocation(view, Gravity.NO_GRAVITY, xPos + view.width / 2 - 50.dp2px(), yPos + view.height - 5.dp2px())
        }
    }
}
