/*
 * Binds each PenaltyPayments entry to a row_penalty_payment view showing its date, a description
 * built from the transaction id, and the amount with grouped digits. There is a single view type,
 * so every holder is the inner ViewHolder. Taps on a row are forwarded to the
 * UniversalClickListener given through setOnClickListener, together with the row position and the
 * item.
 */
package smf.kupiavto.mvp.penalty.sms_design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.PenaltyPayments

/**
 * The list is kept by reference, so the item count and bound data follow later changes the caller
 * makes to it.
 */
class PenaltyPaymentsAdapter(private val context: Context, private var lists: List<PenaltyPayments>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * This cast holds because onCreateViewHolder only ever creates ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.row_penalty_payment, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(notification: PenaltyPayments, position: Int) {
            itemView.findViewById<TextView>(R.id.textViewRowPaymentDate).text = notification.paidDate
            itemView.findViewById<TextView>(R.id.textViewRowPaymentDescription).text = AvtoVseApplication.cx.resources.getString(R.string.a_oplata_za_shtraf_) + notification.fines_transaction_id
            val symbols = DecimalFormatSymbols()
            // With a space as the grouping separator, 1250000 is formatted as "1 250 000". It is
            // then shown followed by two spaces and the tenge sign.
            symbols.groupingSeparator = ' '
            // The pattern has no fraction digits, so a fractional amount is rounded to a whole
            // number.
            val formatter1: DecimalFormat = DecimalFormat("###,###", symbols)
            val s1: String = formatter1.format(notification.amount)
            itemView.findViewById<TextView>(R.id.textViewRowPaymentSum).text = "$s1  \u20b8"
            // The inner layout and the whole row get the same handler. The position passed is the
            // one captured when the row was bound.
            itemView.findViewById<LinearLayout>(R.id.LinearLayoutRowPaymentClick).setOnClickListener {
                // If no listener has been set, taps are ignored.
                if (mCrudClickListener != null) mCrudClickListener!!.onListClick(position, notification)
            }
            itemView.setOnClickListener {
                if (mCrudClickListener != null) mCrudClickListener!!.onListClick(position, notification)
            }
        }
    }

    /**
     * This is public, so it can be assigned directly as well as through setOnClickListener.
     */
    var mCrudClickListener: UniversalClickListener? = null

    fun setOnClickListener(click: UniversalClickListener) {
        mCrudClickListener = click
    }
}
