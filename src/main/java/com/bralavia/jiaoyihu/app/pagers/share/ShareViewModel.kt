/*
 * Turns one UMeng share into a series of ShareStatus values for the screen. share hands the
 * content to UMengShare with a listener, and each callback counts the event through MtaShare with
 * the url, then posts a status to shareLiveData. A success also reports the platform name and url
 * through Repo.recordShare. Statuses are posted with value, which LiveData accepts only on the
 * main thread, so the callbacks must arrive there.
 */
package com.bralavia.jiaoyihu.app.pagers.share

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bralavia.jiaoyihu.app.base.BaseViewModel
import com.bralavia.jiaoyihu.app.repo.Repo
import com.bralavia.jiaoyihu.app.third.mta.MtaShare
import com.bralavia.jiaoyihu.app.third.umeng.UMengShare
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareViewModel : BaseViewModel() {

    /**
     * FAILED carries the platform's error in message.
     */
    enum class ShareStatus {
        START, SUCCEED, FAILED, CANCEL;

        /**
         * An enum constant is a single instance, so this message belongs to the one FAILED object
         * that every observer receives.
         */
        var message: String = ""
    }

    private val _shareLiveData = MutableLiveData<ShareStatus>()
    val shareLiveData: LiveData<ShareStatus> get() = _shareLiveData

    /**
     * Shares through UMeng; each answer becomes a status, is counted, and a success is recorded.
     */
    fun share(platform: SHARE_MEDIA, activity: Activity, picture: String?, url: String?, title: String?, content: String?) {
        // A null picture, url, title or content becomes an empty string for UMengShare, while
        // MtaShare still gets the raw, possibly null url.
        UMengShare.share(activity, picture ?: "", url ?: "", title ?: "", content ?: "", platform, object : UMShareListener {
            override fun onStart(media: SHARE_MEDIA) {
                MtaShare.countShare(media, MtaShare.SHARE_START, url)
                _shareLiveData.value = ShareStatus.START
            }

            override fun onResult(media: SHARE_MEDIA) {
                MtaShare.countShare(media, MtaShare.SHARE_SUCCESS, url)
                // The record call's result and error are both ignored, so the record never changes
                // the status posted below.
                disposable.add(Repo.recordShare(hashMapOf("platform" to media.name, "shareUrl" to url)).subscribe({}, {}))
                _shareLiveData.value = ShareStatus.SUCCEED
            }

            override fun onError(media: SHARE_MEDIA, t: Throwable?) {
                MtaShare.countShare(media, MtaShare.SHARE_ERROR, url, t?.message)
                _shareLiveData.value = ShareStatus.FAILED.apply { message = t?.message ?: "" }
            }

            override fun onCancel(media: SHARE_MEDIA) {
                MtaShare.countShare(media, MtaShare.SHARE_CANCEL, url)
                _shareLiveData.value = ShareStatus.CANCEL
            }
        })
    }
}
