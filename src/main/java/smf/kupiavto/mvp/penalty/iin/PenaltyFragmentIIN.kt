/*
 * Shows a form where the user enters an IIN and checks it for penalties, then opens a result
 * screen or shows a message depending on the reply. onViewCreated fills the field from the
 * fragment arguments, applies the digit mask and wires the check button to checkPenalty.
 * checkPenalty sends a "penalties_by_iin" command through penaltyApi on a background thread. On
 * success it stores the IIN in preferences and refreshes the last-checked row. It then branches on
 * status and resultCode, and for code 0 hands off to startPenaltyResult. carCode decides whether
 * the notification switch is shown, and notifyPenalty gives that switch its starting state.
 */
package smf.kupiavto.mvp.penalty.iin

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_penalty_iin.*
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.AvtoVseApplication.Companion.penaltyApi
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity.Companion.addCarGarage
import smf.kupiavto.activity.BaseActivity.Companion.hideKeyboard
import smf.kupiavto.activity.BaseActivity.Companion.showLog
import smf.kupiavto.activity.BaseActivity.Companion.showToast
import smf.kupiavto.activity.penalty.NoPenaltyResultActivity
import smf.kupiavto.activity.penalty.PenaltyResultActivity
import smf.kupiavto.components.EditTextCustomMask
import smf.kupiavto.data_store.PreferenceHelper.defaultPrefs
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.model.PenaltyResult
import smf.kupiavto.model.ServerResponse

class PenaltyFragmentIIN : Fragment() {
    /**
     * Starting checked state of the notification switch; the "notifyPenalty" argument overwrites
     * it, and it is only read when carCode is non-null.
     */
    var notifyPenalty = true
    /**
     * Read only in onViewCreated, so it must be set before the view is created to show the switch;
     * each toggle sends this code to addCarGarage.
     */
    var carCode: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_penalty_iin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arg = arguments
        if (arg != null) {
            // Each argument key is applied only when present, so a missing "iin" leaves the field
            // empty and a missing "notifyPenalty" keeps true.
            if (arg.containsKey("iin")){
                editTextFragmentPenaltyIIN.setText(arg.getString("iin"))
            }
            if (arg.containsKey("notifyPenalty")){
                notifyPenalty = arg.getBoolean("notifyPenalty")
            }
        }

        // The mask groups input as ###-###-###-###, for example "123-456-789-012"; checkPenalty
        // receives the text with the dashes stripped, as "123456789012".
        editTextFragmentPenaltyIIN.addTextChangedListener(EditTextCustomMask.insert(editTextFragmentPenaltyIIN,"###-###-###-###"))

