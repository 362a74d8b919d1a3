/*
 * Renders the user's penalty subscriptions as rows. Each row has a title built from the
 * subscription type, the penalty count from the last result, and push and SMS buttons whose
 * background and label show whether each is on. The row tap and each button report to separate
 * listener slots set by the host, and a slot left unset makes that tap do nothing.
 */
package smf.kupiavto.mvp.penalty.sms_design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_penalty_subscription.view.*
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Type
import smf.kupiavto.model.UserPenaltySubscription

/** Подписки на штрафы (история поиска): по нажатию — поиск, кнопки — push и SMS-уведомления */
class PenaltySubscriptionAdapter(private val context: Context, var lists: ArrayList<UserPenaltySubscription>) :
    RecyclerView.Adapter<PenaltySubscriptionAdapter.ViewHolder>() {

    /**
     * Each click reads its slot when the tap happens, so a listener set after binding still
     * receives later taps.
     */
    private var mClickListener: UniversalClickListener? = null
    private var mPushClickListener: UniversalClickListener? = null
    private var mSmsClickListener: UniversalClickListener? = null

    fun setOnClickListener(click: UniversalClickListener) {
        mClickListener = click
    }

    fun setOnPushClickListener(click: UniversalClickListener) {
        mPushClickListener = click
    }

    fun setOnSmsClickListener(click: UniversalClickListener) {
        mSmsClickListener = click
    }

    override fun getItemCount(): Int = lists.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_penalty_subscription, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindData(lists[position], position)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item: UserPenaltySubscription, position: Int) {
            val subscription = item.penaltySubscription
            with(itemView) {
                // BIN and FIO each have their own title. Every other type, IIN included, falls
                // back to the IIN label and number. FIO joins the last, first and middle names
                // with spaces.
                textViewPSTitle.text = when (subscription.type) {
                    Type.BIN -> context.getString(R.string.a_bin) + " " + subscription.bin
                    Type.FIO -> listOf(subscription.lname, subscription.fname, subscription.mname).joinToString(" ")
                    else -> context.getString(R.string.a_iin) + " " + subscription.iin
                }
                // A null last result or a null penalties list counts as 0, so the line always
                // shows a number, e.g. five penalties append "5)".
                val count = item.lastPenaltyResult?.penalties?.size ?: 0
                textViewPSLastResult.text = context.getString(R.string.a_naydeny_shtrafy_) + count + ")"
                setState(btnPushPenaltySubscription, item.push)
                setState(btnSMSPenaltySubscription, item.sms)
                // The check-till text is filled only while SMS is on and cleared otherwise, so a
                // recycled row does not keep an old date.
                textViewPSSmsCheckTill.text = if (item.sms) context.getString(R.string.a_do_) + item.checkTill else ""

                setOnClickListener { mClickListener?.onListClick(position, item) }
                btnPushPenaltySubscription.setOnClickListener { mPushClickListener?.onListClick(position, item) }
                btnSMSPenaltySubscription.setOnClickListener { mSmsClickListener?.onListClick(position, item) }
            }
        }

        // On selects the green drawable and the a_podklyucheno text, and off selects the red
        // drawable and a_podklyuchiti.
        private fun setState(button: android.widget.TextView, on: Boolean) {
            button.background = ContextCompat.getDrawable(context, if (on) R.drawable.bg_btn_green_material else R.drawable.bg_btn_red_material)
            button.text = context.getString(if (on) R.string.a_podklyucheno else R.string.a_podklyuchiti)
        }
    }
}
