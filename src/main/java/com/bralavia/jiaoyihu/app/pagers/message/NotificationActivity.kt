/*
 * Opens a screen whose only content is a NotificationFragment: actionStart launches it from any
 * Context and does nothing when the context is null, and onCreate sets the layout, then places a
 * fresh fragment into flMain.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseActivity

class NotificationActivity : BaseActivity() {
    companion object {
        fun actionStart(context: Context?) {
            context?.startActivity(Intent(context, NotificationActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weex)

        supportFragmentManager.beginTransaction()
            .replace(R.id.flMain, NotificationFragment.newInstance())
            .commit()
    }

    override fun getLayoutId(): Int = R.layout.activity_guide_message
}
