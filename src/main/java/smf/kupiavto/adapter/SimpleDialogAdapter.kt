/*
 * Shows plain strings in the platform's one-line row layout and reports taps to one listener. The
 * listener is set after construction, and taps before setOnClickListener do nothing.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.interfaces.UniversalClickListener

// Список строк в нижнем листе: по нажатию — номер строки и сама строка
class SimpleDialogAdapter(private val context: Context, private val lists: List<String>) :
    RecyclerView.Adapter<SimpleDialogAdapter.ViewHolder>() {

    /**
     * Null until setOnClickListener is called; the ?. call skips taps until then, and a later call
     * replaces the earlier listener.
     */
    private var mClickListener: UniversalClickListener? = null

    override fun getItemCount() = lists.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = lists[position]
        holder.itemView.setOnClickListener { mClickListener?.onListClick(position, lists[position]) }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, so binding only sets the text.
         */
        val title: TextView = itemView.findViewById(android.R.id.text1)
    }

    fun setOnClickListener(click: UniversalClickListener) {
        mClickListener = click
    }
}
