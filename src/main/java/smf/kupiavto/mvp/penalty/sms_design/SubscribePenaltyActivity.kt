/*
 * Manages penalty subscriptions for an IIN or BIN. The list comes from loadSubscriptions. A search
 * through subscribe creates a subscription on the penalty API, and setPush then turns push on for
 * it. Each row's push button flips that subscription's push flag through setPush, and every
 * successful setPush refetches the whole list from the server.
 */
package smf.kupiavto.mvp.penalty.sms_design

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_subscribe_penalty.*
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.UserPenaltySubscription

/**
 * Подписка на новые штрафы по ИИН/БИН: поиск (penalties_by_iin_or_bin) заводит подписку,
 * subscribe_to_penalties включает по ней push-уведомления; ниже — мои подписки (get_my_penalty_subscriptions)
 */
class SubscribePenaltyActivity : BaseActivity() {

    /**
     * Owned here and handed to the adapter, and loadSubscriptions replaces its contents in place
     * so the adapter keeps the same list.
     */
    private val subscriptions = ArrayList<UserPenaltySubscription>()
    private lateinit var adapter: PenaltySubscriptionAdapter

    override fun getContentView(): Int = R.layout.activity_subscribe_penalty

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.a_podpisatisya)

        adapter = PenaltySubscriptionAdapter(this, subscriptions)
        recyclerViewPenaltySubscriptions.layoutManager = LinearLayoutManager(this)
        recyclerViewPenaltySubscriptions.adapter = adapter
        // Sends the inverse of the row's current push flag, and the button's look changes only
        // after the reload that follows a successful setPush.
        adapter.setOnPushClickListener { _, item -> setPush(item as UserPenaltySubscription, !item.push) }

        buttonSubscribePenalty.setOnClickListener {
            val iinOrBin = editTextSubscribePenaltyIIN.text.toString()
            // Only the length is checked: fewer than 12 characters shows the prompt toast, and any
            // 12 or more characters are sent.
            if (iinOrBin.length < 12) {
                Toast.makeText(this, getString(R.string.a_pozhaluysta_zapolnite_pole_iin_ili_bin), Toast.LENGTH_SHORT).show()
            } else {
                subscribe(iinOrBin)
            }
        }
        loadSubscriptions()
    }

    @SuppressLint("CheckResult")
    private fun loadSubscriptions() {
        AvtoVseApplication.api.getPenaltySubscriptions(request("get_my_penalty_subscriptions", JSONObject()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.status == 200) {
                    // Rows are replaced only on status 200. Any other status keeps the old rows
                    // without a message, and a failure shows the connection toast.
                    subscriptions.clear()
                    subscriptions.addAll(response.list)
                    adapter.notifyDataSetChanged()
                }
            }, { showToast(this, getString(R.string.a_my_ne_poluchili_dannye_proverite_pozhaluysta_soedinenie_s_internet)) })
    }

    @SuppressLint("CheckResult")
    private fun subscribe(iinOrBin: String) {
        // The HUD is turned off first on both the success and the error path.
        triggerHud(true)
        val params = JSONObject().put("iin_bin", iinOrBin).put("force", false)
        AvtoVseApplication.penaltyApi.getPenalties(request("penalties_by_iin_or_bin", params))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                triggerHud(false)
                // Status 200 chains into setPush with the returned subscription and push on, while
                // other statuses show the server's message.
                if (response.status == 200) setPush(response.userPenaltySubscription, true)
                else showToast(this, response.message)
            }, {
                triggerHud(false)
                showToast(this, getString(R.string.penalty_error))
            })
    }

    @SuppressLint("CheckResult")
    private fun setPush(item: UserPenaltySubscription, push: Boolean) {
        // Sends the subscription id and the requested push flag. Status 200 reloads the list, and
        // anything else shows the server's message.
        val params = JSONObject().put("penaltySubscriptionId", item.penaltySubscription.id).put("isPush", push)
        AvtoVseApplication.api.createPenaltySubscriptions(request("subscribe_to_penalties", params))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.status == 200) loadSubscriptions() else showToast(this, response.message)
            }, { showToast(this, getString(R.string.penalty_error)) })
    }

    /**
     * Builds the command/params envelope as a JSON string, and all three requests on this screen
     * use it.
     */
    private fun request(command: String, params: JSONObject) =
        JSONObject().put("command", command).put("params", params).toString()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
