/*
 * Hooks a list row gets when it becomes selected and later cleared.
 */
package smf.kupiavto.utils.itemTouch

interface ItemTouchHelperViewHolder {
    fun onItemSelected()
    fun onItemClear()
}
