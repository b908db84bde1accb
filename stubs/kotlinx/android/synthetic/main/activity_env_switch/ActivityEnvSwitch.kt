// Stand-in for the Kotlin Android Extensions accessors of this layout (the compiler plugin cannot run
// under Maven): each property finds its view by id.
package kotlinx.android.synthetic.main.activity_env_switch

import android.app.Activity
import android.widget.Button
import android.widget.RadioGroup
import com.norleno.basic.lib.R

val Activity.rbGroup: RadioGroup get() = findViewById(R.id.rbGroup)
val Activity.btSave: Button get() = findViewById(R.id.btSave)
