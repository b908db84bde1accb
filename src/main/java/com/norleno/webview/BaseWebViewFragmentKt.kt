/*
 * Creates a fragment of type T by reflection, puts the url into the given bundle, and sets that
 * bundle as its arguments.
 */
@file:JvmName("BaseWebViewFragmentKt")

package com.norleno.webview

import android.os.Bundle

inline fun <reified T : BaseWebViewFragment> Any.newWebViewFragment(
    url: String,
    argument: Bundle = Bundle()
): T {
    return T::class.java.newInstance().also {
        argument.putString(BaseWebViewFragment.URL, url)
        it.arguments = argument
    }
}
