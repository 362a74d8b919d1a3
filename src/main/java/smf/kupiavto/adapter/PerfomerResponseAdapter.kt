/*
 * Shows a list of responses to one request, with one card per response, and sends the follow-up
 * actions to the server as JSON commands. ViewHolder.bindData fills each card and sets its click
 * handlers. Those handlers call the adapter's private methods: finishRequest picks a response,
 * showDialogRate then submitReview (or showDialogLater then remindRateLater) handle rating, and
 * customDialogFeedback then sendReport file a report. Each request returns on the main thread, and
 * most success paths restart MyPerfomsActivity with FLAG_ACTIVITY_CLEAR_TOP. The isClosed flag is
 * shared by all cards and hides the select button once closeResponse has been called.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.makeramen.roundedimageview.RoundedImageView
import com.stfalcon.frescoimageviewer.ImageViewer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.MessageFormat
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.BaseActivity.Companion.showToast
import smf.kupiavto.activity.MyPerfomsActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.model.ResponseF
import smf.kupiavto.utils.CommonUtils

/**
 * The code passed in is the request code that finishRequest sends, and symbolCurrency is appended
 * to each position's cost in the selection dialog.
 */
class PerfomerResponseAdapter(
        private val context: Context,
        private var lists: ArrayList<ResponseF>,
        val code: String,
        var symbolCurrency: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by every bind, so changing it only takes effect for cards that are bound again.
     */
    private var isClosed: Boolean = false

    /**
     * Rebinds every card so the select button disappears from cards already on screen, not just
     * from cards bound later.
     */
    fun closeResponse() {
        isClosed = true
        notifyDataSetChanged()
    }

    /**
     * Builds a new list on each read and leaves lists unchanged. For example, with three responses
     * where one company's identifier equals AUTOVSE_ID, it returns the other two in their original
     * order.
     */
    val sortItems: ArrayList<ResponseF>
        get() {
            val lst = ArrayList<ResponseF>()
            for (f in lists) {
                if (f.serviceCompany.identifier != AUTOVSE_ID) {
                    lst.add(f)
                }
            }
            return lst
        }


    /**
     * The code parameter is the response code, not the adapter's request code, because the caller
     * passes responseF.code.
     */
    private fun customDialogFeedback(code: String) {
        val mLayoutInflater = LayoutInflater.from(context)
        val customView = mLayoutInflater.inflate(R.layout.report_dialog, null)
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setView(customView)
        customView.findViewById<RelativeLayout>(R.id.cancel).setOnClickListener { alertDialog.dismiss() }
        customView.findViewById<Button>(R.id.send).setOnClickListener {
            // An empty message keeps the dialog open and shows a toast, so the user can type and
            // try again.
            if (customView.findViewById<EditText>(R.id.messager).text.length > 0) {
                sendReport(customView.findViewById<EditText>(R.id.messager).text.toString(), code)
                alertDialog.dismiss()
            } else {
                BaseActivity.showToast(context, context.getString(R.string.report_bad))
            }
        }
        alertDialog.show()
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * The cast always succeeds because onCreateViewHolder is the only factory and it returns this
     * ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vie = holder as ViewHolder
        vie.bindData(lists[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.response_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Inner class, so bindData can read isClosed, symbolCurrency and code and call the adapter's
     * private request methods.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Assigned only when the bound response has positions, so it stays uninitialised on cards
         * that never showed positions.
         */
        lateinit var mAdapter: PerformerInnerResponseAdapter
        /**
         * Every view state is set again on each bind, because recycled cards keep visibility and
         * listeners from the response they showed before.
         */
        @SuppressLint("SetTextI18n")
        fun bindData(responseF: ResponseF) {
            itemView.findViewById<TextView>(R.id.title).text = responseF.serviceCompany.title
            // Only the first picture's big URL is loaded. With no pictures the image view is not
            // touched, so a recycled card can still show an older company's image.
            if (!responseF.serviceCompany.pics.isEmpty()) {
                AvtoVseApplication.loadUrl(itemView.context, responseF.serviceCompany.pics[0].big, itemView.findViewById<RoundedImageView>(R.id.image))
            }
            itemView.findViewById<TextView>(R.id.message).text = responseF.descr
            // The company rating is converted to Float for the RatingBar, which shows fractional
            // values.
            itemView.findViewById<RatingBar>(R.id.rating).rating = responseF.serviceCompany.rating.toFloat()


            // Both a null list and an empty list hide the image block.
            if (responseF.images != null && responseF.images.isEmpty() == false) {
                itemView.findViewById<FrameLayout>(R.id.flImages).visibility = View.VISIBLE
                // The count label comes from one of three strings chosen by size: exactly 1, 2 to
                // 4, or 5 and more. For example, 3 images pick the second string and 7 pick the
                // third, with the number filled in by MessageFormat.
                if (responseF.images.size == 1) {
                    itemView.findViewById<TextView>(R.id.tvImagesCount).text = MessageFormat.format(AvtoVseApplication.cx.resources.getString(R.string.a_responsefimagessize_izobrazhnie), responseF.images.size)
                } else if (responseF.images.size <= 4) {
                    itemView.findViewById<TextView>(R.id.tvImagesCount).text = MessageFormat.format(AvtoVseApplication.cx.resources.getString(R.string.a_responsefimagessize_izobrazhniya), responseF.images.size)
                } else {
                    itemView.findViewById<TextView>(R.id.tvImagesCount).text = MessageFormat.format(AvtoVseApplication.cx.resources.getString(R.string.a_responsefimagessize_izobrazhniy), responseF.images.size)
                }
                // The URL list is built when the user taps, from the big version of each image in
                // order, and the viewer opens at the first one.
                itemView.findViewById<FrameLayout>(R.id.flImages).setOnClickListener {
                    val mutableList = ArrayList<String>()
                    for (i in 0 until responseF.images.size) {
                        mutableList.add(responseF.images[i].big)
                    }
                    ImageViewer.Builder(itemView.context, mutableList)
                            .setStartPosition(0)
                            .show()
                }
            } else {
                itemView.findViewById<FrameLayout>(R.id.flImages).visibility = View.GONE
            }

            // The contact menu always uses the first phone number, whichever menu item is chosen.
            itemView.findViewById<FrameLayout>(R.id.connect).setOnClickListener {
                if (!responseF.serviceCompany.phones.isEmpty()) {
                    MaterialDialog.Builder(itemView.context)
                            .items(R.array.contact_types)
                            .itemsCallback { dialog, itemView, which, text ->
                                val dialString = responseF.serviceCompany.phones.get(0)
                                // Index 0 of contact_types opens the dialer with the number
                                // pre-filled. ACTION_DIAL only fills in the number and does not
                                // start the call.
                                if (which == 0) {
                                    try {
                                        StatsHelper.postStatEvent(StatsHelper.ViewTarget.ServiceCompany, responseF.serviceCompany.code, StatsHelper.ViewEvent.CALL)
                                        // The stat event is posted before the intent is built, so
                                        // it is recorded even if starting the dialer then throws.
                                        val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonUtils.formatPhoneForDial(dialString)))
                                        itemView.getContext().startActivity(dialIntent)
                                    } catch (e: Exception) {
                                        Toast.makeText(context,
                                                AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_nabore_nomera_poprobuyte_vruchnuyu),
                                                Toast.LENGTH_SHORT).show()
                                    }

                                } else if (which == 1) {
                                    // Index 1 opens a WhatsApp send link built from the number
                                    // after formatPhoneForWhatsapp. If startActivity fails, a
                                    // toast appears instead.
                                    try {
                                        StatsHelper.postStatEvent(StatsHelper.ViewTarget.ServiceCompany, responseF.serviceCompany.code, StatsHelper.ViewEvent.WHATSAPP)
                                        val toIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(dialString)))
                                        context.startActivity(toIntent)
                                    } catch (e: Exception) {
                                        Toast.makeText(context,
                                                AvtoVseApplication.cx.resources.getString(R.string.a_whatsapp_ne_ustanovlen),
                                                Toast.LENGTH_SHORT).show()
                                    }

                                }
                            }
                            .show()
                } else {
                    // Without phones no menu is shown, only a toast.
                    Toast.makeText(context,
                            AvtoVseApplication.cx.resources.getString(R.string.a_postavschik_ne_ukazal_nomer_telefona),
                            Toast.LENGTH_SHORT).show()
                }
            }


            // Set on every bind so that closing the request takes effect when cards are next
            // bound.
            if (isClosed) {
                itemView.findViewById<FrameLayout>(R.id.selectCompany).visibility = View.GONE
            } else {
                itemView.findViewById<FrameLayout>(R.id.selectCompany).visibility = View.VISIBLE
            }

            // When the response has priced positions, the user must tick at least one. Without
            // positions, the user only confirms the whole response.
            itemView.findViewById<FrameLayout>(R.id.selectCompany).setOnClickListener {
                if (responseF.positions != null) {
                    val positions = ArrayList<String>()
                    for (pos in responseF.positions) {
                        // Each label is name, cost and currency joined by single spaces. For
                        // example, name "Oil", cost 500 and symbol "$" give "Oil 500 $".
                        positions.add(pos.name + " " + pos.cost + " " + symbolCurrency)
                    }
                    MaterialDialog.Builder(itemView.context)
                            .title(itemView.context.getString(R.string.finish_request_choose))
                            .items(positions)
                            .itemsCallbackMultiChoice(null) { dialog, which, text ->
                                if (which.isEmpty()) {
                                    Toast.makeText(itemView.context, R.string.perform_no_selected_pos, Toast.LENGTH_SHORT).show()
                                    return@itemsCallbackMultiChoice false
                                }
                                val listPositionsCodes = ArrayList<String>()
                                // The indexes given by the dialog line up with
                                // responseF.positions, because the labels were built in that same
                                // order.
                                for (wh in which) {
                                    listPositionsCodes.add(responseF.positions.get(wh).code)
                                }
                                // The adapter's request code goes first and the response code
                                // second. No finish comment is ever sent from this path.
                                finishRequest(code, responseF.code, listPositionsCodes, responseF.serviceCompany.code, null, responseF.canReply)
                                true
                            }
                            .positiveText(R.string.select_response)
                            .onPositive { dialog, which ->
                                dialog.dismiss()
                            }
                            .negativeText(R.string.cancel_)
                            .onNegative { dialog, which -> dialog.dismiss() }
                            .show()
                } else {
                    // Without positions, position_codes is left out of the request.
                    MaterialDialog.Builder(itemView.context)
                            .title(itemView.context.getString(R.string.select_this_response))
                            .positiveText(R.string.select_response)
                            .onPositive { dialog, which ->
                                finishRequest(code, responseF.code, null, responseF.serviceCompany.code, null, responseF.canReply)
                                dialog.dismiss()
                            }
                            .negativeText(R.string.cancel_)
                            .onNegative { dialog, which -> dialog.dismiss() }
                            .show()
                }
            }

            // The rate button appears only when the response allows a review. The same flag later
            // decides whether finishRequest opens the rating dialog.
            if (responseF.canReply) {
                itemView.findViewById<FrameLayout>(R.id.rateCompany).visibility = View.VISIBLE
            } else {
                itemView.findViewById<FrameLayout>(R.id.rateCompany).visibility = View.GONE
            }

            // Runs after the earlier visibility settings, so for this company identifier the
            // contact, select and rate buttons stay hidden even when isClosed is false or canReply
            // is true.
            if (responseF.serviceCompany.identifier == AUTOVSE_ID) {
                itemView.findViewById<TextView>(R.id.price).visibility = View.GONE
                itemView.findViewById<FrameLayout>(R.id.connect).visibility = View.GONE
                itemView.findViewById<FrameLayout>(R.id.selectCompany).visibility = View.GONE
                itemView.findViewById<FrameLayout>(R.id.rateCompany).visibility = View.GONE
            }

            // The listener is set even when the button is hidden, but a hidden view receives no
            // taps.
            itemView.findViewById<FrameLayout>(R.id.rateCompany).setOnClickListener {
                showDialogRate(responseF.serviceCompany.code, responseF.code)
            }

            // Passes the whole company object as the "object" extra, so its type must be allowed
            // as an Intent extra.
            itemView.findViewById<LinearLayout>(R.id.qq).setOnClickListener {
                val i = Intent(context, AvtoClubActivity::class.java)
                i.putExtra("object", responseF.serviceCompany)
                context.startActivity(i)
            }
            // Reports are tied to the response code, not the company.
            itemView.findViewById<TextView>(R.id.report).setOnClickListener { customDialogFeedback(responseF.code) }

            // A new inner adapter is created on each bind, so positions from a recycled card are
            // never kept.
            if (responseF.positions != null) {
                itemView.findViewById<RecyclerView>(R.id.recyclerViewInnerResponses).visibility = View.VISIBLE
                itemView.findViewById<RecyclerView>(R.id.recyclerViewInnerResponses).setHasFixedSize(true)
                // The inner list is laid out in full inside the item and scrolls with the outer list
                itemView.findViewById<RecyclerView>(R.id.recyclerViewInnerResponses).layoutManager = object : LinearLayoutManager(itemView.context) {
                    override fun canScrollVertically(): Boolean = false
                }
                mAdapter = PerformerInnerResponseAdapter()
                itemView.findViewById<RecyclerView>(R.id.recyclerViewInnerResponses).adapter = mAdapter
                mAdapter.addItems(responseF.positions)
            } else {
                // A price of 0 is treated as no price and hides the label. Otherwise the
                // ready-made priceStr is shown as it is.
                if (responseF.price != 0L) {
                    itemView.findViewById<TextView>(R.id.price).text = responseF.priceStr
                    itemView.findViewById<TextView>(R.id.price).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.price).visibility = View.GONE
                }
                itemView.findViewById<RecyclerView>(R.id.recyclerViewInnerResponses).visibility = View.GONE
            }
        }
    }

    /**
     * Builds {"command":"request_finishRequest","params":{...}}. The params object is placed in
     * the outer object before it is filled, and it still ends up filled because put keeps a
     * reference to the same JSONObject.
     */
    private fun finishRequest(
            code: String?,
            performerResponseCode:String?,
            positionCodes: List<String>?,
            companyCode:String,
            comment:String?,
            canReply: Boolean
    ) {

        val jObjectParam = JSONObject()
        val jObjectType = JSONObject()

        try {
            jObjectType.put("command", "request_finishRequest")
            jObjectType.put("params", jObjectParam)
            jObjectParam.put("code", code)
            // A null response code or a null position list leaves that key out, not sent as null.
            if (performerResponseCode != null){
                jObjectParam.put("response_code", performerResponseCode)
            }
            if (positionCodes != null) {
                jObjectParam.put("position_codes", JSONArray(positionCodes))
            }
            // With org.json, putting a null value removes the key, so a null comment is simply not
            // sent.
            jObjectParam.put("finishComment", comment)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        var json = jObjectType.toString()

        // The request runs on the io scheduler and the result is handled on the main thread, which
        // the toasts and startActivity need.
        AvtoVseApplication.api.getServerResult(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ serverResponse ->
                    if (serverResponse.status == 200) {
                        showToast(context, context.getString(R.string.success_sended))
                        if (canReply) {
                            // A successful finish goes on to the rating dialog when the response
                            // allows a review. Otherwise it goes back to MyPerfomsActivity, with
                            // the activities above it cleared.
                            showDialogRate(companyCode, performerResponseCode!!)
                        } else {
                            val intent = Intent(context, MyPerfomsActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            context.startActivity(intent)
                        }
                    } else if (serverResponse.status == 404) {
                        // A 404 status has its own message, and every other non-200 status shows
                        // the server's message text.
                        showToast(context, context.getString(R.string.success_repeated))
                    } else {
                        showToast(context, serverResponse.message)
                    }
                }) {
                    // Errors in the request stream only produce a toast, and any exception thrown
                    // while showing it is logged.
                    try {
                        showToast(context, context.getString(R.string.try_again))
                    } catch (ne: NullPointerException) {
                        Log.e("ErrorNull", ne.toString())
                    } catch (e: Exception) {
                        Log.e("Error", e.toString())
                    }
                }
    }

    /**
     * Sends a feedback_delay command with the chosen number of hours. Only status 200 is handled,
     * which opens MyPerfomsActivity and shows a toast, and errors are silently dropped.
     */
    private fun remindRateLater(code: String, hours: Int) {
        val jObjectParam = JSONObject()
        val jObjectType = JSONObject()

        try {
            jObjectType.put("command", "feedback_delay")
            jObjectType.put("params", jObjectParam)
            jObjectParam.put("code", code)
            jObjectParam.put("hours", hours)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        var json = jObjectType.toString()

        AvtoVseApplication.api.getServerResult(json)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ serverResponse ->
                    if (serverResponse.status == 200) {
                        val intent = Intent(context, MyPerfomsActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context.startActivity(intent)
                        showToast(context, context.getString(R.string.success_review_sent))
                    }
                }) {
                }
    }



    /**
     * Builds params before the outer object, in two separate try blocks, so a failure in one still
     * leaves the other's keys set. The command is reportPerformerResponse.
     */
    private fun sendReport(text: String, performerResponseCode: String?) {
        val jObjectParam = JSONObject()
        val jObjectType = JSONObject()

        try {
            jObjectParam.put("message", text)
            jObjectParam.put("code", performerResponseCode)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            jObjectType.put("params", jObjectParam)
            jObjectType.put("command", "reportPerformerResponse")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        var json = jObjectType.toString()

        // The report is sent through api.getPromoPayment, not getServerResult. Only status 200
        // gives feedback on success, while any error shows report_terrible.
        AvtoVseApplication.api.getPromoPayment(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ serverResponse ->
                    if (serverResponse != null) {
                        if (serverResponse.status == 200) {
                            showToast(context, context.getString(R.string.report_good))
                        }
                    }
                }) {
                    showToast(context, context.getString(R.string.report_terrible))
                }

    }

    /**
     * The list starts with the second entry selected. Entries 0 to 3 map to 1, 3, 5 and 24 hours,
     * so picking the last entry asks for a reminder in 24 hours.
     */
    private fun showDialogLater(performerResponseCode: String) {
        MaterialDialog.Builder(context)
                .title(R.string.perform_rate_company_remind)
                .items(R.array.perform_rate_remind)
                .itemsCallbackSingleChoice(1) { materialDialog, view, i, charSequence ->
                    when (i) {
                        // Any index outside 0 to 3 sends nothing but still closes the dialog.
                        0 -> remindRateLater(performerResponseCode,1)
                        1 -> remindRateLater(performerResponseCode,3)
                        2 -> remindRateLater(performerResponseCode,5)
                        3 -> remindRateLater(performerResponseCode,24)
                    }
                    materialDialog.dismiss()
                    // Returning true accepts the selection.
                    true
                }.positiveText(R.string.perform_rate_company_remind_)
                .negativeText(R.string.perform_rate_company_cancel)
                .onNegative { dialog, which ->
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * Отчет о поставке
     */
    private fun showDialogRate(companyCode: String, performerResponseCode: String) {
        // Rating happens in two steps. The first dialog takes the stars, and the second takes
        // optional text before submitReview sends them.
        MaterialDialog.Builder(context)
                .customView(R.layout.rate_dialog, false)
                .positiveText(R.string.perform_rate_company_next)
                .onPositive { materialDialog, dialogAction ->
                    val customView = materialDialog.customView

                    // The RatingBar is found in the first dialog, but its rating is read only when
                    // the second dialog is closed, after the first one has been dismissed.
                    val rating = customView!!.findViewById<RatingBar>(R.id.rateDialogRating)

                    MaterialDialog.Builder(context)
                            .customView(R.layout.rate_dialog_text, false)
                            .positiveText(R.string.perform_rate_company_submit)
                            .onPositive { materialDialog, dialogAction ->
                                val v = materialDialog.customView
                                val text = v!!.findViewById<EditText>(R.id.etFeedbackMessage)
                                // The text is trimmed before sending. An empty box still sends an
                                // empty message, since only the cancel button sends none.
                                submitReview(companyCode, rating.rating.toInt(), text.text.trim().toString())
                            }
                            .negativeText(R.string.perform_rate_company_cancel)
                            .onNegative { materialDialog, dialogAction ->
                                submitReview(companyCode, rating.rating.toInt(), null)
                            }
                            .show()

                    // The first dialog closes after the second one is shown.
                    materialDialog.dismiss()
                }
                .neutralText(R.string.perform_rate_company_later)
                .onNeutral { materialDialog, dialogAction ->
                    showDialogLater(performerResponseCode)
                    materialDialog.dismiss()
                }
                .cancelListener { showDialogLater(performerResponseCode) }
                .show()
    }

    /**
     * Sends the company code, not the response code, with the rating as a whole number of stars.
     * The message key is added only when a comment is given.
     */
    private fun submitReview(postavCode: String, rating: Int, comment: String?) {
        val jObjectParam = JSONObject()
        val jObjectType = JSONObject()

        try {
            jObjectType.put("command", "submitReview")
            jObjectType.put("params", jObjectParam)
            jObjectParam.put("code", postavCode)
            jObjectParam.put("rating", rating)
            if (comment != null) {
                jObjectParam.put("message", comment)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        var json = jObjectType.toString()

        AvtoVseApplication.api.getServerResult(json)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ serverResponse ->
                    if (serverResponse.status == 200) {
                        val intent = Intent(context, MyPerfomsActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context.startActivity(intent)
                        showToast(context, context.getString(R.string.success_review_sent))
                    } else if (serverResponse.status == 403) {
                        showToast(context, context.getString(R.string.success_review_sent_repeated))
                    } else {
                        showToast(context, serverResponse.message)
                    }
                }) {
                    // As in finishRequest, a failed request only produces a toast.
                    try {
                        showToast(context, context.getString(R.string.try_again))
                    } catch (ne: NullPointerException) {
                        Log.e("ErrorNull", ne.toString())
                    } catch (e: Exception) {
                        Log.e("Error", e.toString())
                    }
                }
    }

    companion object {
        /**
         * The single company identifier that sortItems filters out and for which bindData hides
         * the price, contact, select and rate controls.
         */
        const val AUTOVSE_ID = 278
    }
}
