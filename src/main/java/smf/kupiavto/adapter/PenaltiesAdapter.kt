/*
 * Shows Penalty records as row_penalty rows in a RecyclerView and turns each penalty's payment
 * state into the row's panels and pay button. bindData formats the amounts, then picks one of
 * three states: payable, already paid with an optional receipt link opened in WebViewActivity, or
 * blocked with a reason. Row taps and pay-button taps go to two separate UniversalClickListener
 * fields, set through the setter methods and read at tap time.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.row_penalty.view.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.interfaces.MyCallbackWithPos
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Penalty

class PenaltiesAdapter(private val context: Context, var lists: ArrayList<Penalty>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mClickListener: UniversalClickListener? = null
    /**
     * lateinit, so reading it before setOnCheckedListener has been called throws
     * UninitializedPropertyAccessException.
     */
    lateinit var checkClickListener: MyCallbackWithPos
    var mClickPayListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        viewHolder.bindData(lists[position], position)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_penalty, parent, false)
        return ViewHolder(view)
    }

    fun setOnCheckedListener(callback: MyCallbackWithPos) {
        checkClickListener = callback
    }
    fun setOnClickListener(click: UniversalClickListener) {
        mClickListener = click
    }
    fun setOnPayClickListener(click: UniversalClickListener) {
        mClickPayListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(penalty: Penalty, position: Int) {
            val decimalFormatSymbols = DecimalFormatSymbols().apply {
                groupingSeparator = ' '
            }
            with(itemView) {
                // With a space as grouping separator and no fraction digits, 1234567 becomes "1
                // 234 567", and 1500.6 rounds to "1 501" under DecimalFormat's default HALF_EVEN
                // rounding.
                val formatter = DecimalFormat("###,###", decimalFormatSymbols)
                textViewPenaltyPrice.text = formatter.format(penalty.amount) + " ₸"
                textViewRowPenaltyFee.text = AvtoVseApplication.cx.resources.getString(R.string.a_komissiya_banka_) +
                        formatter.format(penalty.bankFee) + " ₸"
                textViewRowPenaltyViolation.text = penalty.violation
                textViewRowPenaltyToPay.text = AvtoVseApplication.cx.resources.getString(R.string.a_k_oplate_) +
                        formatter.format(penalty.toPay) + " ₸"
                textViewRowPenaltyDate.text = penalty.penaltyDate

                // Hidden on every bind because rows are recycled; only the paid branch shows it
                // again.
                linearLayoutRowPenaltyPaid.visibility = View.GONE

                // When canPay is true, the warning is hidden and the blue button is enabled.
                // Otherwise, isPaid shows the paid panel with a gray disabled button, and an
                // unpaid penalty shows the warning with cantPayReason and also disables the
                // button. Every branch sets both the warning and the button, so no recycled row
                // carries over the previous penalty's state.
                if (!penalty.canPay) {
                    if (penalty.isPaid) {
                        linearLayoutRowPenaltyWarning.visibility = View.GONE
                        buttonRowPayPenalty.isEnabled = false
                        buttonRowPayPenalty.isClickable = false
                        buttonRowPayPenalty.background = context.resources.getDrawable(R.drawable.bg_btn_gray)
                        linearLayoutRowPenaltyPaid.visibility = View.VISIBLE

                        // The receipt URL is sent to WebViewActivity as the "notification" extra
                        // with type "notification", started from the adapter's context.
                        if (!penalty.receiptUrl.isNullOrEmpty()) {
                            viewReceipt.visibility = View.VISIBLE
                            viewReceipt.setOnClickListener {
                                val intent = Intent(this@PenaltiesAdapter.context, WebViewActivity::class.java)
                                intent.putExtra("type", "notification")
                                intent.putExtra("notification", penalty.receiptUrl)
                                this@PenaltiesAdapter.context.startActivity(intent)
                            }
                        } else {
                            viewReceipt.visibility = View.GONE
                        }

                    } else {
                        linearLayoutRowPenaltyWarning.visibility = View.VISIBLE
                        textViewRowPenaltyResultWarningReason.text = penalty.cantPayReason
                        buttonRowPayPenalty.isEnabled = false
                        buttonRowPayPenalty.isClickable = false
                        buttonRowPayPenalty.background = context.resources.getDrawable(R.drawable.bg_btn_gray)
                    }
                } else {
                    linearLayoutRowPenaltyWarning.visibility = View.GONE
                    buttonRowPayPenalty.isEnabled = true
                    buttonRowPayPenalty.isClickable = true
                    buttonRowPayPenalty.background = context.resources.getDrawable(R.drawable.bg_btn_light_blue)
                }

                // The reformatted date only reaches this empty block; textViewRowPenaltyDate keeps
                // the raw penaltyDate string set above.
                parseDateToddMMyyyy(penalty.penaltyDate) {
                }
                // Both lambdas read the listener fields when tapped, and they pass the position
                // captured at bind time.
                setOnClickListener { mClickListener?.onListClick(position, penalty) }
                buttonRowPayPenalty.setOnClickListener { mClickPayListener?.onListClick(position, penalty) }
            }
        }

        @SuppressLint("SimpleDateFormat")
        fun parseDateToddMMyyyy(time: String, myCallback: MyCallback) {
            val inputPattern = "yyyy-MM-dd"
            val outputPattern = "dd MMM yyyy"
            val inputFormat = SimpleDateFormat(inputPattern)
            val outputFormat = SimpleDateFormat(outputPattern)
            var str: String? = null
            try {
                val date = inputFormat.parse(time)
                str = outputFormat.format(date)
                myCallback.process(str)
                Log.i("ParsedDate", str)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }
}
