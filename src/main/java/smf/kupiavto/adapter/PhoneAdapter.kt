/*
 * Shows a list of phone-number strings as phone_item rows and passes a tapped row's position and
 * string to an optional UniversalClickListener. onCreateViewHolder inflates the row, and
 * onBindViewHolder hands the string at that position to the inner ViewHolder, which sets the text
 * and the click handler.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener

class PhoneAdapter(private val context: Context, private var lists: List<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder.
        val userViewHolder = holder as ViewHolder
        val phone = lists[position]
        userViewHolder.bindData(phone,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.phone_item, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(click: UniversalClickListener) {
        clickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(phone: String, position: Int) {
            itemView.findViewById<TextView>(R.id.phone).text=lists[position]
            // The listener is read when the tap happens, so a listener set after binding still
            // gets the tap. The position passed is the one captured at the last bind.
            itemView.setOnClickListener { clickListener?.onListClick(position, phone) }
        }
    }

}
