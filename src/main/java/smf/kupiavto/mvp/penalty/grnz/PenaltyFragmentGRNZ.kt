/*
 * Collects a vehicle registration number and a tech passport number, sends them to the penalty API
 * as a "car_penalties" command, and opens a results screen or shows a toast depending on the
 * reply. onCreateView inflates the layout. onViewCreated then sets up input filters and masks,
 * pre-fills the fields from the fragment arguments and wires the buttons. checkPenalty runs either
 * from the check button or right away when the arguments mark a launch from a notification. The
 * one request in flight is held in disposables, which onDestroyView clears so no reply is handled
 * after the view is gone.
 */
package smf.kupiavto.mvp.penalty.grnz

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity.Companion.addCarGarage
import smf.kupiavto.activity.BaseActivity.Companion.hideKeyboard
import smf.kupiavto.activity.BaseActivity.Companion.showLog
import smf.kupiavto.activity.BaseActivity.Companion.showToast
import smf.kupiavto.activity.penalty.NoPenaltyResultActivity
import smf.kupiavto.activity.penalty.PenaltyResultActivity
import smf.kupiavto.components.EditTextGovNumberMask
import smf.kupiavto.components.EditTextTechNumberMask
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.model.PenaltyResult
import smf.kupiavto.model.ServerResponse

class PenaltyFragmentGRNZ : Fragment() {

    /**
     * Holds the subscription made by each checkPenalty call. Its callbacks call requireView and
     * requireActivity, so they must not run once the view has been destroyed.
     */
    private val disposables = CompositeDisposable()

