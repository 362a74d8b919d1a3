/*
 * Callback asking a listener to begin dragging the given RecyclerView row.
 */
package smf.kupiavto.utils.itemTouch

import androidx.recyclerview.widget.RecyclerView

interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
