/*
 * Obtains the view model of getViewModelClass from this activity's ViewModelProvider in
 * initViewModel, which BaseActivity runs before the other init hooks.
 */
package com.bralavia.jiaoyihu.app.base

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModelProvider

@SuppressLint("Registered")
abstract class BaseViewModelActivity<T : BaseViewModel> : BaseActivity() {

    protected lateinit var viewModel: T

    abstract fun getViewModelClass(): Class<T>

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(getViewModelClass())
    }
}
