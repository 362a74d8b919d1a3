/*
 * Shows one fine's details from the "penalties" extra and lets it be paid through
 * PenaltyResultActivity.payPenalties. Amounts use the default locale's number format followed by a
 * ₸ sign. A fine that can't be paid hides the pay button and shows its reason in place of the
 * to-pay line.
 */
package smf.kupiavto.activity.penalty

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import java.text.NumberFormat
import kotlinx.android.synthetic.main.activity_show_penalty.*
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Penalty

/** Один штраф: extra "penalties" — штраф (Penalty) */
class ShowPenaltyActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.activity_show_penalty

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.check_penalty)

        // Hard cast, so opening this screen without a Penalty extra throws.
        val penalty = intent?.getSerializableExtra("penalties") as Penalty
        textViewShowPenaltyViolation.text = penalty.violation
        textViewShowPenaltyDate.text = penalty.penaltyDate
        // Grouping follows the device locale; for example, 15000 shows as "15,000 ₸" in an English
        // locale.
        textViewShowPenaltyAmount.text = NumberFormat.getInstance().format(penalty.amount) + " ₸"
        textViewShowPenaltyGovNumber.text = penalty.gRNZ
        textViewShowPenaltyDepartment.text = penalty.depatment
        textViewShowPenaltyNum.text = penalty.penaltySerial + " " + penalty.penaltyNum
        textViewShowPenaltyToPay.text = getString(R.string.a_k_oplate_) + NumberFormat.getInstance().format(penalty.toPay) + " ₸"

        if (penalty.canPay) {
            buttonShowPenaltyPay.setOnClickListener { PenaltyResultActivity.payPenalties(this, listOf(penalty.penaltyNum)) }
        } else {
            buttonShowPenaltyPay.visibility = View.GONE
            // Overwrites the to-pay text set above with the reason.
            textViewShowPenaltyToPay.text = penalty.cantPayReason
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
