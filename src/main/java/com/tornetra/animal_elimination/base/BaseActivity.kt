/*
 * Serves as the base for activities: onCreate runs a fixed order of pre-content hook, layout
 * inflation, status bar hiding and subclass init, while onResume and onPause report sessions to
 * the analytics agent. RxJava subscriptions passed to addRequest are kept in one container and
 * disposed when the activity is destroyed. Helpers cover toasts, opening this app's system
 * settings page, finding a fragment under the navigation host, and debug logging tagged with the
 * concrete class name.
 */
package com.tornetra.animal_elimination.base

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast.LENGTH_SHORT

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import com.blankj.utilcode.util.BarUtils
import com.umeng.analytics.MobclickAgent
import com.tornetra.animal_elimination.AppContext

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

import android.widget.Toast
import com.orhanobut.logger.Logger

/**
 * Activity基类
 */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    /**
     * Holds every non-null subscription passed to addRequest; clear in onDestroy disposes them all
     * and leaves the container reusable.
     */
    private val mRequestDisposable = CompositeDisposable()

    protected val PERMISSION_ARRAY_INIT = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    abstract fun getLayoutId(): Int

    abstract fun init(savedInstanceState: Bundle?)

    open fun beforeContentView() {}

    open fun initStatusBar() {
        BarUtils.setStatusBarVisibility(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView so subclasses can run code before the layout is inflated;
        // init comes last, so the views already exist when it runs.
        beforeContentView()
        setContentView(getLayoutId())
        initStatusBar()
        init(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)

    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        mRequestDisposable.clear()
    }

    protected fun addRequest(disposable: Disposable?) {
        if (disposable != null) {
            mRequestDisposable.add(disposable)
        }
    }

    fun <F : Fragment> AppCompatActivity.getFragment(
        fragmentClass: Class<F>
    ): F? {
        // Assumes the first fragment of the support manager is the NavHostFragment; its child
        // manager holds the destinations, and the first one whose class is fragmentClass or a
        // subclass is returned.
        val fragment = this.supportFragmentManager.fragments.first() as NavHostFragment
        fragment.childFragmentManager.fragments.forEach {
            if (fragmentClass.isAssignableFrom(it.javaClass)) {
                return it as F
            }
        }
        return null
    }


    fun toast(text: String) {
        // Nothing is shown once the activity is finishing or destroyed, and empty text is ignored;
        // the toast is built with the application context.
        if (isFinishing || isDestroyed) {
            return
        }
        if (!TextUtils.isEmpty(text)) {
            val toast = Toast.makeText(AppContext.instance, text, LENGTH_SHORT)
            toast.show()
        }
    }

    protected fun toast(resId: Int) {
        val text = getString(resId)
        toast(text)
    }

    protected fun startAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    protected fun getActivityName(): String {
        return this.javaClass.name
    }

    protected fun logError(log: String) {
        Logger.d("\n******************************\n\t\tTag -> ${getActivityName()}\n\t\tLog -> $log\n******************************\n")
    }
}
