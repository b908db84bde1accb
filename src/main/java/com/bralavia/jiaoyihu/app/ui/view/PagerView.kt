/*
 * Shows one content view, an empty view or an error view according to a four-state load status,
 * and keeps an external SwipeRefreshLayout's spinner in step with it. The constructor inflates the
 * empty and error views. Any other child added becomes the content view, and a breadth-first
 * search finds the RecyclerView or WebView inside it. The content view must exist and attach must
 * run before any status change, because updateStatus touches both lateinit fields. Each refresh
 * sets LOADING and calls the registered callback, which should then report success, empty or
 * failure.
 */
package com.bralavia.jiaoyihu.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.utils.extension.gone
import com.bralavia.jiaoyihu.app.utils.extension.refreshing
import com.bralavia.jiaoyihu.app.utils.extension.stopRefresh
import com.bralavia.jiaoyihu.app.utils.extension.visible
import kotlinx.android.synthetic.main.view_pager.view.*
import java.util.LinkedList

@Suppress("unused")
class PagerView : FrameLayout, OnRefreshListener {

    enum class Status {
        LOADING, EMPTY, SUCCESS, FAIL
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var layoutSuccess: View
    private var currentStatus = Status.LOADING
    /**
     * Gates the pull gesture by its scroll position; null when the content holds no RecyclerView
     * or WebView.
     */
    private var scrollableView: View? = null
    private var onRefreshListener: (() -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        //初始化view
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerView)
        // Index 0 of the PagerView styleable picks the layout to inflate, defaulting to
        // view_pager; inflating into this routes its views through addView below.
        inflate(context, typedArray.getResourceId(0, R.layout.view_pager), this)
        findViewById<LinearLayout>(R.id.layoutEmpty).gone()
        findViewById<LinearLayout>(R.id.layoutError).gone()

        // If a custom layout has no btRefresh, this is null and the error view gets no retry
        // action.
        val btRefresh = findViewById<LinearLayout>(R.id.layoutError).findViewById<Button>(R.id.btRefresh)

        btRefresh?.setOnClickListener {
            onRefresh()
        }

        typedArray.recycle()
    }


    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)

        // Each qualifying child replaces the earlier content view, so the last one added wins, and
        // the scroll target is searched again.
        if(child!=null && child.id!=R.id.layoutEmpty && child.id!=R.id.layoutError){
            layoutSuccess=child
            scrollableView= findScrollableView()
        }

    }

    fun attach(view: SwipeRefreshLayout) {
        view.setOnRefreshListener(this)
        // The swipe may start only once the found view is scrolled to its top; with no such view
        // it can always start.
        view.setOnChildScrollUpCallback { _, _ -> scrollableView?.canScrollVertically(-1) ?: false }
        refreshLayout = view
        // Shows the spinner and hides the content immediately, so layoutSuccess must already be
        // set.
        currentStatus = Status.LOADING
        updateStatus()
    }


    fun refresh() = this.onRefresh()

    fun onLoadSucceed() {
        currentStatus=Status.SUCCESS
        updateStatus()
    }

    fun onLoadEmpty(){
        currentStatus=Status.EMPTY
        updateStatus()
    }

    fun onLoadFailed() {
        currentStatus=Status.FAIL
        updateStatus()
    }

    fun setOnRefreshListener(listener: ()->Unit) {
        onRefreshListener=listener
    }


    /**
     * Searches level by level, so a RecyclerView directly inside the content view is returned
     * before a WebView nested two levels deeper.
     */
    private fun findScrollableView(): View? {
        val queue = LinkedList<View>()
        queue.offer(layoutSuccess)
        while (queue.isNotEmpty()){
            val view=queue.poll()
            if(view is RecyclerView || view is WebView){
                return view
            }else if(view is ViewGroup){
                for (i in 0 until view.childCount){
                    queue.offer(view.getChildAt(i))
                }
            }
        }
        return null
    }

    /**
     * Used by the swipe, the retry button and refresh(). The status is shown before the listener
     * runs, so a listener that reports a result synchronously replaces LOADING at once.
     */
    override fun onRefresh(){
        currentStatus=Status.LOADING
        updateStatus()
        onRefreshListener?.invoke()
    }

    /**
     * Each non-loading state shows exactly one of the content, empty and error views; LOADING
     * hides all three and leaves only the spinner.
     */
    private fun updateStatus(){
        when(currentStatus){
            Status.LOADING->{
                layoutEmpty.gone()
                layoutError.gone()
                refreshLayout.refreshing()
                layoutSuccess.gone()
            }
            Status.SUCCESS->{
                layoutEmpty.gone()
                layoutError.gone()
                refreshLayout.stopRefresh()
                layoutSuccess.visible()
            }
            Status.EMPTY->{
                layoutEmpty.visible()
                layoutError.gone()
                layoutSuccess.gone()
                refreshLayout.stopRefresh()
            }
            Status.FAIL->{
                layoutError.visible()
                layoutEmpty.gone()
                layoutSuccess.gone()
                refreshLayout.stopRefresh()
            }
        }
    }
}
