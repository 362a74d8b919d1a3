/*
 * Declares the callbacks an adapter implements to dismiss an item or move it between positions.
 */
package smf.kupiavto.adapter

interface ItemTouchHelperAdapter {
    fun onItemDismiss(position: Int)
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
}
