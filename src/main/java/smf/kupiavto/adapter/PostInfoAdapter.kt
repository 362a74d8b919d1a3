/*
 * Lists PostDataInfo pairs as two-column row_data_info rows, with the title in the key view and
 * the value in the value view. The rows have no click handling.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.model.PostDataInfo

class PostInfoAdapter(private val context: Context, private var lists: List<PostDataInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns only this ViewHolder.
        val userViewHolder = holder as ViewHolder
        userViewHolder.bindData(lists[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.row_data_info, parent, false)
        return ViewHolder(view)
    }

    /**
     * This class is nested rather than inner, since binding needs only the item and no adapter
     * state such as a listener.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: PostDataInfo) {
            itemView.findViewById<TextView>(R.id.textViewDataKey).text=_list.title
            itemView.findViewById<TextView>(R.id.textViewDataValue).text=_list.value
        }
    }

}
