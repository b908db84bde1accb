// Stand-in for the Kotlin Android Extensions accessors of this layout (the compiler plugin cannot run
// under Maven): each property finds its view by id.
package kotlinx.android.synthetic.main.view_web_container.view

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norleno.webview.R
import com.norleno.webview.code.DWebView

val View.refreshLayout: SwipeRefreshLayout get() = findViewById(R.id.refreshLayout)
val View.fl_web_view: FrameLayout get() = findViewById(R.id.fl_web_view)
val View.viewSuccess: LinearLayout get() = findViewById(R.id.viewSuccess)
val View.webView: DWebView get() = findViewById(R.id.webView)
val View.viewError: LinearLayout get() = findViewById(R.id.viewError)
val View.viewEmpty: LinearLayout get() = findViewById(R.id.viewEmpty)
val View.btRefresh: Button get() = findViewById(R.id.btRefresh)
