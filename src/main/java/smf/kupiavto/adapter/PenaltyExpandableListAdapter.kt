/*
 * Shows payable penalties as an expandable list, with one group per PenaltyResult and one child
 * row per penalty it holds. Each child row has a checkbox that toggles the penalty's flag and then
 * calls notifyDataSetChanged, so the group rows recompute their sums from the flagged penalties.
 * The group's pay button collects the flagged penalty numbers and their sum, posts a pay_penalties
 * command through the shared api, and opens the returned form URL in WebViewActivity. The currency
 * symbol is shared mutable state: group binding reloads it from preferences, and child rows use
 * whatever value the last group bind left.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.penalty.ShowPenaltyActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.PenaltyResult

/**
 * Every group must have a non-null penalties list, and every penalty must have a non-null flag and
 * penaltyDate, because these are read with !! throughout.
 */
class PenaltyExpandableListAdapter(private val mContext: Context, private val mGroups: List<PenaltyResult>) : BaseExpandableListAdapter() {

    /**
     * This is only a starting value; getGroupView overwrites it from preferences on every group
     * bind.
     */
    var symbolCurrency = "\u20B8"
    var titleCurrency = AvtoVseApplication.cx.resources.getString(R.string.a_tenge)
    val prefs: SharedPreferences = PreferenceHelper.defaultPrefs(mContext)

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return mGroups[groupPosition].penalties!![childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    @SuppressLint("SetTextI18n")
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, mConvertView: View?, parent: ViewGroup): View {
        var convertView = mConvertView
        if (convertView == null) {
            convertView = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.row_penalty_child, null)
        }
        val num: TextView = convertView?.findViewById(R.id.textViewRowPenaltyNum) as TextView
        // The amount is formatted with the default locale's grouping and then followed by the
        // current symbolCurrency.
        num.text = NumberFormat.getInstance().format(mGroups[groupPosition].penalties!![childPosition].amount) + " " + symbolCurrency

        convertView.setOnClickListener {
            val intent = Intent(mContext, ShowPenaltyActivity::class.java)
            // The penalty is passed to ShowPenaltyActivity as a Serializable extra under the key
            // "penalties".
            intent.putExtra("penalties", mGroups[groupPosition].penalties!![childPosition] as Serializable)
            mContext.startActivity(intent)
        }

        val checkBox = convertView.findViewById<CheckBox>(R.id.checkBoxPenalty)
        checkBox.isChecked = mGroups[groupPosition].penalties!![childPosition].flag!!
        checkBox.setOnClickListener {
            // The flag is toggled on the model rather than read from the checkbox. The checkbox is
            // then set back from the model, so a recycled row cannot disagree with the data.
            mGroups[groupPosition].penalties!![childPosition].flag = !mGroups[groupPosition].penalties!![childPosition].flag!!
            checkBox.isChecked = mGroups[groupPosition].penalties!![childPosition].flag!!
            // A full refresh is needed so that getGroupView reruns and the group's flagged sums
            // follow the new selection.
            notifyDataSetChanged()
        }



