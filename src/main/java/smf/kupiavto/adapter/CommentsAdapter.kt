/*
 * Shows the responses to one post in a RecyclerView, picking the row layout from the post type in
 * typePOST rather than from each item. AUCTION, PRODAM and any other type use row_response with
 * ViewHolder, while BUY and OBMEN use row_response_buy with BuyViewHolder, which also shows the
 * offered car. On each bind the signed-in user id is read from the default preferences. It is
 * compared with the response author to show the delete button, and with creatorIdentifier to show
 * the report and contact controls. A report goes from customDialogFeedback to sendReport and on to
 * the api, a delete goes through cancelResponse, and a contact opens a dial or WhatsApp intent
 * after posting a stats event.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity.Companion.cancelResponse
import smf.kupiavto.activity.BaseActivity.Companion.showToast
import smf.kupiavto.activity.GarageViewActivity as CarViewActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.model.Response
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.utils.CommonUtils

/**
 * typePOST decides both the layout inflated and the holder class cast in onBindViewHolder, so it
 * must not change between creating holders and binding them. creatorIdentifier is the user id
 * compared against the preference value to show the report and contact controls.
 */
class CommentsAdapter(
    private val context: Context,
    private var lists: MutableList<Response>,
    var typePOST: Int,
    var creatorIdentifier: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every position gets the same view type, derived only from typePOST; for example, OBMEN
     * yields 2 and an unknown type yields 0. onCreateViewHolder ignores viewType and branches on
     * typePOST again.
     */
    override fun getItemViewType(position: Int): Int {
        when (typePOST) {
            AvtoVseApplication.AUCTION -> {
                return 0
            }

            AvtoVseApplication.BUY -> {
                return 1
            }

            AvtoVseApplication.OBMEN -> {
                return 2
            }

            AvtoVseApplication.PRODAM -> {
                return 3
            }

            else -> {
                return 0
            }
        }

    }


    /**
     * The casts mirror the holder choice in onCreateViewHolder. For a typePOST outside the four
     * constants no branch runs, so rows created by its else branch keep their layout defaults.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (typePOST == AvtoVseApplication.AUCTION) {
            (holder as ViewHolder).bindData(lists.get(position), creatorIdentifier)
        } else if (typePOST == AvtoVseApplication.BUY) {
            (holder as BuyViewHolder).bindData(lists.get(position), creatorIdentifier)
        } else if (typePOST == AvtoVseApplication.OBMEN) {
            (holder as BuyViewHolder).bindData(lists.get(position), creatorIdentifier)
        } else if (typePOST == AvtoVseApplication.PRODAM) {
            (holder as ViewHolder).bindData(lists.get(position), creatorIdentifier)
        }


    }


    /**
     * Passing parent with attachToRoot false gives the row the parent's layout params while
     * leaving attachment to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = when (typePOST) {
            AvtoVseApplication.AUCTION -> {
                LayoutInflater.from(context).inflate(R.layout.row_response, parent, false)
            }
            AvtoVseApplication.BUY -> {
                LayoutInflater.from(context).inflate(R.layout.row_response_buy, parent, false)
            }
            AvtoVseApplication.OBMEN -> {
                LayoutInflater.from(context).inflate(R.layout.row_response_buy, parent, false)
            }
            AvtoVseApplication.PRODAM -> {
                LayoutInflater.from(context).inflate(R.layout.row_response, parent, false)

            }
            else -> {
                LayoutInflater.from(context).inflate(R.layout.row_response, parent, false)
            }
        }


        // Each holder must be paired with the layout it was written for, because the holders look
        // up view ids that exist only in that layout: row_response goes with ViewHolder and
        // row_response_buy with BuyViewHolder.
        return if (typePOST == AvtoVseApplication.AUCTION) {
            ViewHolder(v)
        } else if (typePOST == AvtoVseApplication.BUY) {
            BuyViewHolder(v)
        } else if (typePOST == AvtoVseApplication.OBMEN) {
            BuyViewHolder(v)
        } else if (typePOST == AvtoVseApplication.PRODAM) {
            ViewHolder(v)
        } else {
            ViewHolder(v)
        }

    }

    /**
     * A successful delete only shows a toast and does not touch lists, so the row stays until new
     * data is given to the adapter.
     */
    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * Binds a response that has no car attached, showing its date, author name, price and text.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(_list: Response, creatorIdentifier: Int) {
            with(itemView) {
                // Delete response if your creative and id user creator same

                val sharedPref = PreferenceHelper.defaultPrefs(itemView.context)
                // The value 0 is returned when no user id is stored, and it is then compared with
                // the creator ids below.
                val idUser = sharedPref.getInt("userid", 0)
                // Only the author of this response sees the delete button.
                if (idUser == _list.creator.identifier) {
                    itemView.findViewById<Button>(R.id.buttonResponseDelete).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<Button>(R.id.buttonResponseDelete).visibility = View.GONE
                }


                // Only the owner of the post sees the report link and the contact button. For
                // example, with idUser 5, creatorIdentifier 5 and a response by user 7, report and
                // contact are shown and delete is hidden.
                if (idUser == creatorIdentifier) {
                    itemView.findViewById<TextView>(R.id.textViewReportComment).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.buttonResponseSviyaz).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.textViewReportComment).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.buttonResponseSviyaz).visibility = View.GONE
                }


                // The listeners are set on every bind, and each call replaces the previous one, so
                // a recycled row's clicks act on the item it now shows.
                findViewById<TextView>(R.id.textViewReportComment).setOnClickListener {

                    customDialogFeedback(_list.code)


                }


                findViewById<Button>(R.id.buttonResponseSviyaz).setOnClickListener {


                    // List positions 0 (call) and 1 (WhatsApp) are handled; any other position
                    // selected does nothing. The stats event is posted before the intent starts.
                    MaterialDialog.Builder(this@CommentsAdapter.context)
                        .title(R.string.contact_types)
                        .items(R.array.contact_types)
                        .itemsCallback { _, _, position, _ ->
                            when (position) {
                                0 -> {
                                    StatsHelper.postStatEvent(
                                        StatsHelper.ViewTarget.Post,
                                        _list.code,
                                        StatsHelper.ViewEvent.CALL
                                    )
                                    val phone = _list.creator.phone
                                    // ACTION_DIAL only opens the dialer with the number filled in
                                    // and does not place the call.
                                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonUtils.formatPhoneForDial(phone)))
                                    this@CommentsAdapter.context.startActivity(intent)
                                }
                                1 -> {
                                    StatsHelper.postStatEvent(
                                        StatsHelper.ViewTarget.Post,
                                        _list.code,
                                        StatsHelper.ViewEvent.WHATSAPP
                                    )
                                    val whatsAppPhoneNumber = CommonUtils.formatPhoneForWhatsapp(_list.creator.phone)
                                    // Opens the public WhatsApp send link with the formatted
                                    // number as the phone query parameter.
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$whatsAppPhoneNumber"))
                                    this@CommentsAdapter.context.startActivity(intent)
                                }
                            }
                        }
                        .show()

                }

                findViewById<Button>(R.id.buttonResponseDelete).setOnClickListener {
                    // The callback result is cast to ServerResponse. Only status 200 gives
                    // feedback, as a success toast, and any other status is silent.
                    context.cancelResponse(_list.code){
                        if ((it as ServerResponse).status == 200) {
                            context.showToast(context.getString(R.string.success_deleted))
                        }

                    }



                }


                findViewById<TextView>(R.id.textViewResponseCreatedDate).text = _list.createdFull
                findViewById<TextView>(R.id.textViewResponseWithOutName).text = _list.creator.name
                findViewById<TextView>(R.id.textViewResponseWithOutPrice).text = _list.priceStr
                // An empty text falls back to the response's descr, so the row still has body
                // text.
                if (_list.text == "") {
                    findViewById<TextView>(R.id.textViewResponseWithOutCarText).text = _list.descr

                } else {
                    findViewById<TextView>(R.id.textViewResponseWithOutCarText).text = _list.text

                }
            }
        }

    }

    /**
     * Binds a response offered with a car, used for BUY and OBMEN posts, adding the car photo,
     * title, volume and mileage, and a tap through to the car.
     */
    inner class BuyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(_list: Response, creatorIdentifier: Int) {
            with(itemView) {

                val sharedPref = PreferenceHelper.defaultPrefs(this@CommentsAdapter.context)
                val idUser = sharedPref.getInt("userid", 0)
                if (_list.creator.name != null) {
                    findViewById<TextView>(R.id.textViewCreatorNameWithCar).text = _list.creator.name
                }
                findViewById<TextView>(R.id.textViewCreatedDateWithCar).text = _list.createdFull
                // The price caption depends on the post type: OBMEN shows obmen_price and BUY
                // shows predlogaet.
                if (typePOST == AvtoVseApplication.OBMEN) {
                    findViewById<TextView>(R.id.textViewResponsePriceTitle).text = this@CommentsAdapter.context.getString(R.string.obmen_price)
                } else {
                    findViewById<TextView>(R.id.textViewResponsePriceTitle).text = this@CommentsAdapter.context.getString(R.string.predlogaet)

                }
                findViewById<TextView>(R.id.textViewResponseWithCarPrice).text = _list.priceStr


                // Both branches set visibility, so a recycled row that hid the comment shows it
                // again when text is present.
                if (_list.text == "") {
                    findViewById<TextView>(R.id.textViewResponseCreatorCommentWithCar).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.textViewResponseCreatorCommentWithCar).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textViewResponseCreatorCommentWithCar).text = _list.text
                }


                // Only the first image, in its big size, is loaded. When the list is empty no load
                // is started.
                if (_list.car.images.isNotEmpty()) {
                    Glide.with(itemView.context)
                        .load(_list.car.images.get(0).big)
                        .into(findViewById<RoundedImageView>(R.id.imageViewResponseWithCarImage))
                }

                // The title is the brand title and the model title joined by one space.
                findViewById<TextView>(R.id.textViewResponseWithCarTitle).text = _list.car.model.brand.title + " " + _list.car.model.title

                findViewById<TextView>(R.id.textViewResponseCarVolume).text = _list.car.volume.toString()
                // NumberFormat uses the default locale's grouping, so 125000 becomes "125,000" in
                // an English locale, followed by the a__km suffix from the application resources.
                findViewById<TextView>(R.id.textViewResponseCarMileage).text =
                    NumberFormat.getInstance().format(_list.car.mileage) + AvtoVseApplication.cx.resources.getString(R.string.a__km)


                // Delete response if your creative and id user creator same

                if (idUser == _list.creator.identifier) {
                    itemView.findViewById<Button>(R.id.buttonResponseDeleteWithCar).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<Button>(R.id.buttonResponseDeleteWithCar).visibility = View.GONE
                }


                if (idUser == creatorIdentifier) {
                    itemView.findViewById<TextView>(R.id.textViewReportCommentWithCar).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.buttonResponseSviyazWithCar).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.textViewReportCommentWithCar).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.buttonResponseSviyazWithCar).visibility = View.GONE
                }

                findViewById<TextView>(R.id.textViewReportCommentWithCar).setOnClickListener {

                }


                findViewById<Button>(R.id.buttonResponseSviyazWithCar).setOnClickListener {


                    MaterialDialog.Builder(this@CommentsAdapter.context)
                        .title(R.string.phone_numbers)
                        .items(R.array.contact_types)
                        .itemsCallback { _, _, position, _ ->
                            when (position) {
                                0 -> {
                                    StatsHelper.postStatEvent(
                                        StatsHelper.ViewTarget.Post,
                                        _list.code,
                                        StatsHelper.ViewEvent.CALL
                                    )
                                    val phone = _list.creator.phone
                                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonUtils.formatPhoneForDial(phone)))
                                    this@CommentsAdapter.context.startActivity(intent)
                                }
                                1 -> {
                                    StatsHelper.postStatEvent(
                                        StatsHelper.ViewTarget.Post,
                                        _list.code,
                                        StatsHelper.ViewEvent.WHATSAPP
                                    )
                                    val whatsAppPhoneNumber = CommonUtils.formatPhoneForWhatsapp(_list.creator.phone)
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$whatsAppPhoneNumber"))
                                    this@CommentsAdapter.context.startActivity(intent)
                                }
                            }
                        }
                        .show()
                }

                findViewById<Button>(R.id.buttonResponseDeleteWithCar).setOnClickListener {



                    context.cancelResponse(_list.code){
                        if ((it as ServerResponse).status == 200) {
                            context.showToast(context.getString(R.string.success_deleted))
                        }
                    }


                }


                // This listener replaces the empty one set above, so a tap on the report link
                // opens the report dialog.
                findViewById<TextView>(R.id.textViewReportCommentWithCar).setOnClickListener {

                    customDialogFeedback(_list.code)
                }


                // Tapping the car block opens CarViewActivity with the car's code under the "code"
                // extra.
                itemView.findViewById<LinearLayout>(R.id.linearLayoutCommentWithCar).setOnClickListener {
                    val intent = Intent(this@CommentsAdapter.context, CarViewActivity::class.java)
                    intent.putExtra("code", _list.car.code)
                    this@CommentsAdapter.context.startActivity(intent)

                }


            }
        }
    }

    /**
     * Builds {"command":"reportResponse","params":{"message":…,"code":…}} and sends it through
     * api.getPromoPayment. The work runs on the io scheduler and is observed on the main thread,
     * so the toasts run on the UI thread.
     */
    private fun sendReport(message: String, code: String) {
        val jsonObject = JSONObject()
        val jsonObjectData = JSONObject()
        // A JSONException is only printed and building goes on, so the request is still sent with
        // whatever fields were put.
        try {
            jsonObjectData.put("message", message)
            jsonObjectData.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            jsonObject.put("params", jsonObjectData)
            jsonObject.put("command", "reportResponse")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val resp = jsonObject.toString()
        AvtoVseApplication.api
            .getPromoPayment(resp)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A non-null result with status 200 shows report_good, and other statuses give no
                // message. Errors delivered to the error callback show report_terrible.
                if (it != null) {
                    if (it.status == 200) {
                        context.showToast(context.getString(R.string.report_good))
                    }
                }
            }, {
                context.showToast(context.getString(R.string.report_terrible))
            })
    }

    /**
     * Shows a report form for the response with this code. Cancel dismisses it; Send passes the
     * message to sendReport and dismisses, or shows report_bad when the field is empty.
     */
    private fun customDialogFeedback(code: String) {
        // A null root is passed because the view is handed to the dialog rather than attached to a
        // parent here.
        val view = LayoutInflater.from(context).inflate(R.layout.report_dialog, null)
        val confirm = AlertDialog.Builder(context)
        val alertDialog = confirm.create()
        alertDialog.setView(view)
        view.findViewById<RelativeLayout>(R.id.cancel).setOnClickListener { alertDialog.dismiss() }

        view.findViewById<Button>(R.id.send).setOnClickListener {
            val report = view.findViewById<EditText>(R.id.messager).text

            // Only an empty field is rejected, so text of just spaces passes and is sent as it is.
            if (report.isNotEmpty()) {
                sendReport(view.findViewById<EditText>(R.id.messager).text.toString(),code)
                alertDialog.dismiss()

            } else {
                context.showToast(context.getString(R.string.report_bad))
            }
        }
        alertDialog.show()

    }

}
