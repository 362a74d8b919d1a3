/*
 * A screen that checks traffic penalties for a BIN typed into a masked field. It reports the
 * outcome by opening result screens or showing toasts. onViewCreated prefills the field from
 * arguments, wires the check button and the last-checked row to checkPenalty, and restores the
 * last BIN from default preferences. checkPenalty sends a JSON command to the penalty API off the
 * main thread and handles the reply on the main thread. A successful reply stores the BIN under
 * "checkPenaltiesBIN" and refreshes the last-checked row. carCode must be assigned before the view
 * is created, because only onViewCreated reads it to decide whether the notification switch is
 * shown.
 */
package smf.kupiavto.mvp.penalty.iin

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.penalty.NoPenaltyResultActivity
import smf.kupiavto.activity.penalty.PenaltyResultActivity
import smf.kupiavto.components.EditTextCustomMask
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.model.PenaltyResult
import smf.kupiavto.model.ServerResponse

class PenaltyFragmentBIN : Fragment() {
    /**
     * When non-null at view creation, the notification switch is shown and each toggle is sent
     * with this code; assigning it later has no effect on the switch.
     */
    var carCode: String? = null
    /**
     * Starting state of the notification switch; replaced by the "notifyPenalty" argument when
     * present.
     */
    var notifyPenalty = true