        // The date text is set inside the callback, which parseDateToddMMyyyy calls before it
        // returns. On a ParseException the callback is not called and the date view keeps its
        // previous text.
        parseDateToddMMyyyy(mGroups[groupPosition].penalties!![childPosition].penaltyDate!!) {
            (convertView.findViewById<View>(R.id.textViewPenaltyDate) as TextView).text = it as String
        }

        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mGroups[groupPosition].penalties!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return mGroups[groupPosition]
    }

    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    @SuppressLint("SetTextI18n")
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, mConvertView: View?, parent: ViewGroup): View {
        var convertView = mConvertView
        if (convertView == null) {
            convertView = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.row_penalty_parent, null)
        }
        // Only flagged penalties count. For example, flagged amounts of 1000 and 500 give 1500
        // here, and 1610 on the line below that adds 110.
        var totalSum = 0.0
        for (i in mGroups[groupPosition].penalties!!) {
            if (i.flag!!)
                totalSum += i.amount
        }
        val sumPay: TextView = convertView?.findViewById(R.id.textViewRowPenaltyAllPayCost) as TextView
        sumPay.text = java.text.NumberFormat.getInstance().format(totalSum)

        // Both values fall back to string resources when the preference is missing. symbolCurrency
        // is written here before allCost is formatted with it further down.
        symbolCurrency = prefs.getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, AvtoVseApplication.cx.resources.getString(R.string.a_t))!!
        titleCurrency = prefs.getString(AvtoVseApplication.USER_CURRENCY_TITLE, AvtoVseApplication.cx.resources.getString(R.string.a_tenge))!!

        val payCost: TextView = convertView.findViewById(R.id.textViewRowPenaltyAllPayCostWithPrice) as TextView
        payCost.text = java.text.NumberFormat.getInstance().format(totalSum + 110)

        val textViewGos: TextView = convertView.findViewById(R.id.textViewPenaltyGosNumber) as TextView
        textViewGos.text = mGroups[groupPosition].grnz

        val textViewTP: TextView = convertView.findViewById(R.id.textViewRowPenaltyGovNumber) as TextView
        textViewTP.text = mGroups[groupPosition].tp

        val countPenalty: TextView = convertView.findViewById(R.id.textViewRowPenaltyCountPenalty) as TextView
        countPenalty.text = AvtoVseApplication.cx.resources.getString(R.string.a_naydeny_shtrafy_) + mGroups[groupPosition].penalties!!.size.toString() + ")"

        val allCost: TextView = convertView.findViewById(R.id.textViewRowPenaltyAllCost) as TextView
        // This uses the group's own totalSum field, not the flagged sum computed above, so it
        // shows the full amount whatever the selection.
        allCost.text = java.text.NumberFormat.getInstance().format(mGroups[groupPosition].totalSum) + " " + symbolCurrency

        val arrow: android.widget.ImageView = convertView.findViewById(R.id.imageViewRowPenaltyArrow) as android.widget.ImageView
        // The arrow points one way when expanded (270°) and the other way when collapsed (90°).
        if (isExpanded) {
            arrow.rotation = 270f
        } else {
            arrow.rotation = 90f
        }

        val pay: TextView = convertView.findViewById(R.id.txPenaltyPay) as TextView
        pay.setOnClickListener {
            // The selection is recomputed when the button is clicked rather than captured at bind
            // time, so checkbox toggles made after this bind are included.
            var penalties = arrayListOf<String>()
            for (i in mGroups[groupPosition].penalties!!) {
                if (i.flag!!)
                    penalties.add(i.penaltyNum!!)
            }
            var totalSum = 0.0
            for (i in mGroups[groupPosition].penalties!!) {
                if (i.flag!!)
                    totalSum += i.amount
            }
            payPenalty(penalties, totalSum.toFloat())
        }


        // With no penalties the pay button is removed, while the arrow is only made invisible so
        // that it keeps its space in the layout.
        if (mGroups[groupPosition].penalties?.isEmpty()!!) {
            pay.visibility = View.GONE
            arrow.visibility = View.INVISIBLE
            countPenalty.setTextColor(android.graphics.Color.parseColor("#6DAC5F"))
            allCost.setTextColor(android.graphics.Color.parseColor("#6DAC5F"))
        } else {
            pay.visibility = View.VISIBLE
            arrow.visibility = View.VISIBLE
            countPenalty.setTextColor(android.graphics.Color.parseColor("#E04749"))
            allCost.setTextColor(android.graphics.Color.parseColor("#E04749"))
        }

        return convertView
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }


    @SuppressLint("SimpleDateFormat")
    fun parseDateToddMMyyyy(time: String, myCallback: MyCallback) {
        val inputPattern = "yyyy-MM-dd"
        val outputPattern = "dd MMM yyyy"
        val inputFormat = SimpleDateFormat(inputPattern)
        val outputFormat = SimpleDateFormat(outputPattern)

        try {
            val date = inputFormat.parse(time)
            val str = outputFormat.format(date)
            myCallback.process(str)
            Log.i("ParsedDate", str)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }

    private fun payPenalty(penaltyNumArrays: ArrayList<String>, totalSum: Float) {
        val penaltyNumArray = JSONArray()
        for (i in penaltyNumArrays) {
            // Empty penalty numbers are dropped before sending. The early return below depends on
            // the sum, not on how many numbers remain.
            if (i != "")
                penaltyNumArray.put(i)
        }

        BaseActivity.showLog("PENALTY_SIZE", "" + penaltyNumArray.length())

        // Integer truncation means any total below 1 also returns here; for example, 0.5f gives 0
        // and no request is sent.
        if (totalSum.toInt() == 0) return

        val data = JSONObject()
        val params = JSONObject()
        try {
            data.put("command", "pay_penalties")
            // params is inserted into data before it is filled. The final string still contains
            // the penalties because data holds that same params object.
            data.put("params", params)
            params.put("penalties", penaltyNumArray)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        val dataStr = data.toString()
        BaseActivity.showLog("DataStrPay", dataStr)

        // The request runs on a new background thread, and the result is handled on the main
        // thread, where starting an activity and showing a toast take place.
        AvtoVseApplication.api
                .getPenalties(dataStr)

                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.status == 200) {
                        BaseActivity.showLog("Result", result.toString())
                        BaseActivity.showLog("FormUrr", result.formUrl!!)
                        // The payment page is opened only for status 200 with a non-empty formUrl.
                        // Any other status is shown as a toast containing the bare code.
                        if (result.formUrl != "") {
                            val intent = Intent(mContext, WebViewActivity::class.java)
                            intent.putExtra("type", "penalty")
                            intent.putExtra("penalty", result.formUrl)
                            mContext.startActivity(intent)
                        }
                    } else {
                        BaseActivity.showToast(mContext, "" + result.status)
                    }
                }, { error ->
                    BaseActivity.showLog("PayPenaltyError", "" + error.message)
                    BaseActivity.showToast(mContext, "" + error.localizedMessage)
                })
    }

}
