/*
 * Runs a traffic-fine check for a vehicle from its registration number and technical passport
 * number, then opens a result screen chosen by the server's result code. onViewReady sets up input
 * filters and masks, reads intent extras to prefill the form or start a check at once, and wires
 * the buttons. checkPenalty builds the "car_penalties" JSON command, runs the request off the main
 * thread, and handles the reply on the main thread. The last pair that got a reply is stored in
 * preferences and shown by showLastCheckedNumber, where a tap runs the check again. The one open
 * request is kept in disposable so onDestroy can dispose it.
 */
package smf.kupiavto.activity.penalty

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.afollestad.materialdialogs.MaterialDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.check_penalty_layout.*

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.components.EditTextGovNumberMask
import smf.kupiavto.components.EditTextTechNumberMask
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.model.PenaltyResult
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.mvp.penalty.PenaltyListActivity

class CheckPenaltyActivity : BaseActivity() {

    var customGrnz: String = ""
    var customTp: String = ""
    /**
     * Set from the "carCode" extra and sent as "code" when the notify switch changes; stays empty
     * when the extra is absent.
     */
    var carCode: String = ""
    /**
     * Defaults to true and is read from "allowPenaltyPush" only when a "carCode" extra is present.
     */
    var notifyPenalty: Boolean = true
    /**
     * Holds the subscription from the latest checkPenalty call; onDestroy disposes whatever is
     * stored here.
     */
    private var disposable: Disposable? = null

