/*
 * DiffUtil callback over two fixed lists. Item identity comes from the key function, and contents
 * are compared with equals.
 */
package smf.kupiavto.mvp.sn.common

import androidx.recyclerview.widget.DiffUtil

// Сравнение двух списков для DiffUtil: элементы одинаковы, если совпадает ключ id(item)
class SimpleCallback<T>(
    private val oldItems: List<T>,
    private val newItems: List<T>,
    private val id: (T) -> Any?
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldItems.size

    override fun getNewListSize() = newItems.size

    /**
     * Two items are the same item when their keys are equal. Two null keys count as equal.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        id(oldItems[oldItemPosition]) == id(newItems[newItemPosition])

    /**
     * DiffUtil asks this only for pairs it already treats as the same item. With data classes it
     * compares fields; otherwise it compares references.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldItems[oldItemPosition] == newItems[newItemPosition]
}
