/*
 * Receives a list of RleaseTravelData through the "content" extra and shows it in a four-column
 * grid. The user long-presses an item and drags it to reorder the list. Tapping the right text
 * view returns the reordered list with result code 3000. The drag callback in helper swaps entries
 * directly in contentArray, so the list sent back always matches the order on screen. contentArray
 * must be assigned before createUI runs, because the adapter is built from it; helper is created
 * with the activity but only takes effect once createUI attaches it.
 */
package com.company.makmak.ui.release

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.company.makmak.R
import com.company.makmak.adapter.ReleaseSortingAdapter
import com.company.makmak.module.bean.RleaseTravelData
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.widget.SimpleDividerItemDecoration

import java.util.Collections

class IReleaseSortingActivity : MvpActivity<IReleaseDirectoryView, IReleaseDirectoryPresenter<IReleaseDirectoryView>>(),IReleaseDirectoryView {
    override fun createPresenter(): IReleaseDirectoryPresenter<IReleaseDirectoryView> {
        return IReleaseDirectoryPresenter(this)
    }

    private lateinit var contentArray: ArrayList<RleaseTravelData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.release_view_sorting)
        // If the "content" extra is missing, the cast of null to a non-null ArrayList throws, and
        // the activity fails during creation.
        contentArray = intent.extras?.get("content") as ArrayList<RleaseTravelData>
        createUI()
        onClick()
    }

    private fun createUI() {
        findViewById<TextView>(R.id.nav_text_view).text =
            resources.getString(R.string.release_sorting_nav_text)
        findViewById<TextView>(R.id.right_text_view).text = "完成"

        findViewById<ImageView>(R.id.nav_back_view).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        findViewById<RecyclerView>(R.id.temp_recyclerview)?.apply {
            // The adapter is handed contentArray itself, and onMove later reorders this same list.
            adapter = ReleaseSortingAdapter(R.layout.release_view_sorting_item, contentArray)
            // The grid has four columns and scrolls vertically, so getMovementFlags allows
            // dragging in all four directions.
            layoutManager = GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false)
        }
        findViewById<RecyclerView>(R.id.temp_recyclerview).addItemDecoration(
            SimpleDividerItemDecoration(
                5
            )
        )
        // Attaching the helper is what enables long-press dragging on this list.
        helper.attachToRecyclerView(findViewById<RecyclerView>(R.id.temp_recyclerview))
    }

    /**
     * The callback sets only drag flags; the swipe flags are 0, so items cannot be swiped away.
     */
    var helper: ItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            var flags = 0 //拖拽标识
            // GridLayoutManager is a subclass of LinearLayoutManager, so the grid check must come
            // first; otherwise a grid would only get UP and DOWN.
            flags = if (recyclerView.layoutManager is GridLayoutManager) {
                (ItemTouchHelper.UP //向上拖动
                        or ItemTouchHelper.DOWN //向下拖动
                        or ItemTouchHelper.LEFT //向左拖动
                        or ItemTouchHelper.RIGHT) //向右拖动
            } else if (recyclerView.layoutManager is LinearLayoutManager) {
                (ItemTouchHelper.UP //向上拖动
                        or ItemTouchHelper.DOWN) //向下拖动
            } else {
                0
            }
            // The first argument holds the drag directions and the second the swipe directions,
            // which are none here.
            return makeMovementFlags(flags, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val fromPosition = viewHolder.adapterPosition//得到拖动ViewHolder的position
            val toPosition = target.adapterPosition//得到目标ViewHolder的position
            // Adjacent swaps shift the item one step at a time: moving 1 to 4 swaps (1,2), (2,3)
            // and (3,4), and moving 4 to 1 swaps (4,3), (3,2) and (2,1). Either way the dragged
            // item lands at the target and the items in between shift by one.
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                for (i in fromPosition until toPosition) {
                    Collections.swap(contentArray, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(contentArray, i, i - 1)
                }
            }
            (findViewById<RecyclerView>(R.id.temp_recyclerview).adapter)?.notifyItemMoved(
                fromPosition,
                toPosition
            )
            // Returning true accepts the move; during one drag this is called again for each step,
            // starting from the item's current position.
            return true
        }

        // A long press starts the drag without needing a handle view.
        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // clearView runs when the drag ends. It resets the item background and rebinds every
            // item so that each cell shows its final position.
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
            (findViewById<RecyclerView>(R.id.temp_recyclerview).adapter)?.notifyDataSetChanged()
        }
    })

    private fun onClick() {
        findViewById<TextView>(R.id.right_text_view).setOnClickListener {
            // The reordered list is put back into the same intent that launched this screen, under
            // the same "content" key.
            intent.putExtra("content", contentArray)
            setResult(3000, intent)
            finish()
        }
    }
}
