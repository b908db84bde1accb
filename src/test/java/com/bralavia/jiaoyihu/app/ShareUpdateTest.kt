/*
 * Drives the share screen, the image preview and the update dialog under Robolectric, against the
 * backend that AppTest resets before each test. Each share test starts a throwaway
 * AppCompatActivity, lets it launch ShareActivity through actionStart, and builds the started
 * activity with nextActivity. It then reads the outcome from the latest toast, the clipboard or
 * isFinishing. The update tests first register okdownload's provider and free space, then poll
 * with await until the dialog or the download reaches the state being checked. One test reaches a
 * private LiveData by reflection so it can push each share status without a real share.
 */
package com.bralavia.jiaoyihu.app

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.os.Environment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.bralavia.jiaoyihu.app.backend.AppRunner
import com.bralavia.jiaoyihu.app.bean.ShareBean
import com.bralavia.jiaoyihu.app.bean.ShareSimpleBean
import com.bralavia.jiaoyihu.app.bean.UpdateBean
import com.bralavia.jiaoyihu.app.pagers.home.HomeActivity
import com.bralavia.jiaoyihu.app.pagers.preview.ImagePreviewActivity
import com.bralavia.jiaoyihu.app.pagers.share.ShareActivity
import com.bralavia.jiaoyihu.app.pagers.share.ShareViewModel
import com.bralavia.jiaoyihu.app.ui.UpdateDialog
import com.bralavia.jiaoyihu.app.ui.view.HackyViewPager
import com.bralavia.jiaoyihu.app.utils.application
import com.bralavia.jiaoyihu.app.utils.extension.byte2MB
import com.liulishuo.okdownload.OkDownloadProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The share screen, the image preview and the update dialog. */
@RunWith(AppRunner::class)
class ShareUpdateTest : AppTest() {

    /**
     * Launches ShareActivity the way app code would. It passes a share URL, a title that still
     * holds a percent-escape, a product title containing '+', and a ShareSimpleBean that carries
     * only a title. It then builds the activity the caller asked for, so the returned screen has
     * already gone through setup.
     */
    private fun share(type: Int = ShareActivity.SHARE_OWN_GOODS): ShareActivity {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ShareActivity.actionStart(caller, type, "http://share/1", "title%2B1", "content", "http://img/1", "商品+标题", null,
            ShareSimpleBean().apply { title = "微信标题" }, null, null, null, null)
        return caller.nextActivity(ShareActivity::class.java)
    }

