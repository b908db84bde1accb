/*
 * Exercises the shared library the app builds on: environment switching through its settings page,
 * runtime permission requests, typed preferences, digests and ciphers, app-wide activity tracking,
 * and a few extension functions. Each test drives the library through Robolectric and checks what
 * reaches a listener or what was stored, relying only on the setup that AppTest and AppRunner
 * provide.
 */
package com.bralavia.jiaoyihu.app

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.util.Base64
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.bralavia.jiaoyihu.app.backend.AppRunner
import com.bralavia.jiaoyihu.app.utils.application
import com.norleno.basic.lib.application.manager.AppManager
import com.norleno.basic.lib.environment.EnvManager
import com.norleno.basic.lib.environment.EnvSwitchActivity
import com.norleno.basic.lib.permission.PermissionRequest
import com.norleno.basic.lib.permission.PermissionRequestListener
import com.norleno.basic.lib.sharepreference.SP
import com.norleno.basic.lib.utils.extension.func.remove
import com.norleno.basic.lib.utils.extension.func.removeElements
import com.norleno.basic.lib.utils.extension.func.startActivity
import com.norleno.basic.lib.utils.extension.func.traverse
import com.norleno.basic.lib.utils.global.func.aesDecrypt
import com.norleno.basic.lib.utils.global.func.aesEncrypt
import com.norleno.basic.lib.utils.global.func.desDecrypt
import com.norleno.basic.lib.utils.global.func.desEncrypt
import com.norleno.basic.lib.utils.global.func.md5
import com.norleno.basic.lib.utils.global.func.rsaDecrypt
import com.norleno.basic.lib.utils.global.func.rsaEncrypt
import com.norleno.basic.lib.utils.global.func.sha1
import com.norleno.basic.lib.utils.global.func.sha256
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Files
import java.security.KeyPairGenerator

/** com.norleno.basic.lib: environments, permissions, preferences, hashes and ciphers, activity tracking. */
@RunWith(AppRunner::class)
class LibraryTest : AppTest() {

    @Test
    fun theEnvironmentPagePassesAChangeOnce() {
        // The stored environment is written before the listener is registered, so the value the
        // listener gets at registration is LINE and not whatever an earlier test left.
        SP.save("environment", EnvManager.LINE.name)
        val seen = ArrayList<EnvManager>()
        // Registering calls the listener straight away with the current environment, which is why
        // seen already holds LINE.
        EnvManager.registerListener { seen.add(it) }
        assertEquals(listOf(EnvManager.LINE), seen)
        EnvManager.openSwitchEnvPage()
        val intent = shadowOf(application).nextStartedActivity
        assertEquals(EnvSwitchActivity::class.java.name, intent.component!!.className)
        // Each choice opens a fresh page from the same intent, ticks one radio button and presses
        // save; the page must finish whether or not the choice changes anything.
        fun choose(id: Int) {
            val page = Robolectric.buildActivity(EnvSwitchActivity::class.java, intent).setup().get()
            page.findViewById<RadioGroup>(com.norleno.basic.lib.R.id.rbGroup).check(id)
            page.findViewById<android.view.View>(com.norleno.basic.lib.R.id.btSave).performClick()
            assertTrue(page.isFinishing)
        }
        // LINE is already current and TEST2 is picked twice, yet seen grows by a single entry: the
        // listener hears real changes, not every save.
        choose(com.norleno.basic.lib.R.id.rbLine)
        choose(com.norleno.basic.lib.R.id.rbTest2)
        choose(com.norleno.basic.lib.R.id.rbTest2)
        assertEquals(listOf(EnvManager.LINE, EnvManager.TEST2), seen)
        assertEquals(EnvManager.TEST2, EnvManager.environment)
    }

