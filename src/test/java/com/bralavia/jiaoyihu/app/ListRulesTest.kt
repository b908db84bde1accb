/*
 * Checks the shared list machinery: BaseListViewModel's page counter and LiveData, the footer row
 * that WrapAdapter adds, PagerView's switching between content, empty and error, the ListResult
 * wrapper, and the guide entry that Repo puts at the head of the message list. The model and the
 * adapter are driven by calling their success and failure hooks directly, and views are measured
 * and laid out by hand so the states can be read off real views.
 */
package com.bralavia.jiaoyihu.app

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bralavia.jiaoyihu.app.backend.AppRunner
import com.bralavia.jiaoyihu.app.base.BaseListViewModel
import com.bralavia.jiaoyihu.app.bean.ListBean
import com.bralavia.jiaoyihu.app.bean.MessageListBean
import com.bralavia.jiaoyihu.app.repo.Repo
import com.bralavia.jiaoyihu.app.ui.recycler.WrapAdapter
import com.bralavia.jiaoyihu.app.ui.view.PagerView
import com.bralavia.jiaoyihu.app.utils.SP
import com.bralavia.jiaoyihu.app.utils.application
import com.bralavia.jiaoyihu.app.utils.result.ListResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

/** The rules under every list: paging bookkeeping, the footer, the page states, results, the guide entry. */
@RunWith(AppRunner::class)
class ListRulesTest : AppTest() {

    private class Page(override val list: ArrayList<Int>, override val hasMore: Boolean = false) : ListBean<Int>

    /**
     * Exposes the protected success and failure hooks; requestList and loadMore do nothing,
     * because the test feeds results itself.
     */
    private class Model : BaseListViewModel<Int>() {
        val page get() = currentPage
        fun loaded(vararg items: Int) = onRequestListSuccess(Page(ArrayList(items.toList())))
        fun more(vararg items: Int) = onLoadMoreSuccess(Page(ArrayList(items.toList())))
        fun failed(isMore: Boolean) = if (isMore) onLoadMoreFailed(RuntimeException()) else onRequestListFailed(RuntimeException())
        override fun requestList() {}
        override fun loadMore() {}
    }

    @Test
    fun refreshAndLoadMoreBookkeeping() {
        val model = Model()
        // Loading more before any refresh is ignored, and no result is posted.
        model.more(1)
        assertNull(model.listLiveData.value)
        // Twenty items with the bean's hasMore left false still set hasMoreLiveData to true, so
        // here the model reports more from the item count.
        model.loaded(*IntArray(20) { it })
        // The bean is kept to show that a later refresh reuses this same object.
        val bean = model.listLiveData.value!!.getOrNull()!!
        assertTrue(model.hasMoreLiveData.value!!)
        // A non-empty load-more moves the page from 0 to 1 and marks the result as more; an empty
        // one leaves the page at 1 and turns hasMore off.
        model.more(*IntArray(20) { 100 + it })
        assertEquals(1, model.page)
        assertTrue(model.listLiveData.value!!.isMore)
        model.more()
        assertEquals(1, model.page)
        assertFalse(model.hasMoreLiveData.value!!)
        // A refresh fills the same bean with the new items and resets the page to 0; with only two
        // items it reports no more.
        model.loaded(7, 8)
        assertSame(bean, model.listLiveData.value!!.getOrNull())
        assertEquals(listOf(7, 8), bean.list)
        assertEquals(0, model.page)
        assertFalse(model.hasMoreLiveData.value!!)
        // A failed load-more yields a failure result that is still flagged as more.
        model.failed(true)
        assertTrue(model.listLiveData.value!!.isMore && !model.listLiveData.value!!.isSuccess)
    }

