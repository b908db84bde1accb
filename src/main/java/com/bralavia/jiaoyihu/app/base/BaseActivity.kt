/*
 * Base screen that sets the layout from getLayoutId and then calls the init hooks in a fixed
 * order: view model, data, view, events. Subclasses can therefore use the view model when data
 * starts loading. It also forwards every activity result to the UMeng share API on the UI thread.
 */
package com.bralavia.jiaoyihu.app.base

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.umeng.socialize.UMShareAPI

@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViewModel()
        initData()
        initView()
        initEvent()
    }

    open fun initData() {

    }

    open fun initView() {

    }

    open fun initEvent() {

    }

    open fun initViewModel() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        runOnUiThread {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        }
    }

    open fun onForeground() {

    }

    open fun onBackground() {

    }
}
