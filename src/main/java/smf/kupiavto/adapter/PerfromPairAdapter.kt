/*
 * Shows a list of string pairs in a RecyclerView, writing the first value of each pair into the
 * title view and the second into the value view. Rows are inflated with the context given to the
 * constructor rather than the parent's context.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import smf.kupiavto.R

class PerfromPairAdapter(private val context: Context, private var lists: ArrayList<Pair<String, String>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this nested ViewHolder type.
        val vHolder = holder as ViewHolder
        val singleItem = lists[position]
        vHolder.bindData(singleItem, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_perform_v, parent, false)
        return ViewHolder(view)
    }


    /**
     * The title and value views are looked up again on each bind rather than cached in the holder.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(pair: Pair<String, String>, position: Int) {
            itemView.findViewById<TextView>(R.id.title).text = pair.first
            itemView.findViewById<TextView>(R.id.value).text = pair.second
        }
    }


}
