/*
 * Shares images, files and web links into specific social apps by two routes. Most public methods
 * use the UMShare SDK: they check UMShareAPI.isInstall for a SHARE_MEDIA platform, build a UMImage
 * or UMWeb, and call ShareAction.share. When the platform is missing they show the not-installed
 * toast or call an OnNotInstalledListener. The shareImageTo methods instead send an explicit
 * ACTION_SEND intent to a fixed package and activity class taken from the constants, after
 * isAppInstalled confirms the package through PackageManager. No state is kept between calls.
 */
package com.common.game.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.widget.Toast
import com.common.game.R
import com.tornetra.animal_elimination.utils.FileUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.File
import java.io.FileNotFoundException

object ShareHelper {

    /**
     * MIME types set on the ACTION_SEND intents.
     */
    const val IMAGE_TYPE = "image/*"
    const val VIDEO_TYPE = "video/*"
    const val TEXT_TYPE = "text/plain"

    /**
     * Package names checked by isAppInstalled and joined with the class-name constants to build
     * explicit ComponentNames.
     */
    const val PKG_WECHAT = "com.tencent.mm"
    const val PKG_QQ = "com.tencent.mobileqq"
    const val PKG_WEIBO = "com.sina.weibo"
    const val PKG_DOUYIN = "com.ss.android.ugc.aweme"
    const val PKG_KUAISHOU = "com.smile.gifmaker"

    /**
     * Activity classes inside those packages, each paired with its package in sendFileIntent or
     * shareTextToTarget.
     */
    const val CLS_WEIBO_COMPOSER = "com.sina.weibo.composerinde.ComposerDispatchActivity"
    const val CLS_QQ_JUMP = "com.tencent.mobileqq.activity.JumpActivity"
    const val CLS_DOUYIN_SYSTEM_SHARE =
        "com.ss.android.ugc.aweme.share.SystemShareActivity"

    const val CLS_KUAISHOU_ROUTER = "com.yxcorp.gifshow.activity.UriRouterActivity"

    const val CLS_WECHAT_IMAGE = "com.tencent.mm.ui.tools.ShareImgUI"
    const val CLASS_WECHAT_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI"

    const val REQUEST_CODE = 100

    /**
     * Lets a caller replace the default toast when the target platform is not installed.
     */
    interface OnNotInstalledListener {
        fun onNotInstalled()
    }

