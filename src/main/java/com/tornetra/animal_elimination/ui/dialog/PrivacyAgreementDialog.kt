/*
 * Shows a consent dialog with a welcome title and an HTML notice holding two inline links, and
 * passes the two button clicks to listeners supplied by the caller. onCreate builds the notice
 * with Html.fromHtml. It then copies the text into a SpannableStringBuilder with all spans removed
 * and puts a LinkSpan back at each link's range. A tap on a link therefore opens X5WebActivity
 * with the agreement or privacy URL instead of using the default URL handling. Agree calls its
 * listener and then dismisses the dialog; disagree only calls its listener. Every button and link
 * click is reported through SensorsDataAutoTrackHelper.
 */
package com.tornetra.animal_elimination.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.Analytics
import com.tornetra.animal_elimination.common.ServerUrls
import com.tornetra.animal_elimination.web.X5WebActivity
import java.lang.ref.WeakReference

class PrivacyAgreementDialog(
    val activity: Activity, private val disagreeClickListener: View.OnClickListener?, private val agreeClickListener: View.OnClickListener?
) : AppCompatDialog(activity), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches cannot close the dialog, so it stays up until a button
        // handler or the caller dismisses it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val inflater = LayoutInflater.from(activity)
        val rootView = inflater.inflate(R.layout.dialog_privacy_agreement, null)
        setContentView(rootView)

        val tvTitle = rootView.findViewById<TextView?>(R.id.tv_title)
        val tvContent = rootView.findViewById<TextView?>(R.id.tv_content)
        val btnDisagree = rootView.findViewById<View>(R.id.btn_disagree)
        val btnAgree = rootView.findViewById<View>(R.id.btn_agree)
        setWindowSize()
        val title = "欢迎使用${activity.resources.getString(R.string.app_name)}"
        tvTitle?.text = title
        val contentBuilder = StringBuilder()
        // The href values 'user_protocol' and 'privacy' are not real URLs: they come back as
        // URLSpan.url and LinkSpan.onClick compares against them, so renaming one here means
        // renaming it there too.
        contentBuilder.append("尊敬的用户：<br>　　${title}。<br>　　请您在使用前仔细阅读")
            .append("<a style=\"text-decoration:none;\" href='user_protocol'><font color=\"#12A7FF\">《用户服务协议》</font></a>")
            .append("和").append("<a style=\"text-decoration:none;\" href='privacy'><font color=\"#12A7FF\">《隐私政策》</font></a>")
            .append("，点击同意即代表您已阅读并同意。")
        tvContent?.text = Html.fromHtml(contentBuilder.toString())
        // Hides the background highlight that LinkMovementMethod draws behind a pressed link.
        tvContent?.highlightColor = Color.TRANSPARENT
        tvContent?.movementMethod = LinkMovementMethod.getInstance()
        val text = tvContent?.text ?: ""
        val end = text.length
        val spannableText = tvContent?.text as Spannable
        // Start and end offsets read from the fromHtml result also fit the copy below, because the
        // copy has the same characters and only its spans are cleared.
        val urlSpans = spannableText.getSpans(0, end, URLSpan::class.java)
        val ssb = SpannableStringBuilder(text)
        // Clearing removes the URLSpans and also the font-color spans from the HTML, so the
        // visible link color comes only from LinkSpan.updateDrawState.
        ssb.clearSpans()
        // Replace the HTML link spans with spans that open the agreement pages
        urlSpans.forEach { span ->
            val url = span.url
            val myURLSpan = LinkSpan(url, activity)
            ssb.setSpan(myURLSpan, spannableText.getSpanStart(span), spannableText.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvContent.text = ssb
        btnDisagree.setOnClickListener(this)
        btnAgree.setOnClickListener(this)
    }

    /**
     * Uses a transparent window background so the layout's own drawable shows, sizes the window to
     * its content and centers it.
     */
    private fun setWindowSize() {
        val dialogWindow = window
        dialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)
        val layoutParams = dialogWindow?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams?.gravity = Gravity.CENTER
        dialogWindow?.attributes = layoutParams
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_disagree -> {
                disagreeClickListener?.onClick(v)
            }

            R.id.btn_agree -> {
                agreeClickListener?.onClick(v)
                // The agree listener runs before dismiss, so it still sees the dialog as showing.
                dismiss()
            }
        }
        // Runs for every click, including clicks on views whose id matches neither button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Keeps only a weak reference to the context. If that context has been collected, a tap just
     * records the click and returns.
     */
    private class LinkSpan(private val clickString: String, mContext: Context) : ClickableSpan() {
        private val contextRef: WeakReference<Context> = WeakReference(mContext)
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            // Removes the underline and sets a fixed link color, replacing the font colors dropped
            // by clearSpans.
            ds.color = Color.parseColor("#0E7BC2")
        }

        override fun onClick(widget: View) {
            if (contextRef.get() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                return
            }
            // An href other than the two known values opens nothing; the click is still tracked
            // below.
            if (clickString == "user_protocol") {
                val intent = Intent(contextRef.get(), X5WebActivity::class.java)
                intent.putExtra("url", ServerUrls.agreementUrl())
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                contextRef.get()?.startActivity(intent)
                Analytics.trackElementClick("启动页", 18, "服务协议")
            } else if (clickString == "privacy") {
                val intent = Intent(contextRef.get(), X5WebActivity::class.java)
                intent.putExtra("url", ServerUrls.privacyUrl())
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                contextRef.get()?.startActivity(intent)
                Analytics.trackElementClick("启动页", 18, "隐私政策")
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(widget)
        }

    }
}
