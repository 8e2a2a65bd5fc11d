/*
 * Shows a share screen where the user picks one of four options: WeChat friend, WeChat moments, QR
 * code or link. The chosen option is highlighted, the preview area changes to match, and the
 * confirm button acts on the choice. onClick sends icon taps to clickShareOption, which stores the
 * view id in mCheckedId and redraws the screen. A confirm tap goes to clickToShare, which reads
 * mCheckedId and either copies the link, saves the QR image to the album, or writes the share
 * image and hands it to ShareHelper. init preselects the WeChat option, so the screen starts with
 * a choice in place.
 */
package com.tornetra.animal_elimination.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ImageUtils
import com.common.game.utils.ShareHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.base.BaseActivity
import com.tornetra.animal_elimination.common.Analytics
import com.tornetra.animal_elimination.common.ServerUrls
import com.tornetra.animal_elimination.utils.FileUtils

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareActivity : BaseActivity(), View.OnClickListener {

    /**
     * 选择分享的类型
     */
    private var mCheckedId: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_share
    }

    /**
     * Selecting the WeChat option before wiring the listeners sets the confirm label, the
     * highlighted icon and the visible preview for the default choice.
     */
    override fun init(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_share_link)?.text = ServerUrls.shareUrl()
        // This is a direct call rather than a trip through onClick, so no SensorsData view click
        // is recorded, but the WeChat page-click event is still logged.
        clickShareOption(findViewById(R.id.iv_share_wechat))
        findViewById<ImageView>(R.id.iv_share_wechat)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_share_pyq)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_share_qrcode)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_share_link)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share_cancel)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share_comfirm)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_copy_link)?.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with request code 1001 closes the share screen whatever the result code is; any
        // other request code leaves it open.
        if (requestCode == 1001) {
            finish()
        }
    }

    /**
     * Both WeChat options fall to the else label, and so does the initial 0, so a confirm tap with
     * no choice made reads the same as a WeChat share.
     */
    private fun getShareText() = when (mCheckedId) {
        R.id.iv_share_qrcode -> { "保存二维码" }
        R.id.iv_share_link -> { "复制链接" }
        else -> { "分享好友" }
    }

    /**
     * All four icons are reset to their normal drawable, then only the selected one gets its
     * selected drawable, so one icon is highlighted at a time. For example, the link id hides both
     * image previews and shows the link panel. An id outside the four cases leaves every icon
     * unhighlighted and keeps the previous visibility.
     */
    private fun clickShareOption(view: View) {
        mCheckedId = view.id
        findViewById<ImageView>(R.id.iv_share_wechat)?.setImageResource(R.drawable.ic_share_wechat_nor)
        findViewById<ImageView>(R.id.iv_share_pyq)?.setImageResource(R.drawable.ic_share_pyq_nor)
        findViewById<ImageView>(R.id.iv_share_qrcode)?.setImageResource(R.drawable.ic_share_qrcode_nor)
        findViewById<ImageView>(R.id.iv_share_link)?.setImageResource(R.drawable.ic_share_link_nor)
        // getShareText reads mCheckedId, so this line must stay after the assignment above or the
        // label would describe the previous choice.
        findViewById<TextView>(R.id.tv_share_comfirm)?.text = getShareText()
        when (mCheckedId) {
            R.id.iv_share_link -> {
                findViewById<ImageView>(R.id.iv_share_img)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_share_qrcode_img)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_share_link)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_share_link)?.setImageResource(R.drawable.ic_share_link_sel)
                Analytics.trackPageClick("分享页", "选中链接", "")
            }
            R.id.iv_share_pyq -> {
                findViewById<ImageView>(R.id.iv_share_img)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_share_qrcode_img)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_share_link)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_share_pyq)?.setImageResource(R.drawable.ic_share_pyq_sel)
                Analytics.trackPageClick("分享页", "选中朋友圈", "")
            }
            R.id.iv_share_qrcode -> {
                findViewById<ImageView>(R.id.iv_share_img)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_share_qrcode_img)?.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_share_link)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_share_qrcode)?.setImageResource(R.drawable.ic_share_qrcode_sel)
                Analytics.trackPageClick("分享页", "选中二维码", "")
            }
            R.id.iv_share_wechat -> {
                findViewById<ImageView>(R.id.iv_share_img)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_share_qrcode_img)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_share_link)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_share_wechat)?.setImageResource(R.drawable.ic_share_wechat_sel)
                Analytics.trackPageClick("分享页", "选中微信", "")
            }
        }
    }

    /**
     * 保存图片
     */
    private fun saveToShareImage(isShareToWechat: Boolean = true) {
        // Decoding and writing the image run on IO, and the hand-off to ShareHelper's WeChat share is
        // switched back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            val file = File(FileUtils.shareImagePath())
            // The bundled image is written only when the path is missing or is not a regular file.
            // Otherwise the existing file is reused unchanged, so later shares skip the decode.
            if (!file.isFile || !file.exists()) {
                val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_share_img)
                ImageUtils.save(bitmap, FileUtils.shareImagePath(), Bitmap.CompressFormat.PNG, true)
            }
            withContext(Dispatchers.Main) {
                // The default true goes to ShareHelper.shareImageToWeChat. The moments option passes false
                // and goes to shareImageToWeChatTimeline.
                if (isShareToWechat) {
                    ShareHelper.shareImageToWeChat(this@ShareActivity, file.absolutePath, "分享好友")
                } else {
                    ShareHelper.shareImageToWeChatTimeline(this@ShareActivity, file.absolutePath, "分享好友")
                }
            }
        }
    }

    /**
     * 保存二维码图片
     */
    private fun saveQrCodeToLocal() {
        // Unlike the share image, the QR image is not cached: every confirm tap decodes it again
        // and adds a new copy to the album.
        CoroutineScope(Dispatchers.IO).launch {
            val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_share_qrcode_img)
            val saved = ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.PNG, true)
            // The toast and finish wait until the album save has run, so the screen never closes
            // before the save is attempted; a failed save only says so.
            withContext(Dispatchers.Main) {
                // save2Album returns null when the write fails, and in that case the screen stays
                // open so the user can try again.
                if (saved == null) {
                    toast("保存失败")
                    return@withContext
                }
                toast("保存成功")
                finish()
            }
        }
    }

    /**
     * 点击分享
     */
    private fun clickToShare() {
        // The link branch copies and closes at once. The two WeChat branches start asynchronous
        // work and do not finish the activity, so the screen stays open after the hand-off. With
        // mCheckedId still 0, nothing happens.
        when (mCheckedId) {
            R.id.iv_share_link -> {
                ClipboardUtils.copyText(ServerUrls.shareUrl())
                toast("复制成功")
                finish()
                // finish only schedules the close, so the analytics call after it still runs.
                Analytics.trackPageClick("分享页", "复制链接", "")
            }
            R.id.iv_share_pyq -> {
                saveToShareImage(false)
                Analytics.trackPageClick("分享页", "分享好友-朋友圈", "")
            }
            R.id.iv_share_wechat -> {
                saveToShareImage()
                Analytics.trackPageClick("分享页", "分享好友-微信", "")
            }
            R.id.iv_share_qrcode -> {
                saveQrCodeToLocal()
                Analytics.trackPageClick("分享页", "保存二维码", "")
            }
        }
    }

    /**
     * Icon taps only change the selection and nothing is shared until confirm. tv_copy_link copies
     * the link directly, whatever option is selected.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_share_wechat, R.id.iv_share_pyq,
            R.id.iv_share_qrcode, R.id.iv_share_link -> {
                clickShareOption(v)
            }
            R.id.tv_share_cancel -> {
                finish()
                Analytics.trackPageClick("分享页", "取消分享", "")
            }
            R.id.tv_share_comfirm -> {
                clickToShare()
            }
            R.id.tv_copy_link -> {
                ClipboardUtils.copyText(ServerUrls.shareUrl())
                toast("复制成功")
                finish()
                Analytics.trackPageClick("分享页", "复制链接", "")
            }
        }
        // This runs after every branch, including finishing ones and taps whose view is null or
        // matches no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}
