/*
 * ListUpdateCallback that forwards DiffUtil results to one bound RecyclerView adapter and records
 * the lowest position where rows were inserted, so the caller can, for example, scroll to new
 * items.
 */
package smf.kupiavto.mvp.sn.common

import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

// Передаёт изменения списка адаптеру и запоминает позицию первой вставки
class CustomUpdateCallback : ListUpdateCallback {

    private var adapter: RecyclerView.Adapter<*>? = null
    /**
     * -1 means no insert has been seen. The value only ever moves down: inserts at 5 and then at 2
     * leave 2. This class never resets it.
     */
    var firstInsert = -1

    /**
     * Bind before dispatching updates. Updates sent while nothing is bound still change
     * firstInsert, but no adapter is notified.
     */
    fun bind(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }

    override fun onInserted(position: Int, count: Int) {
        // On the first insert, -1 is replaced by that position. After that, only a smaller
        // position replaces it.
        if (firstInsert == -1 || position < firstInsert) firstInsert = position
        adapter?.notifyItemRangeInserted(position, count)
    }

    override fun onRemoved(position: Int, count: Int) {
        adapter?.notifyItemRangeRemoved(position, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        adapter?.notifyItemMoved(fromPosition, toPosition)
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        adapter?.notifyItemRangeChanged(position, count, payload)
    }
}
