/*
 * Owns a CompositeDisposable for subclass Rx subscriptions and disposes it when the view model is
 * cleared, which ends all of them.
 */
package com.bralavia.jiaoyihu.app.base

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel : ViewModel() {

    protected val disposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposable.dispose()
    }
}
