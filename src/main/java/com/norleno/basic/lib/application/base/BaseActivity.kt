/*
 * Base for activities: onCreate sets the layout first and then calls the hook, so subclasses can
 * look up views there without overriding onCreate.
 */
package com.norleno.basic.lib.application.base

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the layout of getLayoutId, then runs initAfterSetContentView.
 */
@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initAfterSetContentView()
    }

    open fun initAfterSetContentView() {
    }
}
