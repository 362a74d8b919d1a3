/*
 * Lets ItemTouchHelper drag rows after a long press and swipe them away, passing each move and
 * each dismissal to the ItemTouchHelperAdapter by adapter position. View holders that implement
 * ItemTouchHelperViewHolder are told when a drag or swipe starts and when it ends.
 */
package smf.kupiavto.utils.itemTouch

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.adapter.ItemTouchHelperAdapter

/**
 * Drag to reorder (in all directions in a grid) and swipe to remove, handed on to the adapter.
 */
class SimpleItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // In a grid, items drag in all four directions and the swipe flags are 0, so nothing
        // swipes there despite isItemViewSwipeEnabled. Other layouts drag up and down and swipe
        // toward start or end.
        return if (recyclerView.layoutManager is GridLayoutManager) {
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
        } else {
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)
        }
    }

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // A row never moves over a row of another view type.
        if (source.itemViewType != target.itemViewType) return false
        return adapter.onItemMove(source.adapterPosition, target.adapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is ItemTouchHelperViewHolder) {
            viewHolder.onItemSelected()
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // super runs first so ItemTouchHelper resets the view before the holder's own clear.
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is ItemTouchHelperViewHolder) viewHolder.onItemClear()
    }
}
