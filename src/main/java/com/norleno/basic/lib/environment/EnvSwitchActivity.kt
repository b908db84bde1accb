/*
 * Screen that preselects the radio button for the stored environment. On save, it maps the checked
 * button back to an EnvManager value, passes it to onSwitchEnv and closes.
 */
package com.norleno.basic.lib.environment

import com.norleno.basic.lib.R
import com.norleno.basic.lib.application.base.BaseActivity
import com.norleno.basic.lib.environment.EnvManager.*
import kotlinx.android.synthetic.main.activity_env_switch.*

/**
 * 环境切换页
 */
class EnvSwitchActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_env_switch

    override fun initAfterSetContentView() {
        rbGroup.check(
            when (EnvManager.environment) {
                DEV -> R.id.rbDev
                TEST -> R.id.rbTest
                TEST2 -> R.id.rbTest2
                TEST3 -> R.id.rbTest3
                PRE -> R.id.rbPre
                LINE -> R.id.rbLine
            }
        )
        btSave.setOnClickListener {
            // With no button checked, the id is -1, which falls to else and throws.
            EnvManager.onSwitchEnv(
                when (rbGroup.checkedRadioButtonId) {
                    R.id.rbDev -> DEV
                    R.id.rbTest -> TEST
                    R.id.rbTest2 -> TEST2
                    R.id.rbTest3 -> TEST3
                    R.id.rbPre -> PRE
                    R.id.rbLine -> LINE
                    else -> throw RuntimeException()
                }
            )
            // Closes even when the selection matched the current environment.
            finish()
        }
    }
}
