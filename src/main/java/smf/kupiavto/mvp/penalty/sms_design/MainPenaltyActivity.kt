/*
 * Shows the user's saved penalty subscriptions and lets them search for penalties, switch push or
 * SMS notices on and off for each one, and open help or payment pages. onViewReady attaches a
 * RecyclerView adapter that shares the penaltySubscriptions list, and loadPenaltySubscriptions
 * then fills that list from the API. Each subscribe call sends one toggle request and reloads the
 * list when it succeeds. Every network call is built as a JSON body holding a command and a params
 * object. It runs on a background scheduler and is observed on the main thread, so its callbacks
 * can touch views.
 */
package smf.kupiavto.mvp.penalty.sms_design

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_main_penalty.*

import org.json.JSONException
import org.json.JSONObject

import ru.masterpass.fingerprint.AndroidFingerprint

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.AvtoVseApplication.Companion.cx
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.PaymentUrl
import smf.kupiavto.model.Type
import smf.kupiavto.model.UserPenaltySubscription
import smf.kupiavto.mvp.penalty.sn.SNPenaltyResultActivity

class MainPenaltyActivity : BaseActivity() {

    private lateinit var adapter: PenaltySubscriptionAdapter
    /**
     * The adapter holds this same list. loadPenaltySubscriptions clears and refills it in place,
     * so assigning a new list here would leave the adapter showing old rows.
     */
    private var penaltySubscriptions = arrayListOf<UserPenaltySubscription>()

    override fun getContentView(): Int {
        return R.layout.activity_main_penalty
    }

    /**
     * The home item calls onBackPressed and then still falls through to the superclass handler,
     * whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewReady(savedInstanceState: Bundle?,
                             intent: Intent?) {
        // The action bar is hidden because the layout supplies its own toolbar views: title, back
        // image and progress bar.
        supportActionBar?.hide()

        toolbar_title.text = cx.resources.getString(R.string.a_istoriya_poiska)
        toolbar_back_image.setOnClickListener { finish() }

        val layoutManager = LinearLayoutManagerWithSmoothScroller(this)
        recyclerViewPenaltyHistory.setLayoutManager(layoutManager)
        recyclerViewPenaltyHistory.isNestedScrollingEnabled = false
        // The adapter must exist before the three listener setters below are called on it.
        adapter = PenaltySubscriptionAdapter(this, penaltySubscriptions)
        recyclerViewPenaltyHistory.adapter = adapter

        // A card tap casts the row to UserPenaltySubscription and runs the IIN/BIN search overload
        // of startSearch, not the enum overload used by the buttons.
        adapter.setOnClickListener { i, obj ->
            startSearch(obj as UserPenaltySubscription)
        }

        // Push needs no confirmation. With isSMS false, subscribe sends the inverse of the current
        // push flag and ignores the empty period string.
        adapter.setOnPushClickListener { i, obj ->
            val item = obj as UserPenaltySubscription?
            subscribe(item!!, i, false, "")
        }

        adapter.setOnSmsClickListener { position, obj ->
            val item = obj as UserPenaltySubscription
            // When SMS is off, the period dialog is shown first. When it is on, cancelling is
            // confirmed in an AlertDialog, and only Yes calls subscribe with an empty period,
            // which sends isSms false.
            if (!item.sms) {
                openSmsSubscribeDialog(item, position)
            } else {
                var builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setTitle(cx.resources.getString(R.string.a_otmeniti_podpisku))
                builder.setMessage(cx.resources.getString(R.string.a_pri_povtornom_podklyuchenii_vam_pridetsya_oplachivati_povtorno))

                builder.setPositiveButton(cx.resources.getString(R.string.yes)) { dialogInterface, which ->
                    dialogInterface.dismiss()
                    subscribe(item, position, true, "")
                }

                builder.setNegativeButton(cx.resources.getString(R.string.no)) { dialogInterface, which ->
                    dialogInterface.dismiss()
                }

                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
            }
        }

        // The list request starts only after the adapter listeners are in place. initClicks then
        // wires the fixed buttons of the layout.
        loadPenaltySubscriptions()
        initClicks()
    }

    /**
     * Fetches the subscriptions with the get_my_penalty_subscriptions command and an empty params
     * object. Both callbacks stop the progress bar and the swipe refresh indicator. A non-200
     * status shows the server message, and a stream error shows a generic connection toast.
     */
    private fun loadPenaltySubscriptions() {
        toolbar_progress_bar.visibility = View.VISIBLE

        val jsonObjectRoot = JSONObject()
        val params = JSONObject()
        try {
            jsonObjectRoot.put("params", params)
            jsonObjectRoot.put("command", "get_my_penalty_subscriptions")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json_string: String = jsonObjectRoot.toString()
        AvtoVseApplication.getApi()
            .getPenaltySubscriptions(json_string)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                swipeRefreshLayoutPenalty.isRefreshing = false
                toolbar_progress_bar.visibility = View.GONE
                if (response.status == 200) {
                    // An empty list is ignored rather than applied, so rows from an earlier load
                    // stay on screen.
                    if (response.list.isNotEmpty()) {
                        penaltySubscriptions.clear()
                        penaltySubscriptions.addAll(response.list)
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    Toast.makeText(this, response.message, Toast.LENGTH_LONG).show()
                }
            }) { throwable: Throwable? ->
                toolbar_progress_bar.visibility = View.GONE
                swipeRefreshLayoutPenalty.isRefreshing = false
                showToast(
                    this,
                    cx.resources
                        .getString(R.string.a_my_ne_poluchili_dannye_proverite_pozhaluysta_soedinenie_s_internet)
                )
            }
    }

