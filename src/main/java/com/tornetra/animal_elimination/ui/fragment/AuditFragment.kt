/*
 * Shows a menu screen whose six tappable views lead to two quiz screens, a customer-service
 * screen, the ad SDK's logout page, and two web pages for the user agreement and the privacy
 * policy. onViewCreated registers the fragment itself as the one click listener for all six views,
 * and onClick branches on the tapped view's id. Status-bar styling is applied 100 ms after the
 * view is created. Each lifecycle override calls super and then forwards the event to the
 * analytics FragmentTrackHelper.
 */
package com.tornetra.animal_elimination.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.ServerUrls
import com.tornetra.animal_elimination.ui.widget.StrokeTextView

class AuditFragment : Fragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_audit, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All six views share this fragment as their listener, so a new clickable view needs both
        // a registration here and a matching id branch in onClick.
        requireView().findViewById<StrokeTextView>(R.id.tv_audit_clean_animal).setOnClickListener(this)
        requireView().findViewById<StrokeTextView>(R.id.tv_audit_count_animal).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_audit_customer_service).setOnClickListener(this)
        requireView().findViewById<StrokeTextView>(R.id.tv_cancel_account).setOnClickListener(this)
        requireView().findViewById<StrokeTextView>(R.id.tv_user_protocol).setOnClickListener(this)
        requireView().findViewById<StrokeTextView>(R.id.tv_privacy).setOnClickListener(this)
        // The styling is posted 100 ms later, and the isAdded check skips it if the fragment has
        // left its activity in the meantime, because ImmersionBar.with(this) works through the
        // fragment's host.
        view.postDelayed({
            if (isAdded) {
                ImmersionBar.with(this)
                    .reset()
                    .flymeOSStatusBarFontColor(android.R.color.black)
                    .statusBarDarkFont(true, 0.2f)
                    .transparentStatusBar()
                    .init()
            }
        }, 100)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }
    override fun onClick(v: View?) {
        // v is nullable, so a null view or an id with no branch does nothing here but still
        // reaches the tracking call below.
        when (v?.id) {
            R.id.tv_audit_clean_animal -> findNavController().navigate(R.id.action_to_clean_animal)
            R.id.tv_audit_count_animal -> findNavController().navigate(R.id.action_to_count_animal)
            R.id.iv_audit_customer_service -> findNavController().navigate(R.id.action_to_costomer_service)
            R.id.tv_cancel_account -> SceneAdSdk.openLogoutPage(requireActivity())
            // The two web branches differ only in the URL put under the "htmlUrl" extra, and both
            // start CommonWebViewActivity with FLAG_ACTIVITY_NEW_TASK.
            R.id.tv_user_protocol -> {
                val intent = Intent(requireActivity(), CommonWebViewActivity::class.java)
                intent.putExtra("htmlUrl", ServerUrls.agreementUrl())
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            R.id.tv_privacy -> {
                val intent = Intent(requireActivity(), CommonWebViewActivity::class.java)
                intent.putExtra("htmlUrl", ServerUrls.privacyUrl())
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
        // Click tracking runs after every dispatch, whether or not an id branch matched.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * These overrides report visibility changes to the analytics helper after the framework's own
     * handling.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
