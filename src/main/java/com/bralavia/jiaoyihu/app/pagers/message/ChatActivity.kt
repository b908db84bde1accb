/*
 * Hosts a chat screen. start packs a title and a session group into the launch intent under the
 * keys "title" and "group". onCreate reads them back and places a ChatFragment built from them
 * into the llContainer view.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseActivity

class ChatActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = intent.getStringExtra("title")
        val sessionGroup = intent.getStringExtra("group")

        supportFragmentManager.beginTransaction()
            .replace(
                R.id.llContainer,
                ChatFragment.newInstance(title, sessionGroup)
            )
            .commit()
    }

    companion object {

        fun start(context: Context?, title: String, sessionGroup: String) {
            // A null context makes start return without doing anything, since no activity can be
            // launched without one.
            context ?: return

            Intent(context, ChatActivity::class.java).let {
                it.putExtra("title", title)
                it.putExtra("group", sessionGroup)
                context.startActivity(it)
            }
        }

    }
}