    /**
     * The caller supplies a ready UMImage; when WEIXIN_CIRCLE is not installed only the listener
     * runs, with no toast.
     */
    fun shareUMImageToWeChatCircle(
        activity: Activity, umShareAPI: UMShareAPI,
        umImage: UMImage, shareListener: UMShareListener, unInstallListener: ShareHelper.OnNotInstalledListener
    ) {
        if (umShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)) {
            ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(umImage)
                .setCallback(shareListener)
                .share()
        } else {
            unInstallListener.onNotInstalled()
        }
    }

    /**
     * Unlike shareUMImageToWeChatCircle, the listener is optional, and when it is null the
     * not-installed toast is shown instead.
     */
    fun shareBitmapToWeChatCircle(
        activity: Activity, umShareAPI: UMShareAPI,
        imageFile: Bitmap, shareListener: UMShareListener, onNotInstalled: ShareHelper.OnNotInstalledListener?
    ) {
        if (umShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)) {
            val umImage = UMImage(activity, imageFile) // bitmap文件
            // The full image is also used as its own thumbnail.
            umImage.setThumb(umImage) // 压缩图
            ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(umImage)
                .setCallback(shareListener)
                .share()
        } else {
            if (onNotInstalled != null) {
                onNotInstalled.onNotInstalled()
            } else {
                Toast.makeText(activity, R.string.toast_platform_not_install, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shares a File as an image on any platform with empty text; the listener defaults to null,
     * and then no share result is reported.
     */
    fun shareFile(
        activity: Activity,
        umShareAPI: UMShareAPI,
        platform: SHARE_MEDIA,
        file: File,
        listener: UMShareListener? = null
    ) {
        if (umShareAPI.isInstall(activity, platform)) {
            val image = UMImage(activity, file)
            image.setThumb(image)
            ShareAction(activity).setPlatform(platform)
                .withText("")
                .withMedia(image)
                .setCallback(listener)
                .share()
        } else {
            Toast.makeText(activity, R.string.toast_platform_not_install, Toast.LENGTH_SHORT).show()
        }

    }

    fun shareWebPage(
        activity: Activity, umShareAPI: UMShareAPI, platform: SHARE_MEDIA,
        mediaUrl: String, title: String, imageUrl: String, shareDescription: String?,
        shareListener: UMShareListener
    ) {
        var description = shareDescription
        if (description == null) {
            description = ""
        }
        if (umShareAPI.isInstall(activity, platform)) {
            // The thumbnail is a UMImage built from imageUrl, and a null description has already
            // become an empty string.
            val umWeb = UMWeb(mediaUrl, title, description, UMImage(activity, imageUrl))
            ShareAction(activity)
                .setPlatform(platform)
                .withMedia(umWeb)
                .setCallback(shareListener)
                .share()
        } else {
            Toast.makeText(activity, R.string.toast_platform_not_install, Toast.LENGTH_SHORT).show()
        }
    }


    /*微信分享本地图片到微信朋友圈*/
    fun shareLocalPictureToWeChatCircle(context:Activity, localPicture: File,
                                        umShareAPI: UMShareAPI,
                                        mShareListener: UMShareListener){

        // Here the UMImage is built before the install check, so it is created even when the call
        // ends in the toast.
        val umImage = UMImage(context,localPicture)
        umImage.setThumb(umImage)//压缩图
        if (umShareAPI.isInstall(context, SHARE_MEDIA.WEIXIN_CIRCLE)) {
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(umImage)
                .setCallback(mShareListener)
                .share()
        } else {
            Toast.makeText(context, R.string.toast_platform_not_install, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The chat and timeline variants differ only in the target activity class passed to
     * shareImageToTarget.
     */
    @Throws(FileNotFoundException::class)
    fun shareImageToWeChat(activity: Activity, filePath: String, shareTitle: String) {
        shareImageToTarget(activity, filePath, shareTitle, PKG_WECHAT, CLS_WECHAT_IMAGE)
    }

    @Throws(FileNotFoundException::class)
    fun shareImageToWeChatTimeline(activity: Activity, filePath: String, shareTitle: String) {
        shareImageToTarget(activity, filePath, shareTitle, PKG_WECHAT, CLASS_WECHAT_TIMELINE)
    }

    /**
     * Both web helpers defer to shareWebLink and differ only in platform: WEIXIN_CIRCLE here and
     * WEIXIN below.
     */
    fun shareWebToWeChatTimeline(
        activity: Activity,
        url: String,
        shareTitle: String,
        shareContent: String,
        shareImage: String
    ) {
        shareWebLink(
            activity, SHARE_MEDIA.WEIXIN_CIRCLE,
            url, shareTitle, shareContent, shareImage
        )
    }

    fun shareWebToWeChat(
        activity: Activity,
        url: String,
        shareTitle: String,
        shareContent: String,
        shareImage: String
    ) {
        shareWebLink(
            activity, SHARE_MEDIA.WEIXIN,
            url, shareTitle, shareContent, shareImage
        )
    }

    @Throws(FileNotFoundException::class)
    fun shareImageToQQ(activity: Activity, filePath: String, shareTitle: String) {
        shareImageToTarget(activity, filePath, shareTitle, PKG_QQ, CLS_QQ_JUMP)
    }

    @Throws(FileNotFoundException::class)
    fun shareImageToWeibo(activity: Activity, filePath: String, shareTitle: String) {
        shareImageToTarget(activity, filePath, shareTitle, PKG_WEIBO, CLS_WEIBO_COMPOSER)
    }


    @Throws(FileNotFoundException::class)
    private fun shareImageToTarget(
        activity: Activity, filePath: String, shareTitle: String,
        pkg: String, cls: String
    ) {
        sendFileIntent(activity, IMAGE_TYPE, filePath, shareTitle, pkg, cls)
    }

    /**
     * The intent names both package and component so that only that activity is targeted, carries
     * the Uri from FileUtils.getUri with read and write grants, and is wrapped in a chooser titled
     * shareTitle started with request code 1001.
     */
    @Throws(FileNotFoundException::class)
    private fun sendFileIntent(activity: Activity, type: String, filePath: String, shareTitle: String, pkg: String, cls: String) {
        if (isAppInstalled(activity, pkg)) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.setPackage(pkg)
            intent.type = type
            intent.component = ComponentName(pkg, cls)
            intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(filePath))
            activity.startActivityForResult(Intent.createChooser(intent, shareTitle), 1001)
        } else {
            Toast.makeText(activity, R.string.toast_platform_not_install, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * The text counterpart of sendFileIntent: it puts the string in EXTRA_TEXT and sets no Uri
     * grant flags.
     */
    private fun shareTextToTarget(
        activity: Activity,
        text: String,
        chooserTitle: String,
        pkg: String,
        cls: String
    ) {
        if (isAppInstalled(activity, pkg)) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setPackage(pkg)
            intent.type = TEXT_TYPE
            intent.component = ComponentName(pkg, cls)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), 1001)
        } else {
            Toast.makeText(activity, R.string.toast_platform_not_install, Toast.LENGTH_SHORT)
                .show()
        }
    }


    /**
     * The shareFileTo methods each wrap shareLocalFile with a fixed platform.
     */
    fun shareFileToWeChat(activity: Activity, umShareAPI: UMShareAPI, filePath: String) {
        shareLocalFile(activity, umShareAPI, SHARE_MEDIA.WEIXIN, filePath)
    }

    fun shareFileToWeChatTimeline(
        activity: Activity,
        umShareAPI: UMShareAPI,
        filePath: String
    ) {
        shareLocalFile(activity, umShareAPI, SHARE_MEDIA.WEIXIN_CIRCLE, filePath)
    }

    fun shareFileToQQ(activity: Activity, umShareAPI: UMShareAPI, filePath: String) {
        shareLocalFile(activity, umShareAPI, SHARE_MEDIA.QQ, filePath)
    }

    fun shareFileToWeibo(activity: Activity, umShareAPI: UMShareAPI, filePath: String) {
        shareLocalFile(activity, umShareAPI, SHARE_MEDIA.SINA, filePath)
    }

    /**
     * No callback is set on ShareAction, so the caller is not told whether the share succeeded.
     */
    fun shareLocalFile(
        activity: Activity,
        umShareAPI: UMShareAPI,
        platform: SHARE_MEDIA,
        localFilePath: String
    ) {
        val uMImage = UMImage(activity, File(localFilePath))
        if (umShareAPI.isInstall(activity, platform)) {
            ShareAction(activity)
                .setPlatform(platform)
                .withText("")
                .withMedia(uMImage)
                .share()
        } else {
            Toast.makeText(activity, R.string.toast_platform_not_install, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Gets its own UMShareAPI from the activity instead of taking one as a parameter, and like
     * shareLocalFile it sets no callback.
     */
    fun shareWebLink(
        activity: Activity,
        platform: SHARE_MEDIA,
        url: String,
        shareTitle: String,
        shareContent: String,
        shareImage: String
    ) {
        if (UMShareAPI.get(activity).isInstall(activity, platform)) {
            val web = UMWeb(url)
            web.setTitle(shareTitle)
            web.setDescription(shareContent)
            web.setThumb(UMImage(activity, shareImage))
            ShareAction(activity)
                .setPlatform(platform)
                .withMedia(web)
                .share()
        } else {
            Toast.makeText(activity, R.string.toast_platform_not_install, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package; the exception is caught
     * and printed, leaving packageInfo null and the result false.
     */
    private fun isAppInstalled(activity: Activity, pkg: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = activity.packageManager.getPackageInfo(pkg, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return packageInfo != null
    }

}
