/*
 * Builds a cancelable settings dialog that shows and edits the stored device id, channel and debug
 * flag. It also offers buttons to open a typed URL in X5WebActivity, open AdDebugActivity, run a
 * caller-supplied listener, and remove WEIXIN authorisation through UMShareAPI. Edits stay in the
 * views and in mIsDebugMode until confirm, which checks the device id, writes all three values
 * through AppPrefs and DebugModeHelper, runs onComfirmListener and dismisses. The other buttons
 * act at once and leave the dialog open. The window is a transparent, centred card 306 dp wide.
 */
package com.tornetra.animal_elimination.ui.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.handler.UMSSOHandler
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.ui.activity.AdDebugActivity
import com.tornetra.animal_elimination.utils.AppPrefs
import com.tornetra.animal_elimination.utils.ChannelUtils
import com.tornetra.animal_elimination.utils.DebugModeHelper
import com.tornetra.animal_elimination.utils.DeviceIdHelper
import com.tornetra.animal_elimination.utils.DisplayUtils
import com.tornetra.animal_elimination.web.X5WebActivity

open class DMDialog(val activity: Activity, val outsideDebugListener: View.OnClickListener?, val onComfirmListener: View.OnClickListener?)
    : AppCompatDialog(activity) {

    /**
     * Pending debug flag: loaded from DebugModeHelper in onCreate, changed by the checkbox, and
     * saved only when confirm is tapped.
     */
    private var mIsDebugMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_dm, null)
        setContentView(view)

        val etDeviceId: EditText? = view.findViewById(R.id.et_device_id)
        val etChannelId: EditText? = view.findViewById(R.id.et_channel_id)
        val etOaid: EditText? = view.findViewById(R.id.et_h5)
        val btnOaid: Button = view.findViewById(R.id.btn_h5)
        val cbhDebugMode: CheckBox = view.findViewById(R.id.cb_debug_mode)
        val btnConfirm: Button = view.findViewById(R.id.btn_confirm)
        val btnAdDebug: Button = view.findViewById(R.id.btn_ad_debug)
        val btnOutsideDebug: Button = view.findViewById(R.id.btn_outside_debug)
        val btnUnbindWechat: Button = view.findViewById(R.id.btn_unbind_wechat)
        setWindowSize()

        // 显示APP版本号
        val etAppVersion = findViewById<TextView>(R.id.tv_app_version)
        etAppVersion?.text = "版本号：1000"

        // 显示设备ID
        var deviceId = AppPrefs.getString("phoneId")
        // When no id is stored, a new one from DeviceIdHelper is only displayed; it is written to
        // AppPrefs only if the user confirms.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIdHelper.createDeviceId()
        }
        etDeviceId?.setText(deviceId)

        // 显示渠道号
        etChannelId?.setText(ChannelUtils.getChannel())

        // 当前是否在调试模式
        mIsDebugMode = DebugModeHelper.isDebugMode()
        cbhDebugMode.isChecked = !mIsDebugMode

        // 打开输入的H5页面
        btnOaid.setOnClickListener {
            // Empty text still passes the null check and is sent as the url extra.
            val oaid = etOaid?.text?.toString()
            if (oaid != null) {
                val intent = Intent(context, X5WebActivity::class.java)
                intent.putExtra("title", "h5页面")
                intent.putExtra("url", oaid)
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the dialog's context is
                // not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // 广告测试
        btnAdDebug.setOnClickListener {
            // Opens the ad test screen and keeps this dialog open.
            context.startActivity(Intent(context, AdDebugActivity::class.java))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // 其他测试
        btnOutsideDebug.setOnClickListener {
            // Only forwards the click; the dialog stays open and the caller decides what runs.
            outsideDebugListener?.onClick(it)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // 取消微信授权
        btnUnbindWechat.setOnClickListener {
            val shareApi: UMShareAPI = UMShareAPI.get(context)
            val handler: UMSSOHandler = shareApi.getHandler(SHARE_MEDIA.WEIXIN)
            // When WEIXIN is not authorised, nothing is requested and no toast appears; otherwise
            // exactly one of the callbacks below reports the outcome.
            if (handler.isAuthorize()) {
                handler.deleteAuth(object : UMAuthListener {
                    override fun onStart(platform: SHARE_MEDIA?) {
                    }

                    override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                        Toast.makeText(activity, "微信授权解除成功", Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                        Toast.makeText(activity, "微信授权解除失败", Toast.LENGTH_SHORT).show()
                    }

                    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                        Toast.makeText(activity, "微信授权解除操作被取消", Toast.LENGTH_SHORT).show()
                    }
                })
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // 确认
        btnConfirm.setOnClickListener {
            val channel = etChannelId?.text?.toString()
            val phoneId = etDeviceId?.text?.toString()
            // An empty device id aborts confirm with a toast and leaves the dialog open, with
            // nothing saved.
            if (TextUtils.isEmpty(phoneId)) {
                Toast.makeText(activity, "设备ID不能为空", Toast.LENGTH_SHORT).show()
            } else {
                // A null view falls back to an empty string, so a missing channel field saves an
                // empty channel.
                AppPrefs.putString("phoneId", phoneId ?: "")
                AppPrefs.saveChannel(channel ?: "")
                DebugModeHelper.setDebugMode(mIsDebugMode)
                Toast.makeText(activity, "切换成功，请重启游戏", Toast.LENGTH_SHORT).show()
                onComfirmListener?.onClick(it)
                // The caller's listener runs before dismiss, while the dialog is still showing.
                dismiss()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // 是否是调试版本的点击
        cbhDebugMode.setOnCheckedChangeListener { p0, p1 ->
            mIsDebugMode = !p1
            // This listener is registered after the initial isChecked assignment, so loading the
            // state neither changes mIsDebugMode nor sends a tracking event. mIsDebugMode stays
            // the opposite of the box state, as set at load.
            SensorsDataAutoTrackHelper.trackViewOnClick(p0)
        }

    }

    private fun setWindowSize() {
        val window = window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window?.attributes
        // Fixed 306 dp width with content height; a null window leaves the default layout.
        lp?.width = DisplayUtils.dp(306f)
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        window?.attributes = lp
    }
}
