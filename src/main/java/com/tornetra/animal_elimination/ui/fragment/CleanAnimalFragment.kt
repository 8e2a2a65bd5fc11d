/*
 * Runs a picture quiz. It loads its levels from a bundled JSON asset, shows the current level's
 * images in a two-column grid, and checks each tapped grid position against that level's right
 * index. The flow is onViewCreated, then initData, then updateLevel. updateLevel copies the
 * level's right index and description into fields that answerQuestion later reads. A right answer
 * opens a dialog whose callback calls nextQuestion, which moves to the next level and rebuilds the
 * grid, wrapping back to the first level after level 20. A wrong answer shows a dialog and keeps
 * the current level.
 */
package com.tornetra.animal_elimination.ui.fragment

import android.content.res.AssetManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.MediaGridInset
import com.tornetra.animal_elimination.http.bean.CleanAnimalData
import com.tornetra.animal_elimination.ui.adapter.AuditAnimalAdapter
import com.tornetra.animal_elimination.ui.dialog.AuditWrongAnswerDialog
import com.tornetra.animal_elimination.ui.dialog.CleanAnimalRightAnswerDialog
import com.tornetra.animal_elimination.ui.widget.StrokeTextView
import com.tornetra.animal_elimination.ui.widget.TitleBar
import com.tornetra.animal_elimination.utils.DisplayUtils
import java.io.BufferedReader
import java.io.InputStreamReader

class CleanAnimalFragment : Fragment(), OnItemClickListener,
    TitleBar.OnBackClickListener {

    /**
     * Parsed levels. initData fills this list only while it is empty, so when onViewCreated runs
     * again on the same instance, the levels are not added twice and mCurLevel keeps its value.
     */
    private val mCleanAnimalDatas = ArrayList<CleanAnimalData>()
    /**
     * Zero-based index into mCleanAnimalDatas. It is shown to the player as mCurLevel + 1.
     */
    private var mCurLevel = 0
    private var mAdapter: AuditAnimalAdapter? = null
    /**
     * Grid position of the correct image for the current level. updateLevel copies it here, and
     * answerQuestion compares taps against it.
     */
    private var mRightAnswerIndex = 0
    private var mAnswerDesc: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_clean_animal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        requireView().findViewById<TitleBar>(R.id.tb_title).setOnBackClickListener(this)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * Reads the whole asset line by line into one string, dropping line breaks, which JSON
     * tolerates. If reading fails, the trace is printed and the string stays empty. Gson then
     * yields null for empty input, nothing is added, and updateLevel leaves the screen unchanged.
     */
    private fun initData() {
        val stringBuilder = StringBuilder()
        try {
            val assetManager: AssetManager = resources.assets
            val inputStream = assetManager.open("audit_clean_animal.json")
            val inputStreamReader = InputStreamReader(inputStream)
            val bufferedReader = BufferedReader(inputStreamReader)
            while (true) {
                val line = bufferedReader.readLine() ?: break
                stringBuilder.append(line)
            }
            bufferedReader.close()
            inputStreamReader.close()
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val result = stringBuilder.toString()
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // CleanAnimalData objects instead of generic maps.
        val listTypeToken = object : TypeToken<List<CleanAnimalData?>?>() {} as TypeToken<List<CleanAnimalData>>
        val gson = Gson()
        val cleanAnimalDataList = gson.fromJson<List<CleanAnimalData>?>(result, listTypeToken.type)
        if (mCleanAnimalDatas.isEmpty() && cleanAnimalDataList != null) {
            if (!cleanAnimalDataList.isEmpty()) {
                mCleanAnimalDatas.addAll(cleanAnimalDataList)
            }
        }
        updateLevel()
    }

    /**
     * Builds a fresh adapter for the current level's URLs, relabels the screen, and resizes the
     * grid. It does nothing when no levels were loaded.
     */
    private fun updateLevel() {
        if (mCleanAnimalDatas.isNotEmpty()) {
            val cleanAnimalData = mCleanAnimalDatas[mCurLevel]
            cleanAnimalData.urls.size
            val cleanAnimalList = cleanAnimalData.urls
            mAdapter = AuditAnimalAdapter(cleanAnimalList)
            mAdapter?.setOnItemClickListener(this)
            val gridLayoutManager = GridLayoutManager(activity, 2)
            requireView().findViewById<RecyclerView>(R.id.rv_animal).layoutManager = gridLayoutManager
            // The old inset decoration is removed before a new one is added, so repeated calls
            // from nextQuestion do not stack the spacing.
            if (requireView().findViewById<RecyclerView>(R.id.rv_animal).itemDecorationCount > 0) {
                requireView().findViewById<RecyclerView>(R.id.rv_animal).removeItemDecorationAt(0)
            }
            requireView().findViewById<RecyclerView>(R.id.rv_animal).addItemDecoration(
                MediaGridInset(2, resources.getDimensionPixelSize(R.dimen.dist_16), false)
            )
            requireView().findViewById<RecyclerView>(R.id.rv_animal).adapter = mAdapter
            requireView().findViewById<StrokeTextView>(R.id.tv_lavel).text = "第${mCurLevel + 1}关"
            val name = cleanAnimalData.name
            requireView().findViewById<StrokeTextView>(R.id.tv_question_title).text = "请点击消除画面中的${name}"
            mRightAnswerIndex = cleanAnimalData.rightIndex
            mAnswerDesc = cleanAnimalData.desc
            // two rows of items plus the spacing between them
            val screenWidth: Int = DisplayUtils.screenWidth()
            // For example, with a screen 1080 px wide where dp(52f) gives 156 and dp(16f) gives
            // 48, itemWidth is (1080 − 156) / 2 = 462 and recyclerHeight is 462 × 2 + 48 = 972.
            val itemWidth = (screenWidth - DisplayUtils.dp(52f)) / 2
            val recyclerHeight = itemWidth * 2 + DisplayUtils.dp(16f)
            val layoutParams: ViewGroup.LayoutParams =
                requireView().findViewById<RecyclerView>(R.id.rv_animal).layoutParams
            layoutParams.height = recyclerHeight
            requireView().findViewById<RecyclerView>(R.id.rv_animal).layoutParams = layoutParams
        }
    }

    /**
     * Advances to the next level and wraps to index 0 once the counter reaches 20. The bound is
     * fixed here and does not depend on the number of loaded levels.
     */
    private fun nextQuestion() {
        mCurLevel++
        if (mCurLevel >= 20) {
            mCurLevel = 0
        }
        updateLevel()
    }

    /**
     * A wrong tap only shows a dialog and leaves the level unchanged. A right tap advances only
     * when the dialog's callback runs, and that callback also passes its argument to click
     * tracking.
     */
    private fun answerQuestion(position: Int) {
        if (position == mRightAnswerIndex) {
            CleanAnimalRightAnswerDialog(requireActivity(), mAnswerDesc ?: "") {
                nextQuestion()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }.showDialog()
        } else {
            AuditWrongAnswerDialog(requireActivity()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }.showDialog()
        }
    }

    /**
     * Pops this screen off the navigation back stack.
     */
    override fun onBackClick() {
        findNavController().popBackStack()
    }

    /**
     * The adapter position equals the grid index, which is what answerQuestion compares with
     * mRightAnswerIndex.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        answerQuestion(position)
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
