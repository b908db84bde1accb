/*
 * Obtains viewModelClass from a ViewModelProvider scoped to this fragment in initViewModel, which
 * BaseFragment calls first in onViewCreated.
 */
package com.bralavia.jiaoyihu.app.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

abstract class BaseViewModelFragment<T : ViewModel> : BaseFragment() {

    protected lateinit var viewModel: T

    abstract val viewModelClass: Class<out T>

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(viewModelClass)
    }
}
