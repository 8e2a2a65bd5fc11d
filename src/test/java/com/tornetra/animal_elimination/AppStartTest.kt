/*
 * Boots the app under Robolectric from its launcher intent and checks the hand-off.
 * TransferActivity must start MainGameActivity, and that activity, built from the forwarded
 * intent, must inflate its start view and its navigation host. The whole view tree is then printed
 * for inspection.
 */
package com.tornetra.animal_elimination

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The app starts from its launcher: AppContext is created, TransferActivity hands on, MainGameActivity is up. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherHandsOnToMainGameActivity() {
        assertNotNull(AppContext.instance)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val transfer = Robolectric.buildActivity(TransferActivity::class.java, launch).setup().get()
        // Robolectric does not follow a start by itself, so the intent TransferActivity issued is
        // read back from its shadow and replayed below.
        val next = shadowOf(transfer).nextStartedActivity
        assertEquals(MainGameActivity::class.java.name, next.component?.className)

        val main = Robolectric.buildActivity(MainGameActivity::class.java, next).setup().get()
        // Runs the work posted to the main thread during setup, so the views checked next are in
        // place.
        ShadowLooper.idleMainLooper()
        assertNotNull(main.findViewById<View>(R.id.sv_main_start))
        assertNotNull(main.findViewById<View>(R.id.fragment_main))
        println(dump(main.window.decorView, ""))
    }

    /** The view tree with its texts, as the start command shows it. */
    private fun dump(v: View, indent: String): String {
        // Ids made at runtime have no resource entry and throw here, so they print with an empty
        // name.
        val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val vis = if (v.visibility == View.VISIBLE) "" else " (hidden)"
        val sb = StringBuilder("$indent${v.javaClass.simpleName} $id$text$vis\n")
        if (v is ViewGroup) for (i in 0 until v.childCount) sb.append(dump(v.getChildAt(i), "$indent  "))
        return sb.toString()
    }
}
