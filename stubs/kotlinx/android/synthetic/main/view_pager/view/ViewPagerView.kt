// Stand-in for the Kotlin Android Extensions accessors of this layout (the compiler plugin cannot run
// under Maven): each property finds its view by id.
package kotlinx.android.synthetic.main.view_pager.view

import android.view.View
import android.widget.LinearLayout
import com.bralavia.jiaoyihu.app.R

val View.layoutEmpty: LinearLayout get() = findViewById(R.id.layoutEmpty)
val View.layoutError: LinearLayout get() = findViewById(R.id.layoutError)