    /**
     * Needs a live view, since requireView throws otherwise; the BIN arrives without dashes from
     * the button, or as the stored value from the last-checked row.
     */
    private fun checkPenalty(bin: String) {
        // The button stays disabled until one of the two callbacks re-enables it, so repeated taps
        // cannot stack requests.
        requireView().findViewById<Button>(R.id.buttonFragmentPenaltyBINCheck).isEnabled = false
        val mContext = requireActivity()
        BaseActivity.hideKeyboard(mContext, requireView().findViewById(R.id.coordinatorPenalty))
        requireView().findViewById<RelativeLayout>(R.id.loadingLayoutPenaltyBIN).visibility = View.VISIBLE
        val JSON = JSONObject()
        val params = JSONObject()
        // params is stored before bin is put into it; because the same object is referenced, the
        // string still holds bin, e.g.
        // {"command":"penalties_by_bin","params":{"bin":"123456789012"}}.
        try {
            JSON.put("command", "penalties_by_bin")
            JSON.put("params", params)
            params.put("bin", bin)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = JSON.toString()
        BaseActivity.showLog("DataStrPenalty", dataStr)
        // No subscription is kept, so both callbacks first check that the view still exists and
        // return silently if the screen has gone.
        AvtoVseApplication.getPenaltyApi().getPenalties(dataStr)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (view == null) return@subscribe
                    requireView().findViewById<Button>(R.id.buttonFragmentPenaltyBINCheck).isEnabled = true
                    // The BIN is saved on every reply that reaches here, including replies whose
                    // status is not 200.
                    PreferenceHelper.set(PreferenceHelper.defaultPrefs(context!!), "checkPenaltiesBIN", bin)
                    showLastChecked(bin)
                    requireView().findViewById<RelativeLayout>(R.id.loadingLayoutPenaltyBIN).visibility = View.GONE //Скрыть Loading
                    Log.i("PenaltyCheck1", "ResultCode = $response")
                    // Status 200 is routed by resultCode. A code of -3 opens the no-penalty screen
                    // with the BIN as "govNumber", -2 shows "not found", 0 goes to
                    // startPenaltyResult, and any other code shows the generic error.
                    if (response.status == 200) {
                        Log.i("PenaltyCheck2", "ResultCode = " + response.penaltyResult.resultCode)
                        when (response.penaltyResult.resultCode) {
                            -3 -> {
                                val intent = Intent(requireActivity(), NoPenaltyResultActivity::class.java)
                                intent.putExtra("govNumber", bin)
                                startActivity(intent)
                            }
                            -2 -> BaseActivity.showToast(requireActivity(), getString(R.string.penalty_nums_not_found))
                            0 -> {
                                startPenaltyResult(response.penaltyResult, bin)
                            }
                            else -> BaseActivity.showToast(requireActivity(), getString(R.string.penalty_error))
                        }
                    } else BaseActivity.showToast(requireActivity(), getString(R.string.penalty_error))
                }
                ) {
                    // On failure the button and loading overlay are restored and an error toast is
                    // shown, but the BIN is not saved.
                    if (view == null) return@subscribe
                    requireView().findViewById<Button>(R.id.buttonFragmentPenaltyBINCheck).isEnabled = true
                    if (requireView().findViewById<View?>(R.id.loadingLayoutPenaltyBIN) != null)
                        requireView().findViewById<RelativeLayout>(R.id.loadingLayoutPenaltyBIN).visibility = View.GONE //Скрыть Loading
                    BaseActivity.showToast(requireActivity(), getString(R.string.penalty_error))
                }
    }

    /**
     * An empty string shows the "not found" label; any other value shows the upper-cased BIN in a
     * row whose click re-runs the check, and each call replaces the previous listener.
     */
    private fun showLastChecked(lastBIN: String?) {
        if (lastBIN != "") {
            requireView().findViewById<TextView?>(R.id.textViewLastCheckedBINNotFound).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relativeLayoutLastCheckedBIN).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewLastBIN).text = lastBIN.toString().toUpperCase(Locale.getDefault())
            requireView().findViewById<RelativeLayout>(R.id.relativeLayoutLastCheckedBIN).setOnClickListener { checkPenalty(lastBIN!!) }
        } else {
            requireView().findViewById<TextView>(R.id.textViewLastCheckedBINNotFound).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.relativeLayoutLastCheckedBIN).visibility = View.GONE
        }
    }

    /**
     * From checkPenalty this runs only with resultCode 0, so an empty penalty list falls through
     * to the no-penalty screen.
     */
    private fun startPenaltyResult(penaltyResult: PenaltyResult, bin: String) {
        if (penaltyResult.penalties.isNotEmpty()) {
            val intent = Intent(requireActivity(), PenaltyResultActivity::class.java)
            intent.putExtra("type", AvtoVseApplication.cx.resources.getString(R.string.a_bin))
            intent.putExtra("bin", bin)
            // The same BIN is passed under both "bin" and "lastGovNumber".
            intent.putExtra("lastGovNumber", bin)
            intent.putExtra("penalties", penaltyResult.penalties as ArrayList<*>)
            startActivity(intent)
        } else if (penaltyResult.resultCode == 0 || penaltyResult.resultCode == -3) {
            val intent = Intent(requireActivity(), NoPenaltyResultActivity::class.java)
            intent.putExtra("govNumber", bin)
            startActivity(intent)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_penalty_bin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // The argument text is set before the mask watcher is attached, so this prefilled
            // value is not reformatted by the mask.
            if (it.containsKey("bin")) requireView().findViewById<EditText>(R.id.editTextFragmentPenaltyBIN)
                    .setText(it.getString("bin"))
            if (it.containsKey("notifyPenalty")) notifyPenalty = it.getBoolean("notifyPenalty")
        }
        // The mask shapes input as three four-digit groups, e.g. "1234-5678-9012"; the button
        // strips the dashes to send "123456789012".
        requireView().findViewById<EditText>(R.id.editTextFragmentPenaltyBIN).addTextChangedListener(EditTextCustomMask.insert(requireView().findViewById<EditText>(R.id.editTextFragmentPenaltyBIN), "####-####-####"))
        requireView().findViewById<Button>(R.id.buttonFragmentPenaltyBINCheck).setOnClickListener {
            // Only emptiness is checked, so a partly typed BIN is still sent.
            if (requireView().findViewById<EditText>(R.id.editTextFragmentPenaltyBIN).text.isNotEmpty()) {
                checkPenalty(requireView().findViewById<EditText?>(R.id.editTextFragmentPenaltyBIN).text.toString().replace("-", ""))
            } else Toast.makeText(activity, AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_bin), Toast.LENGTH_SHORT).show()
        }
        if (carCode != null) {
            requireView().findViewById<Switch>(R.id.switchNotifyNewPenaltyBIN).setOnCheckedChangeListener { _, isChecked ->
                val JSONsend = JSONObject()
                JSONsend.put("notifyNewPenalties", isChecked)
                JSONsend.put("code", carCode)
                val mContext = requireActivity()
                // Each toggle sends its own request; only a ServerResponse with status 200 shows
                // the success toast, and any other result is ignored.
                BaseActivity.addCarGarage(mContext, JSONsend) { response: Any? ->
                    if (response is ServerResponse && response.status == 200) {
                        Toast.makeText(activity, getString(R.string.success_edited), Toast.LENGTH_SHORT).show()
                        BaseActivity.showLog("SuccessSaved", "notifyNewPenalties")
                    }
                }
            }
            // The listener is already attached here, so if this call changes the switch's state,
            // the listener fires and sends a request.
            requireView().findViewById<Switch>(R.id.switchNotifyNewPenaltyBIN).isChecked = notifyPenalty
            requireView().findViewById<Switch>(R.id.switchNotifyNewPenaltyBIN).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewFragmentPenaltyGrnzDesc).text = getString(R.string.check_penalty_switcher_desc)
        } else {
            requireView().findViewById<Switch>(R.id.switchNotifyNewPenaltyBIN).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textViewFragmentPenaltyBINDesc).text = getString(R.string.check_penalty_bin_grnz_desc)
        }
        // The preference default of "" makes a first launch show the "not found" label.
        showLastChecked(PreferenceHelper.defaultPrefs(context!!).getString("checkPenaltiesBIN", ""))
    }
}
