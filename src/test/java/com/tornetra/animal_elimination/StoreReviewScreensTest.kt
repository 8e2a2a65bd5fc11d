/*
 * Runs the store-review screens of MainGameActivity's navigation graph, plus
 * CustomerServiceActivity, under Robolectric. openMenu builds the activity, lets its start-up
 * posts run and keeps its NavController, so later checks can read the current destination. tap
 * idles the main looper after every click, so navigation and dialogs have taken effect when a
 * check runs. The quiz tests compare the screens with the same asset JSON the screens read.
 * Feedback tests start the stub server and look for the submitted rows in its sqlite store.
 */
package com.tornetra.animal_elimination

import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tornetra.animal_elimination.common.ServerUrls
import com.tornetra.animal_elimination.ui.activity.CustomerServiceActivity
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.ui.dialog.AuditWrongAnswerDialog
import com.tornetra.animal_elimination.ui.dialog.CleanAnimalRightAnswerDialog
import com.tornetra.animal_elimination.ui.dialog.CountAnimalRightAnswerDialog
import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID

/** The store-review screens (menu, the two quizzes, feedback) as MainGameActivity's graph and CustomerServiceActivity host them. */
@RunWith(RobolectricTestRunner::class)
class StoreReviewScreensTest {
    /**
     * Set by openMenu. Tests must call openMenu before using tap, text or grid.
     */
    private lateinit var main: MainGameActivity
    private lateinit var nav: NavController

    private fun openMenu() {
        main = Robolectric.buildActivity(MainGameActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // Looked up after the looper has idled, so the nav host fragment exists.
        nav = Navigation.findNavController(main, R.id.fragment_main)
        // Lets delayed main-looper work queued during start run, up to 200 ms of looper time,
        // before any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    private fun tap(id: Int) { main.findViewById<View>(id).performClick(); ShadowLooper.idleMainLooper() }
    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun levels(name: String) = JSONArray(main.assets.open(name).reader().readText())
    /**
     * Passes 1080 and 1920 as raw measure specs. Their mode bits are zero, which is UNSPECIFIED.
     * The layout then gives the grid 1080 by 1920 px, so it binds view holders and
     * findViewHolderForAdapterPosition can return them.
     */
    private fun grid() = main.findViewById<RecyclerView>(R.id.rv_animal).also { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }
    private fun latest(): Dialog = ShadowDialog.getLatestDialog()
    private fun answerButtons() = listOf(R.id.tv_left_top, R.id.tv_right_top, R.id.tv_left_bottom, R.id.tv_right_bottom)
        .map { id -> id to text(id).removeSuffix("只").toInt() }

    @Test
    fun menuOpensEachScreenAndBackReturns() {
        openMenu()
        for ((entry, dest) in listOf(R.id.tv_audit_clean_animal to R.id.cleanAnimalFragment,
                R.id.tv_audit_count_animal to R.id.countAnimalFragment, R.id.iv_audit_customer_service to R.id.customerServiceFragment)) {
            tap(entry)
            assertEquals(dest, nav.currentDestination?.id)
            // Back from each child screen returns to auditFragment, so the next entry is tapped
            // from the menu again.
            tap(R.id.iv_titlebar_back)
            assertEquals(R.id.auditFragment, nav.currentDestination?.id)
        }
        // Going back from a child screen never finishes the activity.
        assertFalse(main.isFinishing)
        tap(R.id.tv_user_protocol)
        val protocol = shadowOf(main).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, protocol.component?.className)
        // The agreement and privacy links open CommonWebViewActivity with their url in the htmlUrl
        // extra.
        assertEquals(ServerUrls.agreementUrl(), protocol.getStringExtra("htmlUrl"))
        tap(R.id.tv_privacy)
        assertEquals(ServerUrls.privacyUrl(), shadowOf(main).nextStartedActivity.getStringExtra("htmlUrl"))
        tap(R.id.tv_cancel_account)
        // The cancel-account entry shows an AlertDialog instead of leaving the screen.
        assertTrue(latest() is AlertDialog && latest().isShowing)
    }

    @Test
    fun cleanQuizRightAnswerAdvancesWrongKeepsLevel() {
        openMenu()
        tap(R.id.tv_audit_clean_animal)
        val first = levels("audit_clean_animal.json").getJSONObject(0)
        val rv = grid()
        assertEquals(first.getJSONArray("urls").length(), rv.adapter!!.itemCount)
        // Each grid image carries its level url as its tag, so the tag can be matched against the
        // asset.
        assertEquals(first.getJSONArray("urls").getString(1), rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.iv_animal).tag)
        val right = first.getInt("rightIndex")
        // Picks a wrong cell next to the right one. For rightIndex 3, (3 + 1) % 4 gives 0.
        rv.findViewHolderForAdapterPosition((right + 1) % 4)!!.itemView.performClick()
        assertTrue(latest() is AuditWrongAnswerDialog)
        latest().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("第1关", text(R.id.tv_lavel))
        // The grid is laid out again, since the wrong-answer dialog has come and gone.
        grid().findViewHolderForAdapterPosition(right)!!.itemView.performClick()
        assertTrue(latest() is CleanAnimalRightAnswerDialog)
        // The right-answer dialog shows the level's desc text.
        assertEquals(first.getString("desc"), latest().findViewById<TextView>(R.id.tv_content).text.toString())
        latest().findViewById<View>(R.id.tv_next).performClick()
        // tv_next closes the dialog and moves on to the next level.
        assertFalse(latest().isShowing)
        assertEquals("第2关", text(R.id.tv_lavel))
        // The question title ends with the next level's name.
        assertTrue(text(R.id.tv_question_title).endsWith(levels("audit_clean_animal.json").getJSONObject(1).getString("name")))
    }

