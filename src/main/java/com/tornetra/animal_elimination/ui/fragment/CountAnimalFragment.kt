/*
 * Runs a counting quiz. Once the view exists it loads a list of levels from a bundled JSON asset.
 * It shows the current level's images in a grid and offers four numeric choices, one of which is
 * the level's right count. updateLevel rebuilds the grid, captions, grid height and answer buttons
 * from mCurLevel, and the buttons route through onClick to answerQuestion, which compares the
 * tapped slot with mRightAnswerIndex. A right answer opens a dialog whose click moves to the next
 * level, while a wrong answer only shows a dialog.
 */
package com.tornetra.animal_elimination.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.MediaGridInset
import com.tornetra.animal_elimination.http.bean.CountAnimalData
import com.tornetra.animal_elimination.ui.adapter.AuditAnimalAdapter
import com.tornetra.animal_elimination.ui.dialog.AuditWrongAnswerDialog
import com.tornetra.animal_elimination.ui.dialog.CountAnimalRightAnswerDialog
import com.tornetra.animal_elimination.ui.widget.StrokeTextView
import com.tornetra.animal_elimination.ui.widget.TitleBar
import com.tornetra.animal_elimination.utils.DisplayUtils
import java.io.BufferedReader
import java.io.InputStreamReader

class CountAnimalFragment : Fragment(), View.OnClickListener, TitleBar.OnBackClickListener {

    /**
     * Levels parsed from the asset; initData adds to it only while it is still empty, so showing
     * the view again does not append the levels twice.
     */
    private val mCountAnimalDatas = arrayListOf<CountAnimalData>()
    /**
     * Wrong numbers already placed on buttons for the current level, used by getRandomAnswer to
     * keep them distinct.
     */
    private val mAllAnswers = arrayListOf<Int>()