    override fun onDestroyView() {
        // Clearing happens before super so a pending reply is dropped while the view still exists.
        // clear, unlike dispose, leaves the container usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_penalty_grnz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Rejects any input that contains whitespace
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                if (Character.isWhitespace(source[i])) {
                    return@InputFilter ""
                }
            }
            null
        }

        // Assigning filters replaces any filters set in the layout. The number field gets
        // upper-casing only, with no length cap and no whitespace filter, and its mask listener is
        // added below.
        requireView().findViewById<EditText>(R.id.textInputEditTextGosNumberPenalty).filters =
            arrayOf<InputFilter>(InputFilter.AllCaps())

        // The currency symbol preference picks the plate mask mode and hint, and it defaults to
        // "₸" when unset. An unset or "₸" value takes the else branch (mask flag true, hint from
        // resources). Any other symbol uses flag false and the literal hint "01 A 123 BC".
        if (PreferenceHelper.defaultPrefs(requireActivity())
                .getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸") != "₸"
        ) {
            requireView().findViewById<EditText>(R.id.textInputEditTextGosNumberPenalty).addTextChangedListener(
                EditTextGovNumberMask.insert(
                    requireView().findViewById(R.id.textInputEditTextGosNumberPenalty),
                    false
                )
            )
            requireView().findViewById<EditText>(R.id.textInputEditTextGosNumberPenalty).hint = "01 A 123 BC"
        } else {
            requireView().findViewById<EditText>(R.id.textInputEditTextGosNumberPenalty).addTextChangedListener(
                EditTextGovNumberMask.insert(
                    requireView().findViewById(R.id.textInputEditTextGosNumberPenalty),
                    true
                )
            )
            requireView().findViewById<EditText>(R.id.textInputEditTextGosNumberPenalty).hint =
                getString(R.string.gov_number_hint)
        }

        // Filters run in array order on every edit: the whitespace filter, then the 11-character
        // cap, then upper-casing.
        requireView().findViewById<EditText>(R.id.textInputEditTextTechpassportPenalty).filters =
            arrayOf<InputFilter>(filter, InputFilter.LengthFilter(11), InputFilter.AllCaps())

        requireView().findViewById<EditText>(R.id.textInputEditTextTechpassportPenalty).addTextChangedListener(
            EditTextTechNumberMask.insert(
                requireView().findViewById<EditText>(
                    R.id.textInputEditTextTechpassportPenalty
                )
            )
        )

        if (arguments != null) {

            val grnz: String? = arguments?.getString("customGrnz")
            val tp: String? = arguments?.getString("customTp")
            val from: String? = arguments?.getString("from")

            // A missing "carCode" gives null, which is not equal to "", so only an explicit empty
            // string takes the branch that hides the switch.
            val fromCarCode: String? = arguments?.getString("carCode")
            // Bundle.getBoolean returns false for a missing key, so this value is non-null
            // whenever arguments exist. The switch is then shown, unchecked, even without
            // "notifyPenalty".
            val notifyPenalty: Boolean? = arguments?.getBoolean("notifyPenalty")

            if (fromCarCode != "") {
                if (notifyPenalty != null) {
                    requireView().findViewById<Switch>(R.id.switchNotifyNewPenaltyGRNZ).isChecked = notifyPenalty
                    requireView().findViewById<Switch>(R.id.switchNotifyNewPenaltyGRNZ).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textViewFragmentPenaltyGrnzDesc).text = getString(
                        R.string.check_penalty_switcher_desc
                    )
                }
            } else {
                requireView().findViewById<Switch>(R.id.switchNotifyNewPenaltyGRNZ).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textViewFragmentPenaltyGrnzDesc).text = getString(
                    R.string.check_penalty_grnz_desc
                )
            }

            // On the notification path the fields are filled and the check starts at once if both
            // values are present. The switch listener is not attached on this path.
            if (from == "notification") {
                requireView().findViewById<EditText>(R.id.textInputEditTextGosNumberPenalty).setText(grnz)
                requireView().findViewById<EditText>(R.id.textInputEditTextTechpassportPenalty).setText(tp)

                if (grnz != null && tp != null) {
                    checkPenalty(grnz, tp)
                }
            } else {

                // setText(null) leaves the field empty when an argument is missing.
                requireView().findViewById<EditText>(R.id.textInputEditTextGosNumberPenalty).setText(grnz)
                requireView().findViewById<EditText>(R.id.textInputEditTextTechpassportPenalty).setText(tp)

                Log.i("PenaltyCheck", "Tp " + tp + " Grnz:" + grnz)

                // The listener ignores its parameters and reads isChecked again. Each toggle sends
                // a separate update of {"notifyNewPenalties": Boolean, "code": fromCarCode}
                // through addCarGarage. With org.json, putting a null code removes the key instead
                // of storing null.
                requireView().findViewById<Switch>(R.id.switchNotifyNewPenaltyGRNZ).setOnCheckedChangeListener { _, _ ->
                    val data = JSONObject()
                    data.put(
                        "notifyNewPenalties",
                        requireView().findViewById<Switch>(R.id.switchNotifyNewPenaltyGRNZ).isChecked
                    )
                    data.put("code", fromCarCode)

                    // Only a ServerResponse with status 200 gives feedback; every other outcome is
                    // silent.
                    addCarGarage(requireActivity(), data) { o ->
                        if (o is ServerResponse) {
                            if (o.status == 200) {
                                Toast.makeText(activity, getString(R.string.success_edited), Toast.LENGTH_SHORT)
                                    .show()
                                showLog("SuccessSaved", "notifyNewPenalties")
                            }
                        }
                    }
                }
            }
        }


        requireView().findViewById<ImageView>(R.id.imageViewInfoGosNumberPenalty).setOnClickListener {
            MaterialDialog.Builder(requireActivity()).customView(R.layout.dialog_gos_number, true)
                .positiveText(R.string.ok)
                .show()
        }

        requireView().findViewById<ImageView>(R.id.imageViewInfoTechPassportPenalty).setOnClickListener {
            MaterialDialog.Builder(requireActivity()).customView(R.layout.dialog_techpassport, true)
                .positiveText(R.string.ok)
                .show()
        }

        // Validation only checks that each field is non-empty, so any non-empty text is sent. Both
        // fields are checked on every press, so both errors can show at once, and a field that is
        // now filled has its old error cleared.
        requireView().findViewById<Button>(R.id.buttonFragmentPenaltyGRNZCheck).setOnClickListener {

            val gosNum: String = requireView().findViewById<EditText>(R.id.textInputEditTextGosNumberPenalty).text.toString()
            val techNum: String = requireView().findViewById<EditText>(R.id.textInputEditTextTechpassportPenalty).text.toString()

            var isGosNumCorrect = true
            var isTechNumCorrect = true

            if (gosNum == "") {
                isGosNumCorrect = false
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutGovNumberPenalty).error = getString(
                    R.string.incorrect_govnumber
                )
            } else {
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutGovNumberPenalty).error = null
                isGosNumCorrect = true
            }

            if (techNum == "") {
                isTechNumCorrect = false
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutTechpassportPenalty).error = getString(
                    R.string.incorrect_technumber
                )
            } else {
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutTechpassportPenalty).error = null
                isTechNumCorrect = true
            }

            if (isGosNumCorrect && isTechNumCorrect) {
                checkPenalty(gosNum, techNum)
            }
        }
    }

    /**
     * Hides the keyboard and shows the loading overlay before the request, so the user cannot
     * start another check while one is pending. Both result callbacks hide the overlay again.
     */
    private fun checkPenalty(gosNum: String, techNum: String) {

        hideKeyboard(
            requireActivity(),
            requireView().findViewById<View>(R.id.coordinatorPenalty)
        )

        requireView().findViewById<RelativeLayout>(R.id.loadingLayoutPenaltyGRNZ).visibility =
            View.VISIBLE

        val jsonObject = JSONObject()
        val jsonParams = JSONObject()

        try {
            jsonObject.put("command", "car_penalties")
            // jsonParams is attached before it is filled. That works because the nested object is
            // stored by reference and serialized only when toString runs below.
            jsonObject.put("params", jsonParams)
            // Spaces are stripped before sending, so "01 A 123 BC" becomes "01A123BC". For the
            // tech passport "№" is removed too, so "№ 12 34" becomes "1234".
            jsonParams.put("gov_number", gosNum.replace(" ", ""))
            jsonParams.put("tech_passport", techNum.replace("№", "").replace(" ", ""))
            jsonParams.put("force", false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val str = jsonObject.toString()
        showLog("DataStrPenalty", str)
        // The request runs on a new thread, and the callbacks are moved to the main thread because
        // they change views and start activities.
        disposables.add(AvtoVseApplication.getPenaltyApi().getPenalties(str)

            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val prefs = PreferenceHelper.defaultPrefs(requireActivity())
                // The raw, unstripped inputs are saved for every reply that arrives, before the
                // status is checked. So a failed lookup still overwrites the last saved values.
                PreferenceHelper.set(
                    prefs,
                    "checkPenaltiesGov",
                    gosNum
                )
                PreferenceHelper.set(
                    prefs,
                    "checkPenaltiesTech",
                    techNum
                )
                requireView().findViewById<RelativeLayout>(R.id.loadingLayoutPenaltyGRNZ).visibility =
                    View.GONE

                Log.i("PenaltyCheck1","ResultCode = " + result)

                // A non-200 status and any result code other than 0, -2 or -3 both end in the same
                // error toast.
                if (result.status == 200) {
                    Log.i("PenaltyCheck2","ResultCode = " + result!!.penaltyResult.resultCode)
                    when (result!!.penaltyResult.resultCode) {
                        0 -> // успешно пришел ответ от сервера, если найден хоть один штраф, то отправляем список.
                            // Если не найден, то сообщение об отсутствии штрафов
                            startPenaltyResult(result.penaltyResult, gosNum)
                        -2 -> // Номер штрафа не найден
                            showToast(
                                requireActivity(),
                                getString(R.string.penalty_nums_not_found)
                            )
                        -3 -> {
                            // Code -3 opens the no-penalties screen directly. startPenaltyResult
                            // also accepts -3, but this caller only passes it code 0.
                            val intentHistory =
                                Intent(requireActivity(), NoPenaltyResultActivity::class.java)
                            intentHistory.putExtra("govNumber", gosNum)
                            startActivity(intentHistory)
                        }
                        else -> showToast(
                            activity!!,
                            getString(R.string.penalty_error)
                        )
                    }
                } else {
                    showToast(
                        activity!!,
                        getString(R.string.penalty_error)
                    )
                }
            }) { throwable ->
                requireView().findViewById<RelativeLayout>(R.id.loadingLayoutPenaltyGRNZ).visibility =
                    View.GONE
                // Any error from the request, such as a network or parsing failure, hides the
                // overlay and shows the generic error toast without using the throwable.
                showToast(activity!!, getString(R.string.penalty_error))
            })
    }

    /**
     * A non-empty penalty list opens PenaltyResultActivity. An empty list with code 0 or -3 opens
     * NoPenaltyResultActivity, and an empty list with any other code does nothing.
     */
    private fun startPenaltyResult(penaltyResult: PenaltyResult, gosNum: String) {
        if (penaltyResult.penalties.isNotEmpty()) {
            val intent = Intent(activity!!, PenaltyResultActivity::class.java)
            intent.putExtra("lastGovNumber", gosNum)
            // The list is passed as a Serializable extra, so at runtime it must be an ArrayList
            // and its elements must be serializable.
            intent.putExtra("penalties", penaltyResult.penalties as ArrayList<*>)
            startActivity(intent)
        } else if (penaltyResult.resultCode == 0 || penaltyResult.resultCode == -3) {
            val intentHistory = Intent(activity!!, NoPenaltyResultActivity::class.java)
            intentHistory.putExtra("govNumber", gosNum)
            startActivity(intentHistory)
        }
    }
}
