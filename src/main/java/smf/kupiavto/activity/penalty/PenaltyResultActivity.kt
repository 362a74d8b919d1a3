/*
 * Lists the fines passed in the "penalties" extra, with their count and the searched value.
 * Tapping a fine opens ShowPenaltyActivity with it. The per-fine pay button, and pay-all for every
 * payable fine, go through payPenalties, which ShowPenaltyActivity also uses. payPenalties sends
 * the fine numbers as pay_penalties and opens the returned form URL in WebViewActivity, or shows
 * the penalty error.
 */
package smf.kupiavto.activity.penalty

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.android.synthetic.main.activity_penalty_result.*
import org.json.JSONArray
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.adapter.PenaltiesAdapter
import smf.kupiavto.model.Penalty

/** Найденные штрафы: extra "penalties" — список, "lastGovNumber" — по чему искали */
class PenaltyResultActivity : BaseActivity() {

    /**
     * Replaced in onViewReady. The adapter is given this same list.
     */
    private var penalties = ArrayList<Penalty>()

    override fun getContentView(): Int = R.layout.activity_penalty_result

    @Suppress("UNCHECKED_CAST")
    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.check_penalty)

        // A missing extra, or one of another type, yields an empty list instead of a crash. The
        // elements are not checked, which is why the unchecked-cast warning is suppressed.
        penalties = intent?.getSerializableExtra("penalties") as? ArrayList<Penalty> ?: ArrayList()
        textViewPenaltyResultGovNumber.text = (intent?.getStringExtra("lastGovNumber") ?: "").toUpperCase(Locale.getDefault())
        // The string resource supplies the opening text and the code closes the bracket, so 3
        // fines show the resource text followed by "3)".
        textViewPenaltyResultCount.text = getString(R.string.a_naydeny_shtrafy_) + penalties.size + ")"

        val adapter = PenaltiesAdapter(this, penalties)
        recyclerViewPenaltyResult.layoutManager = LinearLayoutManager(this)
        recyclerViewPenaltyResult.adapter = adapter
        adapter.setOnClickListener { _, penalty ->
            startActivity(Intent(this, ShowPenaltyActivity::class.java).putExtra("penalties", penalty as Penalty))
        }
        adapter.setOnPayClickListener { _, penalty -> payPenalties(this, listOf((penalty as Penalty).penaltyNum)) }
        buttonPenaltyResultPayAll.setOnClickListener {
            // Only payable fines are sent. If none can be paid the list is empty and payPenalties
            // returns at once.
            payPenalties(this, penalties.filter { it.canPay }.map { it.penaltyNum })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /** pay_penalties: ссылка на оплату открывается в WebViewActivity */
        @SuppressLint("CheckResult")
        fun payPenalties(activity: Activity, penaltyNums: List<String>) {
            // Empty input sends no request, so pay-all with no payable fines does nothing.
            if (penaltyNums.isEmpty()) return
            val params = JSONObject().put("penalties", JSONArray(penaltyNums))
            val data = JSONObject().put("command", "pay_penalties").put("params", params).toString()
            showLog("DataStrPay", data)

            // The request runs on a new thread for each call. The result is observed on the main
            // thread, which starting an activity and showing toasts require.
            AvtoVseApplication.api.getPenalties(data)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.status == 200 && !result.formUrl.isNullOrEmpty()) {
                        // Reached only with status 200 and a non-empty formUrl. Any other reply,
                        // or a failed request, shows the same penalty error.
                        val intent = Intent(activity, WebViewActivity::class.java)
                        intent.putExtra("type", "penalty")
                        intent.putExtra("penalty", result.formUrl)
                        activity.startActivity(intent)
                    } else {
                        showToast(activity, activity.getString(R.string.penalty_error))
                    }
                }, { showToast(activity, activity.getString(R.string.penalty_error)) })
        }
    }
}
