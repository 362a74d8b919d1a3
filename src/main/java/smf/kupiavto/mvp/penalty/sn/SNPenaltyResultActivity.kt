/*
 * Shows one IIN/BIN penalty result passed in as a serialized PenaltyModel: its title and a count
 * line at the top, then the list of penalties. Tapping a row opens ShowPenaltyActivity. A row's
 * pay button pays that one penalty, and the pay-all button pays every penalty marked canPay, both
 * through PenaltyResultActivity.payPenalties.
 */
package smf.kupiavto.mvp.penalty.sn

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_penalty_result.*
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.penalty.PenaltyResultActivity
import smf.kupiavto.activity.penalty.ShowPenaltyActivity
import smf.kupiavto.adapter.PenaltiesAdapter
import smf.kupiavto.model.Penalty
import smf.kupiavto.model.PenaltyModel

/** Ответ проверки по ИИН/БИН: extra "result" — PenaltyModel (заголовок, штрафы) */
class SNPenaltyResultActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.activity_penalty_result

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.check_shtraf)

        // The cast has no null fallback, so the screen requires the result extra.
        val result = intent?.getSerializableExtra("result") as PenaltyModel
        // Copied into a new ArrayList that both the adapter and the pay-all filter read.
        val penalties = ArrayList<Penalty>(result.penaltyResult.penalties)
        textViewPenaltyResultGovNumber.text = result.title
        // An empty list shows the no-penalties string. Otherwise the count string is followed by
        // the size and ")", so 3 penalties end in "3)".
        textViewPenaltyResultCount.text = if (penalties.isEmpty()) getString(R.string.a_shtrafov_ne_naydeno)
            else getString(R.string.a_naydeny_shtrafy_) + penalties.size + ")"

        val adapter = PenaltiesAdapter(this, penalties)
        recyclerViewPenaltyResult.layoutManager = LinearLayoutManager(this)
        recyclerViewPenaltyResult.adapter = adapter
        adapter.setOnClickListener { _, penalty ->
            startActivity(Intent(this, ShowPenaltyActivity::class.java).putExtra("penalties", penalty as Penalty))
        }
        adapter.setOnPayClickListener { _, penalty -> PenaltyResultActivity.payPenalties(this, listOf((penalty as Penalty).penaltyNum)) }
        buttonPenaltyResultPayAll.setOnClickListener {
            // Pay-all keeps only penalties with canPay true and sends their penaltyNum values; if
            // none qualify, the list passed is empty.
            PenaltyResultActivity.payPenalties(this, penalties.filter { it.canPay }.map { it.penaltyNum })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
