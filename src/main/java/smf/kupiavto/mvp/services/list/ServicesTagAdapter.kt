/*
 * Shows a list of tag strings as rows and reports a tapped row's tag to the Listener;
 * onCreateViewHolder inflates each row and onBindViewHolder fills it with the tag at its position.
 */
package smf.kupiavto.mvp.services.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.R

class ServicesTagAdapter(var listener: Listener, var lists: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener{
        fun itemClick(tag: String)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.search_tag_item, parent, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder: RecyclerView.ViewHolder{
        constructor(itemView: View) : super(itemView)

        fun bindData(tag: String){
            itemView.run {
                // Each row layout must contain a TextView with id rubricTitle, or findViewById
                // returns null and this line throws.
                findViewById<TextView>(R.id.rubricTitle).text = tag

                // The click listener is set again on every bind, so a recycled row reports the tag
                // it shows now, not an earlier one.
                setOnClickListener {
                    listener.itemClick(tag)
                }
            }
        }



    }

}