    override fun getContentView(): Int {
        return R.layout.check_penalty_layout
    }

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.check_penalty)

        // Rejects any input chunk that contains whitespace
        val filter = InputFilter { source, start, end, _, _, _ ->
            for (i in start until end)
                // One whitespace character anywhere in the chunk drops the whole chunk, so pasting
                // "AB 12" inserts nothing.
                if (Character.isWhitespace(source[i])) {
                    return@InputFilter ""
                }
            // Returning null keeps the typed or pasted chunk unchanged.
            null
        }

        // The registration field has no whitespace filter, so its mask may add spaces;
        // checkPenalty strips them before sending.
        textInputEditTextGosNumber.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        textInputEditTextGosNumber.addTextChangedListener(EditTextGovNumberMask.insert(textInputEditTextGosNumber, true))

        // Filters run in array order: chunks with whitespace are dropped first, then the text is
        // capped at 11 characters, then uppercased.
        textInputEditTextTechpassport.filters = arrayOf<InputFilter>(filter, InputFilter.LengthFilter(11), InputFilter.AllCaps())
        textInputEditTextTechpassport.addTextChangedListener(EditTextTechNumberMask.insert(textInputEditTextTechpassport))

        // Checked apart from the "from" branches below, so a car code can come with either way of
        // opening the screen.
        if (getIntent().hasExtra("carCode")) {
            notifyPenalty = getIntent().getBooleanExtra("allowPenaltyPush", true)
            carCode = getIntent().getStringExtra("carCode") ?: ""
            switchNotifyNewPenalty.isChecked = notifyPenalty
        }

        if (getIntent() != null) {
            if (getIntent().hasExtra("from")) {
                // When opened from a notification, the stored pair is shown and checked at once,
                // with no tap needed.
                if (getIntent().getStringExtra("from") == "notification") {
                    customGrnz = getIntent().getStringExtra("grnz") ?: ""
                    customTp = getIntent().getStringExtra("tp") ?: ""
                    textInputEditTextGosNumber.setText(customGrnz)
                    textInputEditTextTechpassport.setText(customTp)
                    checkPenalty(customGrnz, customTp)
                }
            } else if (getIntent().hasExtra("tp") && getIntent().hasExtra("grnz")) {
                customGrnz = getIntent().getStringExtra("grnz") ?: ""
                customTp = getIntent().getStringExtra("tp")?.replace(" ", "") ?: ""

                textInputEditTextGosNumber.setText(customGrnz)
                textInputEditTextTechpassport.setText(customTp)

                Log.i("PenaltyCheck", "Tp " + customTp + " Grnz:" + customGrnz)
                
                // Only this branch attaches the listener. Each toggle sends the new switch state
                // with the car code, and a success toast appears only on status 200.
                switchNotifyNewPenalty.setOnCheckedChangeListener { _, _ ->
                    val pobj = JSONObject()
                    pobj.put("notifyNewPenalties", switchNotifyNewPenalty.isChecked)
                    pobj.put("code", carCode)
                    addCarGarage(this, pobj) { response ->
                        if (response is ServerResponse) {
                            if (response.status == 200) {
                                Toast.makeText(this, getString(R.string.success_edited), Toast.LENGTH_SHORT).show()
                                showLog("SuccessSaved", "notifyNewPenalties")
                            }
                        }
                    }
                }
            }
            // With "iwant" or "lenta" the startup card is left as it is and the switch is hidden;
            // otherwise the form is shown straight away.
            if (getIntent().hasExtra("iwant") || getIntent().hasExtra("lenta")) {
                switchNotifyNewPenalty.visibility = View.GONE
                cardViewHintPenalty.visibility = View.VISIBLE
            } else {
                cardViewPenaltyStartup.visibility = View.GONE
                linearLayoutCheckPenaltyLayout.visibility = View.VISIBLE
                switchNotifyNewPenalty.visibility = View.VISIBLE
                cardViewHintPenalty.visibility = View.VISIBLE
            }
        }

        btnCheckAllCar.setOnClickListener {
            startActivity(Intent(this, PenaltyListActivity::class.java))
        }

        btnCheckNewCar.setOnClickListener {
            cardViewPenaltyStartup.visibility = View.GONE
            linearLayoutCheckPenaltyLayout.visibility = View.VISIBLE
        }

        // Only empty fields are rejected, and both are checked in one pass, so both errors can
        // show together.
        buttonCheckPenalty.setOnClickListener {
            val gosNum = textInputEditTextGosNumber.text.toString()
            val techNum = textInputEditTextTechpassport.text.toString()
            var isCorr = true

            if (gosNum == "") {
                textInputLayoutGovNumber.error = getString(R.string.incorrect_govnumber)
                isCorr = false
            } else {
                textInputLayoutGovNumber.error = null
            }

            if (techNum == "") {
                textInputLayoutTechpassport.error = getString(R.string.incorrect_technumber)
                isCorr = false
            } else {
                textInputLayoutTechpassport.error = null
            }

            if (isCorr) checkPenalty(gosNum, techNum)
        }

        imageViewInfoGosNumber.setOnClickListener {
            MaterialDialog.Builder(this).customView(R.layout.dialog_gos_number, true).positiveText(R.string.ok).show()
        }

        imageViewInfoTechPassport.setOnClickListener {
            MaterialDialog.Builder(this).customView(R.layout.dialog_techpassport, true).positiveText(R.string.ok).show()
        }

        textViewAddCarGarage.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("type", "penalty")
            startActivity(intent)
        }

        // On start, the pair saved by the last check with a reply fills the last-checked row.
        val prefs = PreferenceHelper.defaultPrefs(this)
        showLastCheckedNumber(prefs.getString("checkPenaltiesGov", ""),
            prefs.getString("checkPenaltiesTech", ""))
    }

    @SuppressLint("CheckResult")
    private fun checkPenalty(gosNum: String, techNum: String) {
        // Hides the keyboard and shows the loading overlay; every branch of the reply or error
        // hides the overlay again.
        hideKeyboard(this, findViewById<CoordinatorLayout>(R.id.coordinatorPenalty))

        findViewById<RelativeLayout>(R.id.loadingLayoutPenalty).visibility = View.VISIBLE

        val json = JSONObject()
        val params = JSONObject()

        // params is added to json before it is filled; json holds a reference to it, so the later
        // puts still end up in the string.
        try {
            json.put("command", "car_penalties")
            json.put("params", params)

            params.put("gov_number", gosNum.replace(" ", ""))
            // Removes the "№" sign and spaces, so "№ AB 123" is sent as "AB123".
            params.put("tech_passport", techNum.replace("№", "").replace(" ", ""))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val str = json.toString()

        showLog("DataStrPenalty", str)

        // The request runs on a new thread and the callbacks run on the main thread, so they can
        // update views directly.
        disposable = AvtoVseApplication.getPenaltyApi().getPenalties(str)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The numbers are saved as typed, without stripping, whenever any reply arrives,
                // even one whose status is not 200.
                val prefs = PreferenceHelper.defaultPrefs(this)
                PreferenceHelper.set(prefs, "checkPenaltiesGov", gosNum)
                PreferenceHelper.set(prefs, "checkPenaltiesTech", techNum)

                showLastCheckedNumber(gosNum, techNum)
                findViewById<RelativeLayout>(R.id.loadingLayoutPenalty).visibility = View.GONE

                Log.i("PenaltyCheck1", "ResultCode = " + it)
                if (it.status == 200) {
                    Log.i("PenaltyCheck2", "ResultCode = " + it.penaltyResult.resultCode)
                    // 0 shows the server message with the number of fines and opens the result
                    // screen, -2 means the numbers were not found, -3 opens the no-fines screen,
                    // and any other code shows the general error.
                    when (it.penaltyResult.resultCode) {
                        0 -> {
                            showToast(this, it.penaltyResult.resultMessage + " : " + it.penaltyResult.penalties.size)
                            startPenaltyResult(it.penaltyResult, gosNum)
                        }
                        -2 -> showToast(this, getString(R.string.penalty_nums_not_found))
                        -3 -> {
                            val intent = Intent(this, NoPenaltyResultActivity::class.java)
                            intent.putExtra("govNumber", gosNum)
                            startActivity(intent)
                        }
                        else -> showToast(this, getString(R.string.penalty_error))
                    }
                } else {
                    showToast(this, getString(R.string.penalty_error))
                }

            }, {
                // A failed request leaves the saved last-checked pair unchanged.
                findViewById<RelativeLayout>(R.id.loadingLayoutPenalty).visibility = View.GONE
                showToast(this, getString(R.string.penalty_error))
            })
    }

    private fun showLastCheckedNumber(lastGovNumber: String?, lastTechNumber: String?) {
        // Both values must be non-empty to show the row; for example, a saved registration number
        // with an empty passport number shows the not-found text.
        if (lastGovNumber != "" && lastTechNumber != "") {
            textViewLastCheckedNotFound.visibility = View.GONE
            relativeLayoutLastCheckedNumber.visibility = View.VISIBLE
            textViewLastGovNumber.text = lastGovNumber.toString().toUpperCase(Locale.getDefault())
            // Each call replaces the click listener, so a tap always checks the pair passed in
            // most recently.
            relativeLayoutLastCheckedNumber.setOnClickListener {
                checkPenalty(lastGovNumber!!, lastTechNumber!!)
            }
        } else {
            textViewLastCheckedNotFound.visibility = View.VISIBLE
            relativeLayoutLastCheckedNumber.visibility = View.GONE
        }
    }

    private fun startPenaltyResult(penaltyResult: PenaltyResult, gosNum: String) {
        // An empty list is sent to the same no-fines screen as result code -3.
        if (!penaltyResult.penalties.isEmpty()) {
            val intent = Intent(this, PenaltyResultActivity::class.java)
            intent.putExtra("lastGovNumber", gosNum)
            // The list must be an ArrayList at runtime so it can be put into the intent as a
            // Serializable extra.
            intent.putExtra("penalties", penaltyResult.penalties as ArrayList<*>)
            startActivity(intent)
        } else {
            val intent = Intent(this, NoPenaltyResultActivity::class.java)
            intent.putExtra("govNumber", gosNum)
            startActivity(intent)
        }
    }

    @Throws(JSONException::class)
    private fun updateMyCar(gosNum: String, techNum: String, notify: Boolean) {
        val jsonCar = JSONObject()
        jsonCar.put("notifyNewPenalties", notify)
        jsonCar.put("tp", techNum.replace("№", ""))
        jsonCar.put("grnz", gosNum)
        jsonCar.put("code", carCode)

        addCarGarage(this, jsonCar) { response ->
            if (response is ServerResponse) {
                if (response.status == 200) {
                    showLog("SuccessSaved", "TechNumber")
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_penalty, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the reply from reaching views of an activity that has already been
        // destroyed.
        disposable?.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // Sends the share text as plain text with ACTION_SEND and does not wrap it in a
            // chooser.
            R.id.sharePenalty -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_penalty))
                shareIntent.type = "text/plain"
                startActivity(shareIntent)
            }
        }
        // Returns true for every item, including ids not handled above.
        return true
    }
}
