/*
 * Binds a list of image strings into square cells, handing each one to ImageLoader. Cell sizes are
 * worked out once from the screen width when the adapter is built. When the adapter holds exactly
 * four items it uses two columns of big cells; otherwise it uses three columns of small cells.
 */
package com.tornetra.animal_elimination.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.utils.DisplayUtils
import com.tornetra.animal_elimination.utils.ImageLoader

class AuditAnimalAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_audit_animal, data.toMutableList()) {

    private var mSize_Big = 0
    private var mSize_Small = 0

    /**
     * Both sizes are fixed at construction. For example, if screenWidth() returns 1080 and dp(60f)
     * returns 180, a big cell is (1080 - 180) / 2 = 450.
     */
    init {
        val size = DisplayUtils.screenWidth()
        mSize_Big = (size - DisplayUtils.dp(60f)) / 2
        mSize_Small = (size - DisplayUtils.dp(50f)) / 3
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        val ivAnimal = helper.getView<ImageView>(R.id.iv_animal)
        ImageLoader.load(helper.itemView.context, item, ivAnimal, 0)

        // 四张图时两列大图，否则三列小图
        val lp = ivAnimal.layoutParams
        // itemCount is the adapter's whole count, so every cell bound while the list holds four
        // items gets the big size.
        if (itemCount == 4) {
            lp.width = mSize_Big
            lp.height = mSize_Big
        } else {
            lp.width = mSize_Small
            lp.height = mSize_Small
        }

        ivAnimal.layoutParams = lp
    }
}
