/*
 * Shows payment history rows with a title, date and amount, and colours the amount by its sign.
 * ViewHolder is nested rather than inner, so binding depends only on the Payment it is given.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.model.Payment

class MyPaymentsAdapter(
    private val context: Context,
    private var lists: ArrayList<Payment>
) : RecyclerView.Adapter<MyPaymentsAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(lists[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.history_item, parent, false)
        return ViewHolder(v)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(payment: Payment) {
            itemView.findViewById<TextView>(R.id.textViewHistoryTitle).setText(payment.title)

            itemView.findViewById<TextView>(R.id.textViewHistoryDate).setText(payment.date)

            itemView.findViewById<TextView>(R.id.textViewHistoryBalance).setText(payment.amount)
            // Only a leading minus marks a charge and turns the amount red; anything else, such as
            // "500", is shown in green. The first character is read directly, so amount is
            // expected to be non-empty. The colour is set in both branches so a recycled row never
            // keeps its previous colour.
            if (payment.amount[0] == '-')
                itemView.findViewById<TextView>(R.id.textViewHistoryBalance).setTextColor(Color.parseColor("#ff0000"))
            else
                itemView.findViewById<TextView>(R.id.textViewHistoryBalance).setTextColor(Color.parseColor("#008c00"))
        }
    }

}