    @Test
    fun footerStates() {
        var asked = 0
        // Wraps a two-row adapter; WrapAdapter adds one footer row, at position 2.
        val adapter = WrapAdapter(object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 2
        })
        adapter.setOnLoadMoreAndRetryListener { asked++ }
        val list = RecyclerView(application).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        // The list is measured and laid out at 300 by 900 so the footer gets bound and its view
        // can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 300, 900)
        fun footer() = list.findViewHolderForAdapterPosition(2)!!.itemView
        fun shown() = listOf(R.id.layoutLoading, R.id.layoutError, R.id.layoutEmpty).filter { footer().findViewById<View>(it).visibility == View.VISIBLE }
        // A footer state change only shows after a new measure and layout pass.
        fun relayout() { list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY)); list.layout(0, 0, 300, 900) }
        assertEquals(3, adapter.itemCount)
        // The footer starts on loading. A failure switches it to error, and tapping error calls
        // the retry listener once and goes back to loading.
        assertEquals(listOf(R.id.layoutLoading), shown())
        adapter.loadMoreFailed(); relayout()
        assertEquals(listOf(R.id.layoutError), shown())
        footer().findViewById<View>(R.id.layoutError).performClick(); relayout()
        assertEquals(1, asked)
        assertEquals(listOf(R.id.layoutLoading), shown())
        // With hasMore off the footer shows the end layout, and neither loadMore nor
        // loadMoreFailed changes it or calls the listener.
        adapter.hasMore(false); relayout()
        assertEquals(listOf(R.id.layoutEmpty), shown())
        adapter.loadMore()
        adapter.loadMoreFailed(); relayout()
        assertEquals(1, asked)
        assertEquals(listOf(R.id.layoutEmpty), shown())
    }

    @Test
    fun pagerViewStates() {
        // attach starts the refresh spinner and hides content, empty and error until a load
        // reports; visible lists the shown state ids, using 0 for the content.
        val pager = PagerView(application)
        val content = FrameLayout(application)
        pager.addView(content)
        val refresh = SwipeRefreshLayout(application)
        var refreshed = 0
        pager.setOnRefreshListener { refreshed++ }
        pager.attach(refresh)
        fun visible() = listOf(R.id.layoutEmpty, R.id.layoutError).filter { pager.findViewById<View>(it).visibility == View.VISIBLE } +
            listOfNotNull(content.takeIf { it.visibility == View.VISIBLE }?.let { 0 })
        assertTrue(refresh.isRefreshing)
        assertEquals(emptyList<Int>(), visible())
        // Success shows only the content and stops the spinner; empty and failure each show only
        // their own layout.
        pager.onLoadSucceed()
        assertEquals(listOf(0), visible())
        assertFalse(refresh.isRefreshing)
        pager.onLoadEmpty()
        assertEquals(listOf(R.id.layoutEmpty), visible())
        pager.onLoadFailed()
        assertEquals(listOf(R.id.layoutError), visible())
        // The error layout's button calls the refresh listener once and turns the spinner back on.
        pager.findViewById<LinearLayout>(R.id.layoutError).findViewById<Button>(R.id.btRefresh).performClick()
        assertEquals(1, refreshed)
        assertTrue(refresh.isRefreshing)
    }

    @Test
    fun listResults() {
        val error = IllegalStateException("x")
        // The second argument sets isMore. value holds a Failure that compares equal by its
        // exception, and getOrThrow throws that exception.
        val failure = ListResult.failure<String>(error, true)
        assertFalse(failure.isSuccess)
        assertTrue(failure.isMore)
        assertNull(failure.getOrNull())
        assertSame(error, failure.exceptionOrNull())
        assertEquals(ListResult.Failure(error), failure.value)
        assertEquals("Failure($error)", failure.toString())
        assertTrue(runCatching { failure.getOrThrow() }.isFailure)
        val success = ListResult.success("v")
        assertEquals("v", success.getOrThrow())
        assertNull(success.exceptionOrNull())
        assertEquals("Success(v)", success.toString())
    }

    @Test
    fun guideEntryFlags() {
        // Runs the guide handler on an empty list and returns the entry it adds, or null.
        fun guide() = MessageListBean(ArrayList()).also { Repo.handleGuideMessage(it) }.list.firstOrNull()
        val first = guide()!!
        // The guide entry has type 5 and one unread.
        assertEquals(5, first.messageType)
        assertEquals(1, first.unReadNums)
        // After pending main-looper work runs, a second call gives the same ctime, so the time is
        // kept between calls.
        ShadowLooper.idleMainLooper()
        assertEquals(first.ctime, guide()!!.ctime)
        // The read flag drops the unread count to 0, and the deleted flag leaves the guide out
        // entirely.
        SP.save("message_guide_read", true)
        assertEquals(0, guide()!!.unReadNums)
        SP.save("message_guide_deleted", true)
        assertNull(guide())
    }
}
