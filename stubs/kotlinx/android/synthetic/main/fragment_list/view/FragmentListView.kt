// Stand-in for the Kotlin Android Extensions accessors of this layout (the compiler plugin cannot run
// under Maven): each property finds its view by id.

package kotlinx.android.synthetic.main.fragment_list.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.ui.view.PagerView
import com.bralavia.jiaoyihu.app.ui.view.TitleView

val View.pagerView: PagerView get() = findViewById(R.id.pagerView)
val View.refreshLayout: SwipeRefreshLayout get() = findViewById(R.id.refreshLayout)
val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val View.titleView: TitleView get() = findViewById(R.id.titleView)
