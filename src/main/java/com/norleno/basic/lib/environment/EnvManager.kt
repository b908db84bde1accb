/*
 * Lists the selectable environments and persists the current choice through SP via the Saver
 * delegate, falling back to LINE when nothing is stored. The switch page reports a selection to
 * onSwitchEnv, which saves it and notifies the single listener.
 */
package com.norleno.basic.lib.environment

import android.app.Activity
import android.content.Intent

import com.norleno.basic.lib.sharepreference.SP
import com.norleno.basic.lib.utils.global.attr.application

import kotlin.reflect.KProperty

/**
 * 环境管理器（含开启环境：DEV, TEST, TEST2, TEST3, PRE, LINE）
 */
enum class EnvManager {

    DEV,
    TEST,
    TEST2,
    TEST3,
    PRE,
    LINE;

    class Saver(private val key: String) {
        /**
         * Reads storage on every access. A stored name that matches no constant makes valueOf
         * throw.
         */
        operator fun getValue(any: Any, property: KProperty<*>): EnvManager =
            EnvManager.valueOf(SP.read(key, LINE.name))

        operator fun setValue(any: Any, property: KProperty<*>, value: EnvManager) {
            SP.save(key, value.name)
        }
    }

    companion object {

        private const val ENVIRONMENT = "environment"

        var environment by Saver(ENVIRONMENT)
            private set

        private var listener: ((EnvManager) -> Unit)? = null

        /**
         * 注册环境切换事件监听器，该方法会立即执行一次。
         *
         * 请不要在多个地方重复注册，只有最后一次注册的监听器生效。
         */
        fun registerListener(listener: (EnvManager) -> Unit) {
            this.listener = listener
            // The listener is called right away with the stored environment.
            listener(environment)
        }

        /**
         * 打开环境切换列表页
         */
        fun openSwitchEnvPage() {
            application.startActivity(Intent(application, EnvSwitchActivity::class.java).apply {
                // Starting an activity from a non-activity context needs the new-task flag.
                if (application !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            })
        }

        internal fun onSwitchEnv(environment: EnvManager) {
            // Choosing the current environment again neither saves nor calls the listener.
            if (this.environment != environment) {
                this.environment = environment
                listener?.invoke(environment)
            }
        }
    }
}