    /**
     * Switches one notification channel of a subscription using the subscribe_to_penalties
     * command. The flag sent is the inverse of the item's current value. For example, push true
     * sends isPush false, and sms false sends isSms true.
     */
    private fun subscribe(
        userPenaltySubscription: UserPenaltySubscription,
        position: Int,
        isSMS: Boolean,
        smsSubscriptionPeriod: String
    ) {
        // The HUD stays up until one of the two callbacks hides it.
        triggerHud(
            true,
            null,
            cx.resources.getString(R.string.a_menyaem_dannye_podpiski)
        )

        val jsonObjectRoot = JSONObject()
        val params = JSONObject()
        try {
            jsonObjectRoot.put("params", params)
            jsonObjectRoot.put("command", "subscribe_to_penalties")
            params.put("penaltySubscriptionId", userPenaltySubscription.penaltySubscription.id)
            // The device fingerprint is sent with every toggle request.
            params.put("fingerprint", AndroidFingerprint.GetFingerprint(this))

            // Only one channel is sent per call. For SMS, the period travels with isSms: one of
            // the four strings from openSmsSubscribeDialog, or empty when cancelling.
            if (isSMS) {
                params.put("isSms", !userPenaltySubscription.sms)
                params.put("type", smsSubscriptionPeriod)
            } else {
                params.put("isPush", !userPenaltySubscription.push)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json_string: String = jsonObjectRoot.toString()
        AvtoVseApplication.getApi()
            .createPenaltySubscriptions(json_string)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                triggerHud(false)
                if (response.status == 200) {
                    // This reads the item's flag from before the request, so the branch means SMS
                    // was just switched on. It opens the first payment URL of the response in
                    // WebViewActivity with type notification.
                    if (isSMS && !userPenaltySubscription.sms) {
                        val intent = Intent(this, WebViewActivity::class.java)
                        intent.putExtra("type", "notification")
                        intent.putExtra("notification", response.paymentUrls[0].url)
                        startActivity(intent)
                        // Both branches repaint the activity's push and SMS buttons from the flags
                        // of the item passed in. loadPenaltySubscriptions then fetches the list
                        // again.
                        updateButtonsState(userPenaltySubscription)
                    } else {
                        updateButtonsState(userPenaltySubscription)
                    }
                    loadPenaltySubscriptions()
                } else {
                    // A non-200 status shows the server message. A stream error only hides the
                    // HUD, with no message and no reload.
                    Toast.makeText(this, response.message, Toast.LENGTH_LONG).show()
                }
            }) { throwable: Throwable? ->
                triggerHud(false)
            }
    }

    /**
     * Shows the SMS period choice in a MaterialDialog with a custom view, and reads the view after
     * show() to look up its children. Each choice dismisses the dialog before calling subscribe.
     * The period string joins the subscription kind with the length: BIN sends COMPANY_MONTHLY or
     * COMPANY_YEARLY, and any other type sends INDIVIDUAL_MONTHLY or INDIVIDUAL_YEARLY.
     */
    fun openSmsSubscribeDialog(userPenaltySubscription: UserPenaltySubscription, position: Int) {
        val dialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_subscribe_sms_penalty, false)
            .show()
        val view = dialog.view

