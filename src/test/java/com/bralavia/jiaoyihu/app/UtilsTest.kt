/*
 * Exercises the app's utility objects directly against a Robolectric application, with AppTest
 * resetting the backend and process-wide singletons before each test. Several tests change process
 * state as they go: the APK path in applicationInfo, granted permissions, shared preferences and
 * the cached SidStore instance. Within a test the order of steps matters, because later asserts
 * depend on earlier writes. A helper builds a temporary zip with named empty entries, which serves
 * as the installed APK that the channel lookup reads.
 */
package com.bralavia.jiaoyihu.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.bralavia.jiaoyihu.app.backend.AppRunner
import com.bralavia.jiaoyihu.app.pagers.web.BrowserActivity
import com.bralavia.jiaoyihu.app.repo.store.SdCardStore
import com.bralavia.jiaoyihu.app.repo.store.SidStore
import com.bralavia.jiaoyihu.app.utils.Apk
import com.bralavia.jiaoyihu.app.utils.Device
import com.bralavia.jiaoyihu.app.utils.Hook
import com.bralavia.jiaoyihu.app.utils.Image
import com.bralavia.jiaoyihu.app.utils.SFile
import com.bralavia.jiaoyihu.app.utils.SP
import com.bralavia.jiaoyihu.app.utils.VirtualApk
import com.bralavia.jiaoyihu.app.utils.application
import com.bralavia.jiaoyihu.app.utils.credit.AesUtil
import com.bralavia.jiaoyihu.app.utils.credit.RandomUtils
import com.bralavia.jiaoyihu.app.utils.credit.RsaUtils
import com.bralavia.jiaoyihu.app.utils.currentTimeSeconds
import com.bralavia.jiaoyihu.app.utils.encrypt.AesEncryptUtil
import com.bralavia.jiaoyihu.app.utils.extension.toFormatTime
import com.bralavia.jiaoyihu.app.utils.extension.toSpannable
import com.bralavia.jiaoyihu.app.utils.extension.toUrl
import com.bralavia.jiaoyihu.app.utils.jsonObjectOf
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The app's utilities: channel, sid tiers, device state, ciphers, checks, images, files, extensions. */
@RunWith(AppRunner::class)
class UtilsTest : AppTest() {