    @Test
    fun cleanQuizWrapsAfterTwentyLevels() {
        openMenu()
        tap(R.id.tv_audit_clean_animal)
        val all = levels("audit_clean_animal.json")
        // Twenty right answers in a row. The label is expected back at level 1, so the asset's
        // twenty levels repeat.
        for (i in 0 until 20) {
            grid().findViewHolderForAdapterPosition(all.getJSONObject(i).getInt("rightIndex"))!!.itemView.performClick()
            latest().findViewById<View>(R.id.tv_next).performClick()
        }
        assertEquals("第1关", text(R.id.tv_lavel))
    }

    @Test
    fun countQuizRightAnswerAdvancesWrongKeepsLevel() {
        openMenu()
        tap(R.id.tv_audit_count_animal)
        val rightCount = levels("audit_count_animal.json").getJSONObject(0).getInt("rightCount")
        val answers = answerButtons()
        // Chooses the first button whose count differs from the right count.
        main.findViewById<View>(answers.first { it.second != rightCount }.first).performClick()
        assertTrue(latest() is AuditWrongAnswerDialog)
        latest().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("第1关", text(R.id.tv_lavel))
        // single fails unless exactly one button shows the right count.
        main.findViewById<View>(answers.single { it.second == rightCount }.first).performClick()
        assertTrue(latest() is CountAnimalRightAnswerDialog)
        latest().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("第2关", text(R.id.tv_lavel))
    }

    /** Every level: 2 columns for 4 images, else 3; four distinct counts in 1-9, one of them right; wraps after 20. */
    @Test
    fun countQuizLevelsColumnsAndAnswers() {
        openMenu()
        tap(R.id.tv_audit_count_animal)
        val all = levels("audit_count_animal.json")
        // Runs 21 times, and i % 20 maps the last run back to level 0. Twenty-one right answers
        // end on the second level.
        for (i in 0..20) {
            val level = all.getJSONObject(i % 20)
            val rv = grid()
            assertEquals(level.getJSONArray("urls").length(), rv.adapter!!.itemCount)
            // Four images use two columns. Every other image count uses three.
            assertEquals(if (rv.adapter!!.itemCount == 4) 2 else 3, (rv.layoutManager as GridLayoutManager).spanCount)
            val counts = answerButtons().map { it.second }
            // The four buttons show four different counts, all from 1 to 9.
            assertEquals(4, counts.toSet().size)
            assertTrue(counts.all { it in 1..9 })
            assertEquals(1, counts.count { it == level.getInt("rightCount") })
            main.findViewById<View>(answerButtons().single { it.second == level.getInt("rightCount") }.first).performClick()
            latest().findViewById<View>(R.id.tv_confirm).performClick()
        }
        assertEquals("第2关", text(R.id.tv_lavel))
    }

    @Test
    fun feedbackPostsToServerThanksAndCloses() {
        TestSupport.ensureServer()
        val activity = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        // A random suffix keeps this run's row apart from rows left in the store by earlier runs.
        val content = "feedback " + UUID.randomUUID()
        activity.findViewById<TextView>(R.id.et_content).text = content
        activity.findViewById<TextView>(R.id.et_contact).text = "13800000000"
        activity.findViewById<View>(R.id.tv_commit).performClick()
        // The submit request runs in the background. The activity finishes, and the thanks toast
        // appears, only after the server answers.
        TestSupport.waitUntil { activity.isFinishing }
        assertEquals("提交成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast())
        // Exactly one stored row, with both fields in order. A second submit of the same content
        // would make the list longer.
        assertEquals(listOf(content, "13800000000"), storedFeedback(content))
    }

    /** An empty problem or contact only toasts; nothing reaches the server and the screen stays. */
    @Test
    fun feedbackNeedsProblemAndContact() {
        TestSupport.ensureServer()
        val activity = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        val content = "feedback " + UUID.randomUUID()
        activity.findViewById<View>(R.id.tv_commit).performClick()
        // Submitting with no problem text toasts first, before the contact is checked.
        assertEquals("请先填写您的问题", ShadowToast.getTextOfLatestToast())
        activity.findViewById<TextView>(R.id.et_content).text = content
        activity.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请填写您的联系方式", ShadowToast.getTextOfLatestToast())
        // Gives any background request time to reach the server before checking that nothing was
        // stored and that the screen stayed.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)
        assertEquals(emptyList<String>(), storedFeedback(content))
    }

    /** The stub server's stored feedback with this content. */
    private fun storedFeedback(content: String) =
        TestSupport.storeRows("select content, contact from feedback where content = ?", content).flatten()
}
