/*
 * Base fragment that inflates getLayoutId into its container. Once the view exists, it runs the
 * init hooks in the order view model, data, view, events, other. Each hook is empty by default.
 * onRefresh is also an empty hook for subclasses, and nothing here calls it.
 */
package com.bralavia.jiaoyihu.app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bralavia.jiaoyihu.app.utils.extension.createView

abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    /**
     * Inflates getLayoutId() into container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return getLayoutId().createView(container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViewModel()
        initData()
        initView()
        initEvent()
        initOther()
    }

    open fun initData() {

    }

    open fun initView() {

    }

    open fun initEvent() {

    }

    open fun initOther() {

    }

    open fun initViewModel() {

    }

    open fun onRefresh() {

    }
}
