/*
 * Shows the records of one Visit as key/value rows, with the title in the key slot and the
 * description in the value slot. Rows use an anonymous holder and look up their views on each
 * bind. A tap reports the position and the record itself to clickListener.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Visit

/** Записи одного визита сервисной книжки (HistoryAdapter): работа и её описание. */
class StringHistoryAdapter(private val context: Context, private val visit: Visit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both this public property and setOnItemClickListener set the same listener; while it is
     * null, taps do nothing.
     */
    var clickListener: UniversalClickListener? = null

    /**
     * Reads visit.records directly, so changes to that list appear only after the owner calls a
     * notify method.
     */
    override fun getItemCount(): Int = visit.records.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_data_info, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val record = visit.records[position]
        holder.itemView.findViewById<TextView>(R.id.textViewDataKey).text = record.title
        holder.itemView.findViewById<TextView>(R.id.textViewDataValue).text = record.description
        holder.itemView.setOnClickListener { clickListener?.onListClick(position, record) }
    }

    fun setOnItemClickListener(click: UniversalClickListener) {
        this.clickListener = click
    }
}