    /**
     * Runs one CAMERA request and returns the listener's outcome as text. The rationale flag
     * decides how a denial is classed: with a rationale pending it is a plain denial, without one
     * it counts as never-ask-again.
     */
    private fun ask(activity: Activity, grant: Boolean, rationale: Boolean, interrupted: Boolean = false): String {
        var outcome = ""
        shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale)
        PermissionRequest().requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), object : PermissionRequestListener {
            override fun onGrantAllPermissions() { outcome = "granted" }
            override fun onDenySomePermissions(denyPermissions: List<String>) { outcome = "denied $denyPermissions" }
            override fun onDenyAndNeverAskAgainSomePermissions(denyPermissions: List<String>, neverAskAgainPermissions: List<String>) {
                outcome = "never $neverAskAgainPermissions"
            }
        })
        // The answer goes straight to the library's headless fragment, found by its tag, as the
        // system would send it after the dialog; interrupted sends empty arrays, as for a
        // cancelled request.
        @Suppress("DEPRECATION")
        activity.fragmentManager.findFragmentByTag(PermissionRequest.TAG).onRequestPermissionsResult(PermissionRequest.REQUEST_CODE,
            if (interrupted) arrayOf() else arrayOf(Manifest.permission.CAMERA),
            if (interrupted) intArrayOf() else intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        // Pending main-looper work runs here so the outcome is set before it is read.
        ShadowLooper.idleMainLooper()
        return outcome
    }

    @Test
    fun permissionAnswersReachTheListener() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Grant gives granted, denial with rationale gives denied, and denial without rationale
        // gives never. An empty, interrupted answer with rationale counts as a denial of CAMERA
        // even though grant is true.
        assertEquals("granted", ask(activity, grant = true, rationale = false))
        assertEquals("denied [android.permission.CAMERA]", ask(activity, grant = false, rationale = true))
        assertEquals("never [android.permission.CAMERA]", ask(activity, grant = false, rationale = false))
        assertEquals("denied [android.permission.CAMERA]", ask(activity, grant = true, rationale = true, interrupted = true))
    }

    @Test
    fun preferencesRoundTrip() {
        // Each read returns the type of its default, so true, 1.5f, 3, 4L and "五" come back as
        // Boolean, Float, Int, Long and String, and the value written with saveSync reads back
        // like the others.
        SP.save("b", true); SP.save("f", 1.5f); SP.save("i", 3); SP.save("l", 4L); SP.save("s", "五")
        SP.saveSync("si", 9)
        assertEquals(listOf<Any>(true, 1.5f, 3, 4L, "五", 9),
            listOf(SP.read("b", false), SP.read("f", 0f), SP.read("i", 0), SP.read("l", 0L), SP.read("s", ""), SP.read("si", 0)))
        // clear drops one key; clearAll drops every key.
        SP.clear("s")
        assertFalse(SP.contains("s"))
        SP.clearAll()
        assertFalse(SP.contains("b"))
    }

    @Test
    fun hashesAndCiphers() {
        // The three digests are the standard test vectors for "abc", returned as lowercase hex,
        // and sha1 gives the same result for a string and for its bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc"))
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1("abc"))
        assertEquals(sha1("abc"), sha1("abc".toByteArray()))
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", sha256("abc"))
        // DES round-trips with an 8-character key and also with a 10-character one, so a longer
        // key is accepted; AES uses a 16-character key.
        assertEquals("交易", String(desDecrypt(desEncrypt("交易", "12345678"), "12345678")))
        assertEquals("交易", String(desDecrypt(desEncrypt("交易", "1234567890"), "1234567890")))
        assertEquals("交易", String(aesDecrypt(aesEncrypt("交易", "1234567890abcdef"), "1234567890abcdef")))
        // A fresh 1024-bit RSA pair is made on each run: encryption uses the public key,
        // decryption the private one.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        assertEquals("交易", String(rsaDecrypt(rsaEncrypt("交易", keys.public), keys.private)))
        // Ciphertext held as text is Base64.
        fun text(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.DEFAULT)
        assertEquals("交易", String(desDecrypt(text(desEncrypt("交易", "12345678")), "12345678")))
        assertEquals("交易", String(aesDecrypt(text(aesEncrypt("交易", "1234567890abcdef")), "1234567890abcdef")))
        assertEquals("交易", String(rsaDecrypt(text(rsaEncrypt("交易", keys.public)), keys.private)))
    }

    @Test
    fun activityTracking() {
        var visible = ArrayList<Boolean>()
        // The listener gets true when the first activity starts and false once both are stopped,
        // with nothing for the second start or the first stop, so it reports the app as a whole
        // coming into and leaving view.
        AppManager.registerListener { visible.add(it) }
        val first = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // The most recently created activity is the top one.
        assertSame(second.get(), AppManager.topActivity())
        first.pause().stop()
        second.pause().stop()
        assertEquals(listOf(true, false), visible)
        // finishAll finishes every tracked activity, of either class.
        AppManager.finishAll()
        assertTrue(first.get().isFinishing && second.get().isFinishing)
    }

    @Test
    fun extensionFunctions() {
        val dir = Files.createTempDirectory("t").toFile()
        File(dir, "a/b").mkdirs()
        File(dir, "a/b/1.txt").writeText("1")
        File(dir, "2.txt").writeText("2")
        val found = ArrayList<String>()
        // traverse walks into subfolders and reports files only, so the folders a and a/b are
        // absent; sorting removes any dependence on the walk order.
        dir.traverse { found.add(it.name) }
        assertEquals(listOf("1.txt", "2.txt"), found.sorted())
        val numbers = mutableListOf(1, 2, 3, 4, 5)
        // remove deletes the elements that match the predicate, leaving 1, 3 and 5; removeElements
        // then deletes 5.
        numbers.remove { it % 2 == 0 }
        numbers.removeElements(5)
        assertEquals(listOf(1, 3), numbers)
        // The block configures the intent before it starts; because it is started from the
        // application context, the intent carries FLAG_ACTIVITY_NEW_TASK.
        application.startActivity<EnvSwitchActivity> { putExtra("k", "v") }
        val intent = shadowOf(application).nextStartedActivity
        assertEquals("v", intent.getStringExtra("k"))
        assertTrue(intent.flags and android.content.Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
