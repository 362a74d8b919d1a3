/*
 * Shows the user's history of paid penalties and lets them open the receipt for any row.
 * onViewReady sets up the custom toolbar, the RecyclerView with a PenaltyPaymentsAdapter and
 * pull-to-refresh, then starts the first load. loadPenaltyPayments sends a JSON command through
 * AvtoVseApplication.api on the IO scheduler and handles the reply on the main thread. A
 * successful reply replaces the contents of penaltyPayments, the same list object the adapter
 * reads from. Tapping a row opens WebViewActivity with that payment's check URL.
 */
package smf.kupiavto.mvp.penalty.sms_design

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.PenaltyPayments

class PenaltyPaymentsActivity : BaseActivity()
{
    override fun getContentView(): Int {
        return R.layout.activity_penalty_payments
    }

    /**
     * Returning false means this screen shows no options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    /**
     * The home button triggers back navigation, and the item is still passed to super afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The support action bar is hidden because the layout supplies its own toolbar title and back
     * image.
     */
    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        val actionBar = supportActionBar
        actionBar?.hide()
        findViewById<TextView>(R.id.toolbar_title).text = AvtoVseApplication.cx.resources.getString(R.string.a_istoriya_oplat)
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }
        val layoutManagerLawyer = LinearLayoutManagerWithSmoothScroller(this)
        findViewById<RecyclerView>(R.id.recyclerViewPenaltyHistory).layoutManager = layoutManagerLawyer
        findViewById<RecyclerView>(R.id.recyclerViewPenaltyHistory).isNestedScrollingEnabled = false
        // The adapter keeps a reference to this same ArrayList, so loads must change it in place
        // and then notify. Assigning a new list to penaltyPayments would leave the adapter showing
        // the old one.
        adapter = PenaltyPaymentsAdapter(this@PenaltyPaymentsActivity, penaltyPayments)
        findViewById<RecyclerView>(R.id.recyclerViewPenaltyHistory).adapter = adapter
        // The clicked item is cast to PenaltyPayments. Its check URL is passed under the
        // "notification" extra, with "type" set to "notification".
        adapter.setOnClickListener(UniversalClickListener { position, `object` ->
            val notification = `object` as PenaltyPayments
            val url: String = notification.paidPenaltyCheckUrl
            val intent = Intent(this@PenaltyPaymentsActivity, WebViewActivity::class.java)
            intent.putExtra("type", "notification")
            intent.putExtra("notification", url)
            startActivity(intent)
        })
        // Pull-to-refresh repeats the same request. Both result callbacks stop the refresh
        // spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPenalty).setOnRefreshListener {
            loadPenaltyPayments()
        }
        loadPenaltyPayments()
    }

    /**
     * Sends a body of the form {"params":{},"command":"get_my_penalty_payments"} and shows the
     * toolbar progress bar until a result or an error arrives.
     */
    private fun loadPenaltyPayments()
    {
        findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility = View.VISIBLE

        val jsonAll = JSONObject()
        try {
            val jsonParameters = JSONObject()
            jsonAll.put("params", jsonParameters)
            jsonAll.put("command", "get_my_penalty_payments")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataRaw = jsonAll.toString()

        AvtoVseApplication.api.getPenaltyPayments(dataRaw)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPenalty).isRefreshing = false
                // This checks the status inside the response body. Transport and parsing failures
                // go to the error callback instead.
                if (model.status == 200) {
                    // A null or empty list shows the "no results" text and leaves any rows already
                    // displayed unchanged.
                    if (model.list == null || model.list.isEmpty()) {
                        findViewById<TextView>(R.id.noResults).visibility = View.VISIBLE
                    } else {
                        // Clearing before addAll replaces the rows, so repeated refreshes do not
                        // duplicate entries.
                        penaltyPayments.clear()
                        penaltyPayments.addAll(model.list)
                        adapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.noResults).visibility = View.GONE
                    }
                } else {
                    // Any other status shows the server's own message.
                    Toast.makeText(this@PenaltyPaymentsActivity, model.message, Toast.LENGTH_LONG).show()
                }
            }
            ) { throwable ->
                findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility = View.GONE
                // Every error from the observable gets the same generic connection message, after
                // both spinners are stopped.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPenalty).isRefreshing = false
                showToast(this@PenaltyPaymentsActivity, AvtoVseApplication.cx.resources.getString(R.string.a_my_ne_poluchili_dannye_proverite_pozhaluysta_soedinenie_s_internet))
            }
    }

    /**
     * Assigned in onViewReady before the first load, which the success callback depends on.
     */
    private lateinit var adapter: PenaltyPaymentsAdapter
    private var penaltyPayments: ArrayList<PenaltyPayments> = arrayListOf()
}