    /**
     * Zero-based index into mCountAnimalDatas, shown to the user as mCurLevel + 1.
     */
    private var mCurLevel: Int = 0
    /**
     * Button slot holding the right count: 0 left top, 1 right top, 2 left bottom, 3 right bottom,
     * matching the indexes onClick passes.
     */
    private var mRightAnswerIndex: Int = 0
    private var mAdapter: AuditAnimalAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_count_animal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        requireView().findViewById<TitleBar>(R.id.tb_title).setOnBackClickListener(this)
        requireView().findViewById<StrokeTextView>(R.id.tv_left_top).setOnClickListener(this)
        requireView().findViewById<StrokeTextView>(R.id.tv_right_top).setOnClickListener(this)
        requireView().findViewById<StrokeTextView>(R.id.tv_left_bottom).setOnClickListener(this)
        requireView().findViewById<StrokeTextView>(R.id.tv_right_bottom).setOnClickListener(this)
    }

    private fun initData(){

        val result = StringBuilder()
        // Reads the whole asset line by line and drops the line breaks, which the JSON parse does
        // not need; on a read failure the stack trace is printed and whatever was read so far is
        // parsed.
        try {
            val manager = resources.assets;
            val file = manager.open("audit_count_animal.json");
            val inputStreamReader = InputStreamReader(file);
            val bufferedReader = BufferedReader(inputStreamReader);
            var line: String?
            while (true) {
                line = bufferedReader.readLine()
                if (line == null) break
                result.append(line);
            }

            bufferedReader.close();
            inputStreamReader.close();
            file.close();
        } catch (e: Exception) {
            e.printStackTrace();
        }

        // The TypeToken subclass carries the full List<CountAnimalData> type, so Gson builds typed
        // elements rather than generic maps.
        val datas =
            Gson().fromJson<List<CountAnimalData>>(result.toString(), CountAnimalListToken().type)
        if ((mCountAnimalDatas?.isEmpty() == true) && datas != null && datas.isNotEmpty()) {
            mCountAnimalDatas.addAll(datas)
        }
        updateLevel()
    }

    private fun updateLevel(){
        // With no levels loaded the screen keeps its layout defaults, and the buttons still answer
        // against slot 0.
        if (mCountAnimalDatas.isEmpty()) return
        val curData = mCountAnimalDatas[mCurLevel]
        val totalCount = curData.urls.size
        val spanCount:Int
        val padding :Int
        // Four images use a 2-column grid with the larger gap; any other count uses 3 columns with
        // the smaller one.
        if (totalCount == 4){
            spanCount =  2
            padding = R.dimen.dist_16
        } else {
            spanCount = 3
            padding = R.dimen.dist_9
        }
        mAdapter = AuditAnimalAdapter(curData.urls)
        requireView().findViewById<RecyclerView>(R.id.rv_animal).layoutManager = GridLayoutManager(activity, spanCount)
        // Removing the previous inset first keeps decorations from stacking up each time a level
        // is shown.
        if (requireView().findViewById<RecyclerView>(R.id.rv_animal).itemDecorationCount > 0) {
            requireView().findViewById<RecyclerView>(R.id.rv_animal).removeItemDecorationAt(0)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_animal)
            .addItemDecoration(MediaGridInset(spanCount, resources.getDimensionPixelSize(padding), false))
        requireView().findViewById<RecyclerView>(R.id.rv_animal).adapter = mAdapter
        //文案
        requireView().findViewById<StrokeTextView>(R.id.tv_lavel).text = "第${mCurLevel + 1}关"
        val animalName = curData.name
        requireView().findViewById<StrokeTextView>(R.id.tv_question_title).text =
            "数一数，一共多少只$animalName"
        //高度修改
        val width = DisplayUtils.screenWidth()
        // Example: on a 1080 px screen where DisplayUtils.dp(52f) is 156, each of the two columns is (1080
        // - 156) / 2 = 462 px.
        val itemWidth4 = (width - DisplayUtils.dp(52f)) / 2
        // Three columns share the screen width less 42 dp of margins and gaps.
        val itemWidth6 = (width - DisplayUtils.dp(42f)) / 3
        // Two rows plus one gap; continuing the example, 462 * 2 + 48 px (16 dp) = 972 px.
        val itemHeight4 = itemWidth4 * 2 + DisplayUtils.dp(16f)
        val itemHeight6 = itemWidth6 * 2 + DisplayUtils.dp(9f)
        // Nine images take three rows with two 9 dp gaps, hence 18 dp.
        val itemHeight9 = itemWidth6 * 3 + DisplayUtils.dp(18f)
        val layoutParams = requireView().findViewById<RecyclerView>(R.id.rv_animal).layoutParams
        // Only 4 and 6 images have their own heights; any other count is sized as three rows of
        // three.
        layoutParams.height = when(totalCount){
            4 -> itemHeight4
            6 -> itemHeight6
            else -> itemHeight9
        }
        requireView().findViewById<RecyclerView>(R.id.rv_animal).layoutParams = layoutParams
        //答案
        mAllAnswers.clear()
        val rightAnswer = curData.rightCount
        // All four buttons first get distinct wrong values, then the slot picked here is
        // overwritten with the right count; for example, index 2 puts rightCount on the left
        // bottom button.
        mRightAnswerIndex = (0..3).random()
        requireView().findViewById<StrokeTextView>(R.id.tv_left_top).text = "${getRandomAnswer(rightAnswer,totalCount)}只"
        requireView().findViewById<StrokeTextView>(R.id.tv_right_top).text = "${getRandomAnswer(rightAnswer,totalCount)}只"
        requireView().findViewById<StrokeTextView>(R.id.tv_left_bottom).text = "${getRandomAnswer(rightAnswer,totalCount)}只"
        requireView().findViewById<StrokeTextView>(R.id.tv_right_bottom).text = "${getRandomAnswer(rightAnswer,totalCount)}只"
        when(mRightAnswerIndex){
            0 -> requireView().findViewById<StrokeTextView>(R.id.tv_left_top).text = "${rightAnswer}只"
            1 -> requireView().findViewById<StrokeTextView>(R.id.tv_right_top).text = "${rightAnswer}只"
            2 -> requireView().findViewById<StrokeTextView>(R.id.tv_left_bottom).text = "${rightAnswer}只"
            3 -> requireView().findViewById<StrokeTextView>(R.id.tv_right_bottom).text = "${rightAnswer}只"
        }
    }

    private fun nextQuestion(){
        // After the 20th level the quiz wraps back to the first.
        mCurLevel ++
        if (mCurLevel >= 20){
            mCurLevel = 0
        }
        updateLevel()
    }

    // Picks a wrong answer in 1..9 that differs from the right one and from those already shown
    private fun getRandomAnswer(rightAnswer: Int, totalCount: Int) : Int{
        // Draws again by recursion until a value comes up that is neither the right count nor
        // already recorded; only the value returned is recorded.
        val amount = (1..9).random()
        if (amount == rightAnswer || mAllAnswers.contains(amount)){
            return getRandomAnswer(rightAnswer, totalCount)
        }
        mAllAnswers.add(amount)
        return amount
    }

    private fun answerQuestion(index: Int){
        if (index == mRightAnswerIndex){
            // The next level loads only when the dialog's button is clicked.
            CountAnimalRightAnswerDialog(requireActivity(), View.OnClickListener {
                nextQuestion()
            }).showDialog()
        } else{
            // The empty listener leaves the level and its answers unchanged, so the user can pick
            // again.
            AuditWrongAnswerDialog(requireActivity(), View.OnClickListener {  }).showDialog()
        }
    }

    override fun onBackClick() {
        findNavController().popBackStack()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_left_top -> answerQuestion(0)
            R.id.tv_right_top -> answerQuestion(1)
            R.id.tv_left_bottom -> answerQuestion(2)
            R.id.tv_right_bottom -> answerQuestion(3)
        }
    }



}