        buttonFragmentPenaltyIINCheck.setOnClickListener {
            // Any non-empty text is sent, so a partly typed "123-45" goes out as "12345".
            if (editTextFragmentPenaltyIIN.text.isNotEmpty()) {
                checkPenalty(editTextFragmentPenaltyIIN.text.toString().replace("-", ""))
            } else {
                Toast.makeText(activity, AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_iin), Toast.LENGTH_SHORT).show()
            }
        }


        if (carCode != null) {
            // The listener is attached before isChecked is assigned below, so that assignment
            // fires it whenever it changes the switch state, which also sends a save request.
            switchNotifyNewPenaltyIIN.setOnCheckedChangeListener { _, _ ->
                val jsonObj = JSONObject()
                jsonObj.put("notifyNewPenalties", switchNotifyNewPenaltyIIN.isChecked)
                jsonObj.put("code", carCode)
                // Feedback is given only for a ServerResponse with status 200; any other reply is
                // ignored without a message.
                addCarGarage(requireActivity(), jsonObj) { it ->
                    if (it is ServerResponse) {
                        if (it.status == 200) {
                            Toast.makeText(activity, getString(R.string.success_edited), Toast.LENGTH_SHORT).show()
                            showLog("SuccessSaved", "notifyNewPenalties")
                        }
                    }
                }
            }
            switchNotifyNewPenaltyIIN.isChecked = notifyPenalty
            switchNotifyNewPenaltyIIN.visibility = View.VISIBLE
            textViewFragmentPenaltyIINDesc.text = getString(R.string.check_penalty_switcher_desc)
        } else {
            switchNotifyNewPenaltyIIN.visibility = View.GONE
            textViewFragmentPenaltyIINDesc.text = getString(R.string.check_penalty_grnz_desc)
        }

        // context!! throws if the fragment is not attached; when nothing is stored, the default
        // sends showLastChecked to the "not found" branch.
        showLastChecked(defaultPrefs(context!!).getString("checkPenaltiesIIN", ""))
    }

    private fun showLastChecked(lastIIN: String?) {
        if (lastIIN != "") {
            try {
                textViewLastCheckedIINNotFound.visibility = View.GONE
                relativeLayoutLastCheckedIIN.visibility = View.VISIBLE
                textViewLastIIN.text = lastIIN.toString().toUpperCase(Locale.getDefault())
                // Tapping the last-checked row reruns the check for that stored IIN.
                relativeLayoutLastCheckedIIN.setOnClickListener { checkPenalty(lastIIN!!) }
            } catch (ex: Exception) {
            }
        } else {
            textViewLastCheckedIINNotFound.visibility = View.VISIBLE
            relativeLayoutLastCheckedIIN.visibility = View.GONE
        }
    }

    private fun checkPenalty(iin: String) {
        // The button stays disabled until one of the two subscribe callbacks re-enables it, so
        // repeated taps cannot start overlapping requests.
        buttonFragmentPenaltyIINCheck.isEnabled = false
        hideKeyboard(requireActivity(), coordinatorPenalty)
        loadingLayoutPenaltyIIN.visibility = View.VISIBLE
        val jsonObj = JSONObject()
        val jsonParams = JSONObject()
        try {
            jsonObj.put("command", "penalties_by_iin")
            // jsonParams is added before its fields are filled, which still works because jsonObj
            // holds the same object; the values put next appear when it is serialized.
            jsonObj.put("params", jsonParams)

            jsonParams.put("iin", iin)
            jsonParams.put("force", false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val dataStrPenalty = jsonObj.toString()
        showLog("DataStrPenalty", dataStrPenalty)
        // The request runs on a new thread and the callbacks run on the main thread, where the
        // views are touched.
        penaltyApi.getPenalties(dataStrPenalty)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    if (buttonFragmentPenaltyIINCheck != null) {
                        buttonFragmentPenaltyIINCheck.isEnabled = true
                    }
                    try {
                        // Writing preferences needs context!!, which throws when the fragment is
                        // detached; the exception is swallowed so the rest of the callback still
                        // runs.
                        defaultPrefs(context!!)["checkPenaltiesIIN"] = iin
                    } catch (e: Exception) {
                    }
                    showLastChecked(iin)
                    if (loadingLayoutPenaltyIIN != null) {
                        loadingLayoutPenaltyIIN.visibility = View.GONE
                    }

                    Log.i("PenaltyCheck1", "ResultCode = " + model)
                    if (model.status == 200) {
                        Log.i("PenaltyCheck2", "ResultCode = " + model.penaltyResult.resultCode)
                        // -3 opens the no-penalty screen, -2 shows a "not found" toast, 0 goes to
                        // startPenaltyResult, and any other code shows the generic error.
                        when (model.penaltyResult.resultCode) {
                            -3 -> {
                                val intent = Intent(requireActivity(), NoPenaltyResultActivity::class.java)
                                // The IIN is passed under the "govNumber" key that
                                // NoPenaltyResultActivity is given here.
                                intent.putExtra("govNumber", iin)
                                startActivity(intent)
                            }
                            -2 -> showToast(requireActivity(), getString(R.string.penalty_nums_not_found))
                            0 -> startPenaltyResult(model.penaltyResult, iin)
                            else -> try {
                                // requireActivity throws if the fragment is detached, so every
                                // toast sits in a try block.
                                showToast(requireActivity(), getString(R.string.penalty_error))
                            } catch (e: Exception) {

                            }

                        }
                    } else {
                        try {
                            showToast(requireActivity(), getString(R.string.penalty_error))
                        } catch (e: Exception) {

                        }

                    }
                }) { e ->
                    if (buttonFragmentPenaltyIINCheck != null) {
                        // On failure the UI is restored as in the success path, but the IIN is
                        // neither saved nor shown as last checked.
                        buttonFragmentPenaltyIINCheck.isEnabled = true
                    }
                    if (loadingLayoutPenaltyIIN != null) {
                        loadingLayoutPenaltyIIN.visibility = View.GONE
                    }
                    try {
                        showToast(requireActivity(), getString(R.string.penalty_error))
                    } catch (e1: Exception) {

                    }
                }
    }

    private fun startPenaltyResult(model: PenaltyResult, iin: String) {
        // checkPenalty calls this only with resultCode 0, so an empty list opens the no-penalty
        // screen.
        if (!model.penalties.isEmpty()) {
            val intent = Intent(requireActivity(), PenaltyResultActivity::class.java)
            intent.putExtra("type", AvtoVseApplication.cx.resources.getString(R.string.a_iin))
            intent.putExtra("iin", iin)
            // The same IIN is sent under both "iin" and "lastGovNumber".
            intent.putExtra("lastGovNumber", iin)
            // The cast throws ClassCastException if penalties is not an ArrayList at runtime.
            intent.putExtra("penalties", model.penalties as ArrayList<*>)
            startActivity(intent)
        } else if (model.resultCode == 0 || model.resultCode == -3) {
            if (activity != null) {
                val intent = Intent(requireActivity(), NoPenaltyResultActivity::class.java)
                intent.putExtra("govNumber", iin)
                startActivity(intent)
            }
        }
    }
}