    /**
     * Reads the text from the toast's own layout rather than through getTextOfLatestToast, because
     * these toasts carry a custom view; the !! fails the test if the latest toast has no view.
     */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.waiting_tv).text.toString()

    @Test
    fun aFailedShareShowsItsMessageAndCloses() {
        val screen = share()
        // The '+' in the product title is displayed as a space, so the screen decodes the title
        // before showing it.
        assertEquals("商品 标题", screen.findViewById<TextView>(R.id.tvTitle).text)
        screen.findViewById<View>(R.id.ly_share_weichat).performClick()
        // The WeChat entry cannot complete in the test environment, so it produces this error-code
        // toast, and a failed share must finish the screen.
        assertEquals("错误码：2008 错误信息：没有安装应用", toastText())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun eachStatusIsShown() {
        // Each status is paired with the toast text it must produce; only START keeps the screen
        // open, as the isFinishing check below expects.
        for ((status, text) in listOf(ShareViewModel.ShareStatus.START to "正在分享…", ShareViewModel.ShareStatus.SUCCEED to "分享成功",
                ShareViewModel.ShareStatus.CANCEL to "已取消分享")) {
            // A fresh screen is built for each status because SUCCEED and CANCEL finish the
            // previous one.
            val screen = share(ShareActivity.SHARE_OTHER_GOODS)
            val model = ViewModelProvider(screen).get(ShareViewModel::class.java)
            @Suppress("UNCHECKED_CAST")
            (ShareViewModel::class.java.getDeclaredField("_shareLiveData").apply { isAccessible = true }.get(model) as MutableLiveData<ShareViewModel.ShareStatus>).value = status
            assertEquals(text, toastText())
            assertEquals(status != ShareViewModel.ShareStatus.START, screen.isFinishing)
        }
    }

    @Test
    fun copyLinkFillsTheClipboard() {
        val screen = share(ShareActivity.SHARE_OWN_GOODS_PUBLISH)
        screen.findViewById<View>(R.id.ly_share_copy_link).performClick()
        val clipboard = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is the share URL given to actionStart, not the title or the content.
        assertEquals("http://share/1", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun shareBeansConvertAndFallBack() {
        // convert decodes percent-escapes and turns '+' into a space, so "a%2Bb+c" becomes "a+b
        // c"; the empty content then makes getActualContent return the default it is given.
        val bean = ShareBean().apply { shareTitle = "a%2Bb+c"; shareContent = "" }.convert()
        assertEquals("a+b c", bean.shareTitle)
        assertEquals("默认", bean.getActualContent("默认"))
        assertEquals("a+b c", bean.getActualTitle("默认"))
        // ShareSimpleBean converts the same way, and with no title set its getActualTitle returns
        // the default.
        val simple = ShareSimpleBean().apply { content = "x%20y" }.convert()
        assertEquals("x y", simple.getActualContent("默认"))
        assertEquals("默认", simple.getActualTitle("默认"))
        // A lone '%' is not a complete escape, and convert throws on it.
        assertTrue(runCatching { ShareSimpleBean().apply { title = "%" }.convert() }.isFailure)
    }

    @Test
    fun previewShowsEachImageAndSaves() {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Index 1 selects the second of the two URLs; the first has no scheme.
        ImagePreviewActivity.showImagePreview(application, 1, arrayOf("//img/a.png", "http://img/b.png"))
        // showImagePreview only starts an intent, so the test builds the activity from the started
        // intent itself.
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, shadowOf(application).nextStartedActivity).setup().get()
        val pager = preview.findViewById<HackyViewPager>(R.id.pager)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        val page = pager.getChildAt(pager.childCount - 1)
        val save = preview.findViewById<View>(R.id.pager).let { page.findViewById<TextView>(R.id.tvSave) }
        // The save button becomes visible asynchronously, so the test polls for it before
        // clicking.
        await { save.visibility == View.VISIBLE }
        save.performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Saving writes exactly one file under Pictures in external storage; that write relies on
        // the permission granted at the start.
        assertEquals(1, File(Environment.getExternalStorageDirectory(), "Pictures").list()!!.size)
    }

    /**
     * okdownload takes its context from its provider, which Robolectric does not start by itself,
     * and checks the free space, which Robolectric reports as none until told.
     */
    private fun startDownloader() {
        Robolectric.setupContentProvider(OkDownloadProvider::class.java)
        // Registers 1000 total, free and available blocks for the external storage root, where the
        // update APK is written.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000)
    }

    @Test
    fun theUpdateDialogListsTheNotesDownloadsAndOffersInstall() {
        startDownloader()
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // HomeActivity shows the UpdateDialog without any click, but only after the looper runs,
        // so the test polls for it.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        await { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog() as UpdateDialog
        val notes = dialog.findViewById<ListView>(R.id.lvContent)
        // The notes list shows three entries from the backend seed, in this order.
        assertEquals(listOf("修复已知问题", "优化消息列表", "新增交易提醒"), (0 until notes.count).map { notes.getItemAtPosition(it) })
        // Confirming starts the download, and the download button switches to the install label
        // once the file is complete.
        dialog.findViewById<TextView>(R.id.tvPositive).performClick()
        val positive = dialog.findViewById<TextView>(R.id.tvDownloadPositive)
        await { positive.text == "安装" }
        // The APK lands in the external storage root with the version in its name, and its length
        // must match what the backend served.
        assertEquals(209, File(Environment.getExternalStorageDirectory(), "jiaoyihu_3.6.0.apk").length())
        // Both parts round to zero: 209 bytes is about 0.0002 MB, which shows as 0.00MB.
        assertEquals("0.00MB/0.00MB", dialog.findViewById<TextView>(R.id.tvProgress).text)
        positive.performClick()
        val install = shadowOf(application).nextStartedActivity
        // The install intent carries the APK MIME type, and its URI comes from the app's
        // FileProvider authority rather than a file path.
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.bralavia.jiaoyihu.app.fileProvider", install.data!!.authority)
    }

    @Test
    fun aFailedDownloadOffersRetryAndAForcedUpdateExits() {
        startDownloader()
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The second boolean is false here, unlike in the forced dialog below, and the URL points
        // to a file the download cannot fetch.
        val missing = UpdateDialog(activity, UpdateBean(true, false, "9.9", "a", "http://127.0.0.1:8765/apk/none.apk"), "none.apk")
        missing.show()
        missing.findViewById<TextView>(R.id.tvPositive).performClick()
        // A failed download turns the download button into a retry button and the speed line into
        // the network-error text.
        await { missing.findViewById<TextView>(R.id.tvDownloadPositive).text == "重试" }
        assertEquals("网络异常", missing.findViewById<TextView>(R.id.tvSpeed).text)
        // The negative download button closes the dialog.
        missing.findViewById<TextView>(R.id.tvDownloadNegative).performClick()
        assertFalse(missing.isShowing)

        // With the second boolean true, the negative button offers to exit the app; the empty URL
        // is never used because no download is started.
        val forced = UpdateDialog(activity, UpdateBean(true, true, "9.9", "a;b", ""), "f.apk")
        forced.show()
        assertEquals("退出应用", forced.findViewById<TextView>(R.id.tvNegative).text)
        // exits installs a SecurityManager that refuses System.exit, so the exit request is
        // recorded without ending the test JVM.
        assertTrue(exits { forced.findViewById<TextView>(R.id.tvNegative).performClick() })
        // byte2MB keeps two decimals of bytes over 1048576: 2097152 gives 2.00 and 524288 gives
        // 0.50.
        assertEquals("2.00", 2097152L.byte2MB())
        assertEquals("0.50", 524288L.byte2MB())
    }
}