        // Companies get their own prices
        if (userPenaltySubscription.penaltySubscription.type == Type.BIN) {
            // For BIN only, the monthly price, yearly price and yearly description texts are
            // replaced with other string resources. Other types keep the texts set in the layout.
            val btnMonthlyPrice = view.findViewById(R.id.btnMonthlyPrice) as TextView
            btnMonthlyPrice.text = cx.resources.getString(R.string.a_990_tenge)
            val textViewYearlyPrice = view.findViewById(R.id.textViewYearlyPrice) as TextView
            val textViewYearlyDescription = view.findViewById(R.id.textViewYearlyDescription) as TextView
            textViewYearlyPrice.text = cx.resources.getString(R.string.a_9900_tenge)
            textViewYearlyDescription.text =
                cx.resources.getString(R.string.a_ekonomiya_1980_tenge_1635313609980)
        }

        val btnMonthly = view.findViewById(R.id.btnMonthly) as LinearLayout
        val btnYearly = view.findViewById(R.id.btnYearly) as LinearLayout
        val btnCancel = view.findViewById(R.id.btnCancelSmsSubscribe) as TextView

        btnMonthly.setOnClickListener {
            dialog.dismiss()
            if (userPenaltySubscription.penaltySubscription.type == Type.BIN) {
                subscribe(userPenaltySubscription, position, true, "COMPANY_MONTHLY")
            } else {
                subscribe(userPenaltySubscription, position, true, "INDIVIDUAL_MONTHLY")
            }
        }

        btnYearly.setOnClickListener {
            dialog.dismiss()
            if (userPenaltySubscription.penaltySubscription.type == Type.BIN) {
                subscribe(userPenaltySubscription, position, true, "COMPANY_YEARLY")
            } else {
                subscribe(userPenaltySubscription, position, true, "INDIVIDUAL_YEARLY")
            }
        }

