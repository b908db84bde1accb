/*
 * Base fragment whose view is the inflated getLayoutId layout. It passes false because the
 * fragment manager attaches the view to the container, not inflate.
 */
package com.norleno.basic.lib.application.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates the layout of getLayoutId into the container.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)
}
