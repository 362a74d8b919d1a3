/*
 * Lists service visits as a vertical timeline, with each row showing the visit date, the service
 * company title and a nested list built from that visit. Rows read the size of the shared list to
 * decide which timeline connectors to hide. A tap on a row passes its bind position and its visit
 * to the listener set through setOnItemClickListener.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_history.view.*
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Visit

class HistoryAdapter constructor(private val context: Context, private var lists: ArrayList<Visit>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: UniversalClickListener? = null

    override fun getItemCount(): Int = lists.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(visit: Visit, position: Int) {

            // Both connectors are reset to visible first because a recycled row may still be
            // hidden from its last binding. With three visits, row 0 hides the top, row 2 hides
            // the bottom, and a lone row hides both.
            itemView.topTimelineServiceBook.visibility = View.VISIBLE
            itemView.bottomTimelineServiceBook.visibility = View.VISIBLE

            if (position == 0 || lists.size == 1) {
                itemView.topTimelineServiceBook.visibility = View.INVISIBLE
            }

            if (position == lists.size - 1 || lists.size == 1) {
                itemView.bottomTimelineServiceBook.visibility = View.INVISIBLE
            }

            // Every bind builds a new layout manager and a new StringHistoryAdapter for the nested
            // list, and the nested item click handler does nothing.
            val layoutManager = LinearLayoutManager(context)
            itemView.recycleServiceBook.layoutManager = layoutManager
            val adapter = StringHistoryAdapter(context, visit)
            adapter.setOnItemClickListener { id, model ->
            }
            itemView.recycleServiceBook.adapter = adapter

            itemView.dateServiceBook.text = visit.created

            // A missing title is written as empty text, so a recycled row does not keep the
            // previous company name.
            if (visit.serviceCompany?.title != null) {
                itemView.nameServiceBook.text = visit.serviceCompany?.title
            } else {
                itemView.nameServiceBook.text = ""
            }

            itemView.setOnClickListener {
                clickListener?.onListClick(position, visit)
            }

        }

    }

    fun setOnItemClickListener(click: UniversalClickListener) {
        this.clickListener = click
    }
}
