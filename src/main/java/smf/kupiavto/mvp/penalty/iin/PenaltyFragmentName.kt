/*
 * Collects a person's first, last and middle names and a birth date, then asks the penalty service
 * for fines registered to that person. A tap on the birth-date field opens a date picker that
 * writes the date as "dd MMM yyyy" in the device locale. The check button parses that same text
 * back, so the two patterns must stay in step. checkPenalty sends a JSON command and, on the main
 * thread, routes the reply by status and resultCode. A list of fines goes through
 * startPenaltyResult, an empty result goes to NoPenaltyResultActivity, and other replies show
 * toasts.
 */
package smf.kupiavto.mvp.penalty.iin

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.penalty.NoPenaltyResultActivity
import smf.kupiavto.activity.penalty.PenaltyResultActivity
import smf.kupiavto.model.PenaltyModel
import smf.kupiavto.model.PenaltyResult

class PenaltyFragmentName: Fragment() {
    var notifyPenalty = true
    var carCode: String? = null
    private fun checkPenalty(
        fname: String,
        lname: String,
        mname: String,
        birthdate: String
    ) {
        // The button stays disabled while the request is in flight so it cannot be sent twice;
        // both the success and error handlers turn it back on and hide the loading layout.
        requireView().findViewById<Button>(R.id.buttonFragmentPenaltyNameCheck).isEnabled = false
        BaseActivity.hideKeyboard(requireActivity(), requireView().findViewById<View>(R.id.coordinatorPenalty))
        requireView().findViewById<RelativeLayout>(R.id.loadingLayoutPenaltyName).visibility = View.VISIBLE

        val json = JSONObject()
        val jsonParams = JSONObject()
        try {
            // The request body has the form
            // {"command":"penalties_by_name","params":{"fname":…,"lname":…,"mname":…,"birthdate":"yyyy-MM-dd"}}.
            json.put("command", "penalties_by_name")
            json.put("params", jsonParams)
            jsonParams.put("fname", fname)
            jsonParams.put("lname", lname)
            jsonParams.put("mname", mname)
            jsonParams.put("birthdate", birthdate)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStrPenalty = json.toString()
        BaseActivity.showLog("DataStrPenalty", dataStrPenalty)

        // The network call runs on a new thread, and results come back on the main thread because
        // both handlers touch views.
        AvtoVseApplication.penaltyApi.getPenalties(dataStrPenalty)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model: PenaltyModel ->
                    requireView().findViewById<Button>(R.id.buttonFragmentPenaltyNameCheck).isEnabled = true
                    requireView().findViewById<RelativeLayout>(R.id.loadingLayoutPenaltyName).visibility = View.GONE
                    Log.i("PenaltyCheck1", "ResultCode = $model")
                    // The status field covers the whole response, and resultCode then picks the
                    // outcome: 0 means fines were found, -3 means no fines, -2 means not found,
                    // and any other code is treated as an error.
                    if (model.status == 200) {
                        Log.i("PenaltyCheck2", "ResultCode = " + model.penaltyResult.resultCode)
                        when (model.penaltyResult.resultCode) {
                            0 -> {
                                // The full name is joined in last, first, middle order and is used
                                // as the display label in the next screen.
                                val fio = "$lname $fname $mname"
                                startPenaltyResult(model.penaltyResult, fio)
                            }
                            -3 -> {
                                val fio = "$lname $fname $mname"

                                val intent = Intent(requireActivity(),
                                    NoPenaltyResultActivity::class.java
                                )
                                // The full name goes under the "govNumber" key, the same key
                                // startPenaltyResult uses for NoPenaltyResultActivity.
                                intent.putExtra("govNumber", fio)
                                startActivity(intent)
                            }
                            -2 -> {
                                BaseActivity.showToast(requireActivity(), getString(R.string.penalty_nums_not_found))
                            }
                            else -> {
                                // requireActivity throws IllegalStateException if the fragment has
                                // been detached before the reply arrives, and this catch drops
                                // that case silently.
                                try {
                                    BaseActivity.showToast(requireActivity(), getString(R.string.penalty_error))
                                } catch (e: Exception) {
                                }
                            }
                        }
                    } else {
                        try {
                            BaseActivity.showToast(requireActivity(), getString(R.string.penalty_error))
                        } catch (e: Exception) {
                        }
                    }
                }
            ) { error: Throwable ->
                if(view?.findViewById<Button>(R.id.buttonFragmentPenaltyNameCheck) != null) {
                    requireView().findViewById<Button>(R.id.buttonFragmentPenaltyNameCheck).isEnabled = true
                    requireView().findViewById<RelativeLayout>(R.id.loadingLayoutPenaltyName).visibility = View.GONE
                }
                try {
                    BaseActivity.showToast(requireActivity(), getString(R.string.penalty_error))
                } catch (e: Exception) { }
            }
    }

    /**
     * A non-empty list of fines opens PenaltyResultActivity. An empty list opens the no-result
     * screen only for codes 0 or -3, and any other code opens nothing. checkPenalty calls this
     * only with code 0, so an empty list always takes the second branch.
     */
    private fun startPenaltyResult(penaltyResult: PenaltyResult, fio: String) {
        if (penaltyResult.penalties.isNotEmpty()) {
            val intent = Intent(requireActivity(), PenaltyResultActivity::class.java)
            intent.putExtra("type", AvtoVseApplication.cx.resources.getString(R.string.a_fio))
            intent.putExtra("fio", fio)
            intent.putExtra("lastGovNumber", fio)
            // The cast succeeds only if the list is a java.util.ArrayList at runtime, because it
            // is passed as a Serializable extra.
            intent.putExtra("penalties", penaltyResult.penalties as java.util.ArrayList<*>)
            startActivity(intent)
        } else if (penaltyResult.resultCode == 0 || penaltyResult.resultCode == -3) {
            val intent =
                Intent(requireActivity(), NoPenaltyResultActivity::class.java)
            intent.putExtra("type", AvtoVseApplication.cx.resources.getString(R.string.a_fio))
            intent.putExtra("fio", fio)
            intent.putExtra("govNumber", fio)
            startActivity(intent)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This registers the fragment to take part in the host activity's options menu.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_penalty_name, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments

        // All four fields must be non-empty before a request is sent. Any blank field shows the
        // "fill in all fields" toast instead.
        requireView().findViewById<Button>(R.id.buttonFragmentPenaltyNameCheck).setOnClickListener {
            val fn =
                requireView().findViewById<EditText>(R.id.editTextFragmentPenaltyFName).text
            val mn =
                requireView().findViewById<EditText>(R.id.editTextFragmentPenaltyMName).text
            val ln =
                requireView().findViewById<EditText>(R.id.editTextFragmentPenaltyLName).text
            val bd =
                requireView().findViewById<EditText>(R.id.editTextFragmentPenaltyBirthDate).text
            var canSend = true

            if (fn.isEmpty()) {
                canSend = false
            }
            if (ln.isEmpty()) {
                canSend = false
            }
            if (mn.isEmpty()) {
                canSend = false
            }
            if (bd.isEmpty()) {
                canSend = false
            }
            if (canSend) {
                // The birth date is shown in the local format and sent as yyyy-MM-dd
                val sdf =
                    SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                // The text must match the picker's device-locale pattern. Text typed by hand, or
                // written under a different locale, makes parse throw ParseException.
                val date = sdf.parse(bd.toString())
                // Locale.US keeps the digits ASCII whatever the device language is.
                val d2Format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                checkPenalty(
                    fn.toString(), ln.toString(),
                    mn.toString(), d2Format.format(date)
                )
            } else {
                Toast.makeText(
                    activity,
                    AvtoVseApplication.cx.resources
                        .getString(R.string.a_pozhaluysta_zapolnite_vse_polya), Toast.LENGTH_SHORT
                ).show()
            }
        }
        requireView().findViewById<EditText>(R.id.editTextFragmentPenaltyBirthDate).setOnClickListener { v ->
            val myCalendar = Calendar.getInstance()
            // monthOfYear from the picker is zero-based, like Calendar.MONTH, so May arrives as 4
            // and is stored unchanged.
            val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar[Calendar.YEAR] = year
                myCalendar[Calendar.MONTH] = monthOfYear
                myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                val myFormat = "dd.MM.yyyy"
                val sdf2 = SimpleDateFormat(myFormat, Locale.US)
                sdf2.format(myCalendar.time)
                // Only this default-locale "dd MMM yyyy" string reaches the field, which is the
                // form the check button parses.
                val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                (v as EditText).setText(sdf.format(myCalendar.time))
            }
            // The dialog always opens on today's date, not on the date already in the field.
            val y = myCalendar[Calendar.YEAR]
            val m = myCalendar[Calendar.MONTH]
            val d = myCalendar[Calendar.DAY_OF_MONTH]
            val dialog = DatePickerDialog(
                requireActivity(),
                date,
                y,
                m,
                d
            )
            dialog.show()
        }

    }
}