        // Cancel only closes the dialog, so no request is sent.
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Lists payment URLs in a bottom sheet that reuses the bottom_sheet_list_region layout and its
     * recyclerViewAvailableRegionList. Tapping an entry opens its URL in WebViewActivity with the
     * same extras used after an SMS subscribe, then closes the sheet.
     */
    fun showBottomSheetDialog(paymentUrls: MutableList<PaymentUrl>) {
        val bottomSheetDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_list_region, null)
        // MATCH_PARENT in both directions lets the sheet content take the full size the dialog
        // allows.
        bottomSheetDialog.setContentView(view, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        val recyclerViewAvailableRegionList = view.findViewById(
            R.id.recyclerViewAvailableRegionList) as RecyclerView

        recyclerViewAvailableRegionList.visibility = View.VISIBLE
        val layoutManager = LinearLayoutManager(this)
        recyclerViewAvailableRegionList.layoutManager = layoutManager

        var availablePaymentsAdapter = AvailablePaymentsAdapter(
            this, paymentUrls
        )
        recyclerViewAvailableRegionList.adapter = availablePaymentsAdapter
        availablePaymentsAdapter.setOnClickListener { i, obj ->
            val item = obj as PaymentUrl
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("type", "notification")
            intent.putExtra("notification", item.url)
            startActivity(intent)

            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.show()
    }

    /**
     * The IIN and BIN buttons open CheckPenaltyActivity through the enum overload of startSearch,
     * each with its own search type. The FIO button opens SubscribePenaltyActivity, and the
     * history button opens PenaltyPaymentsActivity.
     */
    fun initClicks() {
        btnCheckByIIN.setOnClickListener {
            startSearch(CheckPenaltyActivity.PENALTY_SEARCH_TYPE.IIN)
        }

        btnCheckByBIN.setOnClickListener {
            startSearch(CheckPenaltyActivity.PENALTY_SEARCH_TYPE.BIN)
        }

        btnCheckByFIO.setOnClickListener {
            startActivity(Intent(this, SubscribePenaltyActivity::class.java))
        }

        btnPaymentHistory.setOnClickListener {
            startActivity(Intent(this, PenaltyPaymentsActivity::class.java))
        }

        // The help button opens a fixed URL with ACTION_VIEW, so the system picks which app
        // handles it.
        findViewById<LinearLayout>(R.id.penaltyHelpBtn).setOnClickListener {
            val url = "https://api.whatsapp.com/send?phone=70000000000&text=%D0%94%D0%BE%D0%B1%D1%80%D1%8B%D0%B9%20%D0%B4%D0%B5%D0%BD%D1%8C%21%20%D0%A3%20%D0%BC%D0%B5%D0%BD%D1%8F%20%D0%B5%D1%81%D1%82%D1%8C%20%D0%B2%D0%BE%D0%BF%D1%80%D0%BE%D1%81%D1%8B%20%D0%BF%D0%BE%20%D1%88%D1%82%D1%80%D0%B0%D1%84%D0%B0%D0%BC.%20"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }
    }

    /**
     * The chosen enum is passed to CheckPenaltyActivity as the extra penalty_search_type.
     */
    fun startSearch(type: CheckPenaltyActivity.PENALTY_SEARCH_TYPE) {
        val intent = Intent(this, CheckPenaltyActivity::class.java)
        intent.putExtra("penalty_search_type", type)
        startActivity(intent)
    }

    /**
     * Paints each of the activity's two buttons green with the connected text when its flag is
     * set, and red with the connect text when it is not. For SMS, the check-till label shows a
     * prefix string plus checkTill when on and is emptied when off, so an old date never stays
     * next to a red button.
     */
    fun updateButtonsState(userPenaltySubscription: UserPenaltySubscription) {
        if (userPenaltySubscription.push) {
            btnPushPenaltySubscription.background =
                ContextCompat.getDrawable(this, R.drawable.bg_btn_green_material)
            btnPushPenaltySubscription.text =
                cx.resources.getString(R.string.a_podklyucheno)
        } else {
            btnPushPenaltySubscription.background =
                ContextCompat.getDrawable(this, R.drawable.bg_btn_red_material)
            btnPushPenaltySubscription.text =
                cx.resources.getString(R.string.a_podklyuchiti)
        }

        if (userPenaltySubscription.sms) {
            btnSMSPenaltySubscription.background =
                ContextCompat.getDrawable(this, R.drawable.bg_btn_green_material)
            btnSMSPenaltySubscription.text =
                cx.resources.getString(R.string.a_podklyucheno)

            textViewPSSmsCheckTill.text = cx.resources.getString(R.string.a_do_) +
                    userPenaltySubscription.checkTill
        } else {
            btnSMSPenaltySubscription.background =
                ContextCompat.getDrawable(this, R.drawable.bg_btn_red_material)
            btnSMSPenaltySubscription.text =
                cx.resources.getString(R.string.a_podklyuchiti)

            textViewPSSmsCheckTill.text = ""
        }
    }

    /**
     * Requests penalties for one saved subscription using the penalties_by_iin_or_bin command with
     * force false. IIN-type subscriptions use the iin field, and every other type uses the bin
     * field.
     */
    fun startSearch(userPenaltySubscription: UserPenaltySubscription) {
        triggerHud(true)
        val jsonObjectRoot = JSONObject()
        val params = JSONObject()
        jsonObjectRoot.put("params", params)
        try {
            var iinBin: String
            if (userPenaltySubscription.penaltySubscription.type == Type.IIN) {
                iinBin = userPenaltySubscription.penaltySubscription.iin
            } else {
                iinBin = userPenaltySubscription.penaltySubscription.bin
            }

            if (iinBin == "" && iinBin.length < 12) {
                Toast.makeText(
                    this, cx.resources
                        .getString(R.string.a_pozhaluysta_zapolnite_pole_iin_ili_bin), Toast.LENGTH_SHORT
                )
                    .show()
                return
            }

            jsonObjectRoot.put("command", "penalties_by_iin_or_bin")

            params.put("iin_bin", iinBin)
            params.put("force", false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json_string: String = jsonObjectRoot.toString()
        triggerHud(true)
        hideKeyboard(this, findViewById<EditText>(R.id.editTextPenaltyIIN))

        // This call goes through getPenaltyApi rather than getApi, and it subscribes on a new
        // thread rather than the io scheduler.
        AvtoVseApplication.getPenaltyApi()
            .getPenalties(json_string)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                triggerHud(false)
                // The whole response is put into the Intent under result, so its type must be
                // Serializable or Parcelable for putExtra to accept it.
                if (response.status == 200) {
                    val intent = Intent(this, SNPenaltyResultActivity::class.java)
                    intent.putExtra("result", response)
                    startActivity(intent)
                } else {
                    // Both toasts are wrapped in try blocks that swallow any exception, so a
                    // failure while showing a message is ignored without effect.
                    try {
                        showToast(this, response.message)
                    } catch (e: Exception) {

                    }
                }
            }) { t: Throwable? ->
                triggerHud(false)
                try {
                    showToast(this, getString(R.string.penalty_error))
                } catch (e: Exception) {

                }
            }
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
