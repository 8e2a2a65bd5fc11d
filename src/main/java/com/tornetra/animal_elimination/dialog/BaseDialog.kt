/*
 * Provides a base for dialogs: onCreate inflates the subclass layout, sizes and places the window
 * through overridable getters, then hands the view to init. Callers chain the callback setters,
 * which return the dialog itself, before showing it; subclasses reach the confirm listener through
 * getConfirmClick. showDialog and hideDialog act only when the showing state would change, so
 * repeated calls do nothing.
 */
package com.tornetra.animal_elimination.dialog

import android.app.Activity
import android.content.DialogInterface.OnDismissListener
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialog

/**
 * dialog基类
 */
abstract class BaseDialog(activity: Activity) : AppCompatDialog(activity) {
    private var mConfirmClickListener: View.OnClickListener? = null
    private var mCancelClickListener: View.OnClickListener? = null
    private var mCloseClickListener: View.OnClickListener? = null
    private var mDismissListener: OnDismissListener? = null
    private var isAutoDismiss: Boolean = true

    @LayoutRes
    abstract fun getLayout(): Int

    fun confirmClickCallback(clickListener: View.OnClickListener?) = apply {
        mConfirmClickListener = clickListener
    }

    fun cancelClickCallback(clickListener: View.OnClickListener?) = apply {
        mCancelClickListener = clickListener
    }

    fun setAutoDissmiss(value: Boolean) = apply {
        isAutoDismiss = value
    }


    fun closeBtnCallback(clickListener: View.OnClickListener?) = apply {
        mCloseClickListener = clickListener
    }

    fun dismissCallback(listener: OnDismissListener?) = apply {
        mDismissListener = listener
    }

    open fun getConfirmClick() = mConfirmClickListener

    abstract fun init(view: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout id of 0 skips inflation, window sizing and init entirely.
        if (getLayout() != 0) {
            val view = LayoutInflater.from(context).inflate(getLayout(), null)
            setContentView(view)
            setWindowSize()
            init(view)
        }
    }

    open fun setWindowSize() {
        val window = window
        // An animation is set only for a positive style id, so the default of 0 leaves the
        // window's own animation in place.
        if (getDialogAnimation() > 0 && window != null) {
            window.setWindowAnimations(getDialogAnimation())
        }
        // The transparent background lets the inflated layout draw its own shape; the attributes
        // are read, changed and set back so the window applies them. The defaults give full width,
        // content height, centred, with no vertical offset.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window?.attributes
        lp?.width = getDialogWidth()
        lp?.height = getDialogHeight()
        lp?.gravity = getDialogGravity()
        lp?.y = getDistanceY()
        window?.attributes = lp
    }

    open fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    open fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    @StyleRes
    open fun getDialogAnimation(): Int {
        return 0
    }

    open fun getDialogGravity(): Int {
        return Gravity.CENTER
    }

    open fun getDistanceY(): Int {
        return 0
    }

    fun showDialog() {
        if (!isShowing) show()
    }

    fun hideDialog() {
        if (isShowing) dismiss()
    }
}
