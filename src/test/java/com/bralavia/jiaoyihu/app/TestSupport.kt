package com.bralavia.jiaoyihu.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralavia.jiaoyihu.app.manager.AppManager
import com.bralavia.jiaoyihu.app.repo.store.SidStore
import com.bralavia.jiaoyihu.app.ui.TabView
import com.bralavia.jiaoyihu.app.utils.application
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.bralavia.jiaoyihu.app.backend.Backend
import stubs.server.TigerServer
import sun.misc.Unsafe
import java.io.File
import java.io.FileOutputStream

/** The stand-in backend on the DEV port, shared by every test; each test starts from its seed. */
val backend: TigerServer get() = Backend.server

/** Runs the main looper until cond holds (Repo answers on the main thread). */
fun await(timeoutMs: Long = 8000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Subscribes and runs the main looper until the answer comes; an error is thrown. */
fun <T> Observable<T>.result(): T {
    var value: T? = null
    var error: Throwable? = null
    subscribe({ value = it }, { error = it })
    await { value != null || error != null }
    error?.let { throw it }
    return value!!
}

/** Starts the activity that activity asked for last, as the system would. */
fun <T : Activity> Activity.nextActivity(type: Class<T>): T {
    val intent = shadowOf(this).nextStartedActivity ?: error("nothing started")
    check(intent.component?.className == type.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The count that a tab shows, "" when none. */
fun TabView.count(): String = findViewById<TextView>(R.id.tvCount).run { if (visibility == View.VISIBLE) text.toString() else "" }

fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** Prints what a screen shows and writes a PNG of it under target/screens. */
fun show(name: String, screen: String, root: View) {
    ShadowLooper.idleMainLooper()
    println("SCREEN $name ($screen): ${root.texts()}")
    if (root.width == 0) return
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    File("target/screens").mkdirs()
    FileOutputStream("target/screens/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

fun show(name: String, activity: Activity) = show(name, activity.javaClass.simpleName, activity.window.decorView)

fun show(name: String, dialog: Dialog) = show(name, dialog.javaClass.simpleName, dialog.window!!.decorView)

/** Runs block and tells whether it asked to end the process (which is refused). */
@Suppress("DEPRECATION")
fun exits(block: () -> Unit): Boolean {
    val before = System.getSecurityManager()
    var asked = false
    System.setSecurityManager(object : SecurityManager() {
        override fun checkExit(status: Int) {
            asked = true
            throw SecurityException("exit $status")
        }
        override fun checkPermission(perm: java.security.Permission?) {}
    })
    try {
        block()
    } catch (e: SecurityException) {
    } finally {
        System.setSecurityManager(before)
    }
    return asked
}

/** Forgets what an earlier test's activities left in the process-wide registries. */
open class AppTest {
    @Before
    fun resetProcess() {
        backend.reset()
        AppManager::class.java.getDeclaredField("activities").apply { isAccessible = true }
            .let { (it.get(AppManager) as MutableList<*>).clear() }
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        val tracker = com.norleno.basic.lib.application.manager.AppManager::class.java
        (tracker.getDeclaredField("activities").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        tracker.getDeclaredField("startedActivityCount").apply { isAccessible = true }.setInt(null, 0)
        tracker.getDeclaredField("hasVisibleActivities").apply { isAccessible = true }.setBoolean(null, false)
        SidStore::class.java.getDeclaredField("storeUnique").apply { isAccessible = true }.set(null, null)
        // Robolectric makes a new Application for each test but keeps the sandbox's statics: point the
        // basic library's application-wide values at this test's application.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        val globals = Class.forName("com.norleno.basic.lib.utils.global.attr.GlobalKt")
        mapOf("application" to application, "context" to application, "resources" to application.resources,
            "displayMetrics" to application.resources.displayMetrics, "packageManager" to application.packageManager,
            "clipboardManager" to application.getSystemService(Context.CLIPBOARD_SERVICE),
            "inputMethodManager" to application.getSystemService(Context.INPUT_METHOD_SERVICE)).forEach { (name, value) ->
            val field = globals.getDeclaredField(name)
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value)
        }
    }

    fun login() {
        App.updateIdentity("demo-token", "10001")
    }
}
