/*
 * Gives web-page fragments a shared base. The layout id goes to the androidx Fragment constructor.
 * Subclasses supply init() and a back-press handler. Visibility-related lifecycle callbacks are
 * passed to the analytics tracking helper after super.
 */
package com.tornetra.animal_elimination.web

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

abstract class BaseX5WebFragment(resId: Int): Fragment(resId) {
    abstract fun init()
    /**
     * Returns whether the fragment consumed the back press; nothing in this class calls it, so the
     * host must forward back presses itself.
     */
    abstract public fun onBackPressed(): Boolean

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init() runs once the view exists, so subclasses can look up their child views there.
        init()
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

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