    /**
     * Writes one empty entry per name into a temporary file with an .apk suffix and returns its
     * path; only the entry names matter to the lookups below.
     */
    private fun apk(vararg entries: String): String = Files.createTempFile("app", ".apk").toFile().apply {
        ZipOutputStream(outputStream()).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it)); zip.closeEntry() } }
    }.absolutePath

    @Test
    fun theChannelComesFromThePackage() {
        application.applicationInfo.sourceDir = apk("classes.dex")
        // With no channel entry, both lookups return the same default channel.
        assertEquals("800000001", Apk.channelId())
        assertEquals("800000001", App.channelId())
        application.applicationInfo.sourceDir = apk("classes.dex", "META-INF/channel_123")
        // A META-INF/channel_<id> entry yields the text after the underscore, here 123.
        assertEquals("123", Apk.channelId())
        application.applicationInfo.sourceDir = apk("classes.dex")
        // App.channelId still reports 123 although the current file has no entry, so it answers
        // from the earlier lookup instead of rereading the file.
        assertEquals("123", App.channelId())
        assertEquals(218, Apk.versionCode())
        assertEquals("3.5.10", Apk.versionName())
    }

    @Test
    fun theSidTiers() {
        SidStore.getInstance().saveSid("s2")
        assertEquals("s2", SP.read("jyhdevUniqueId", ""))
        // Without storage permission the sid goes only to preferences, and the SD card copy stays
        // empty.
        assertNull(SdCardStore.getInstance().getSDCrate("jyhdevUniqueId"))
        assertEquals("s2", SidStore.getInstance().sid())
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        SdCardStore.getInstance().setSDCrate("jyhdebugUniqueId", "test-env")
        // Once the permission is granted, saving also writes the SD card copy under its own key
        // and leaves other keys on the card untouched.
        SidStore.getInstance().saveSid("s3")
        assertEquals("s3", SdCardStore.getInstance().getSDCrate("jyhdevUniqueId"))
        assertEquals("test-env", SdCardStore.getInstance().getSDCrate("jyhdebugUniqueId"))
        // The cached instance still returns s2, not the newer s3.
        assertEquals("s2", SidStore.getInstance().sid())
        SidStore::class.java.getDeclaredField("storeUnique").apply { isAccessible = true }.set(null, null)
        SP.clear("jyhdevUniqueId")
        // Dropping both the cached instance and the preference value makes the lookup fall through
        // to the SD card copy.
        assertEquals("s3", SidStore.getInstance().sid())
        Settings.System.putString(application.contentResolver, "JYH_DEV_DEVICE_CODE", "s1")
        SidStore::class.java.getDeclaredField("storeUnique").apply { isAccessible = true }.set(null, null)
        // With the cache dropped again, a value in system settings takes precedence over the card
        // copy.
        assertEquals("s1", SidStore.getInstance().sid())
    }

    @Test(timeout = 60_000)
    fun deviceState() {
        SidStore.getInstance().saveSid("s2")
        val state = JSONObject(Device.state())
        assertEquals(218, state.getInt("vc"))
        assertEquals("com.bralavia.jiaoyihu.app", state.getString("packageName"))
        assertEquals("s2", state.getString("sid2"))
        assertTrue(state.getString("nt").isNotEmpty())
        assertEquals(103, state.getInt("apiVersion"))
        assertTrue(state.getString("devicesId").startsWith("cid_"))
        // exec returns all 100000 characters of the command's output.
        assertEquals(100_000, Device.exec("head -c 100000 /dev/zero")!!.length)
        // Sets the shadow pid to this JVM's own pid so processName looks up an existing process;
        // the name it returns must not end in a NUL character.
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt())
        assertFalse(Device.processName().endsWith("\u0000"))
    }

    @Test
    fun ciphersAndRandom() {
        val sealed = AesEncryptUtil.encrypt("YOUR_AES_KEY_16B", "{\"a\":1}")
        assertEquals("{\"a\":1}", AesEncryptUtil.decrypt("YOUR_AES_KEY_16B", sealed))
        // Empty plaintext gives an empty result rather than a ciphertext.
        assertEquals("", AesEncryptUtil.encrypt("YOUR_AES_KEY_16B", ""))
        // A key of the wrong length throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { AesEncryptUtil.encrypt("short", "plain") }
        // Input that does not decode comes back unchanged instead of throwing.
        assertEquals("not base64", AesEncryptUtil.decrypt("YOUR_AES_KEY_16B", "not base64"))
        val key = RsaUtils.loadPublicKey(RsaUtils.pubkey)
        // The bundled public key gives 256-byte ciphertexts, the size of a 2048-bit RSA modulus.
        assertEquals(256, RsaUtils.encryptData("x".toByteArray(), key).size)
        // An unparsable key yields null rather than an exception.
        assertNull(RsaUtils.loadPublicKey("broken"))
        // One input byte pads out to a single 16-byte block, while a 3-byte key makes encrypt
        // return null.
        assertEquals(16, AesUtil.encrypt(ByteArray(16), ByteArray(16), "x".toByteArray()).size)
        assertNull(AesUtil.encrypt(ByteArray(3), ByteArray(16), "x".toByteArray()))
        assertEquals(16, RandomUtils.randomByte(16).size)
        // Two draws that differ show the bytes are not fixed.
        assertFalse(RandomUtils.randomByte(16).contentEquals(RandomUtils.randomByte(16)))
    }

    @Test
    fun aCleanHostHasNoHookAndNoVirtualApp() {
        assertFalse(Hook.hasHook(application))
        assertFalse(VirtualApk.checkVirtualApk(application))
    }

    @Test
    fun imagesAndFiles() {
        // A scheme-less URL on this image host gets http: and the thumbnail query appended.
        assertEquals("http://img.photos.example/a.jpg?imageMogr2/auto-orient/thumbnail/!30p/format/webp/interlace/1",
            Image.thumbnailUrl("//img.photos.example/a.jpg"))
        // Applying the function twice gives the same URL, so an already-processed URL is left as
        // it is.
        assertEquals(Image.thumbnailUrl("//img.photos.example/a.jpg"), Image.thumbnailUrl(Image.thumbnailUrl("//img.photos.example/a.jpg")))
        // URLs on other hosts pass through unchanged.
        assertEquals("https://other.example/a.jpg", Image.thumbnailUrl("https://other.example/a.jpg"))
        Image.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Saving the bitmap writes exactly one file under Pictures and shows the success toast.
        assertEquals(1, File(Environment.getExternalStorageDirectory(), "Pictures").listFiles()!!.size)
        val source = Files.createTempFile("s", ".bin").toFile().apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val target = File(source.parentFile, source.name + ".copy")
        SFile.copy(source, target)
        assertTrue(source.readBytes().contentEquals(target.readBytes()))

        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val picked = Intent().setData(Uri.parse("content://gallery.example/images/7"))
        // Two cursor shapes are tried: no rows, and one row whose data column is null. Both must
        // give an empty path and close the cursor.
        for (rows in listOf(arrayOf<Array<Any?>>(), arrayOf(arrayOf<Any?>(null)))) {
            val cursor = RoboCursor().apply { setColumnNames(listOf(MediaStore.Images.Media.DATA)); setResults(rows) }
            shadowOf(activity.contentResolver).setCursor(picked.data, cursor)
            assertEquals("", Image.imagePath(activity, picked))
            assertTrue(cursor.closeWasCalled)
        }
    }

    @Test
    fun extensions() {
        // toUrl adds https: to a scheme-less URL, unlike thumbnailUrl, which adds http:.
        assertEquals("https://www.site.example/1.html", "//www.site.example/1.html".toUrl())
        assertEquals("http://a", "http://a".toUrl())
        assertEquals("", (null as String?).toUrl())
        // toSpannable drops the anchor markup, keeps the link text and makes that text clickable.
        val text = "看<a href=\"//m.example/order\">订单</a>".toSpannable() as Spanned
        assertEquals("看订单", text.toString())
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(View(application))
        val intent = shadowOf(application).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, intent.component!!.className)
        // Clicking the span opens BrowserActivity with the link completed to https.
        assertEquals("https://m.example/order", intent.getStringExtra("url"))

        val now = System.currentTimeMillis() / 1000
        // toFormatTime takes seconds: 0 seconds ago shows as 1 second, 120 as 2 minutes, 7200 as 2
        // hours, and 3 days plus 60 seconds still as 3 days.
        assertEquals(listOf("1秒前", "2分钟前", "2小时前", "3天前"),
            listOf(now, now - 120, now - 2 * 3600, now - 3 * 86400 - 60).map { it.toFormatTime() })
        // Pairs with a null value are left out of the JSON text.
        assertEquals("{\"a\":1}", jsonObjectOf("a" to 1, "b" to null))
        // currentTimeSeconds counts seconds and lands within one second of the earlier reading.
        assertTrue(currentTimeSeconds().toLong() - now in 0..1)
    }
}
