/*
 * Binds a list of rubrics to rows of search_rubric_item, each showing the rubric's title and icon,
 * and passes a tapped row's rubric to the Listener.
 */
package smf.kupiavto.mvp.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.model.Rubric

class SearchRubricsAdapter(
    var listener: Listener,
    var lists: List<Rubric>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder creates only this ViewHolder, so the cast matches every holder this
        // method receives.
        holder as ViewHolder
        holder.bindData(lists[position])

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.search_rubric_item, parent, false)
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(rubric: Rubric) {
            itemView.findViewById<TextView>(R.id.rubricTitle).text = rubric.title
            // rubric.image is used as a drawable resource id and is resolved against the row's
            // context.
            itemView.findViewById<ImageView>(R.id.rubricIcon).setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    rubric.image
                )
            )
            // The click listener is set again on every bind, so a recycled row reports the rubric
            // it now shows rather than an earlier one.
            itemView.setOnClickListener {
                listener.itemClick(rubric)
            }
        }
    }

    interface Listener {
        fun itemClick(rubric: Rubric)
    }
}
