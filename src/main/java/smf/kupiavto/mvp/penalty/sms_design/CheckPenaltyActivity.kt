/*
 * Lets the user look up penalties by one of three search types: IIN, BIN, or full name with birth
 * date. onViewReady takes the search type from the launching Intent, using IIN when it is absent,
 * shows only the matching input block and fills it from extras. The check button then calls
 * loadPenalties. loadPenalties validates the inputs, builds a JSON command whose name and params
 * depend on the type, sends it through penaltyApi and handles the reply on the main thread.
 * Depending on status and resultCode, the reply opens PenaltyResultActivity or
 * NoPenaltyResultActivity, or shows a toast.
 */
package smf.kupiavto.mvp.penalty.sms_design

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout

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
import smf.kupiavto.model.PenaltyResult
import smf.kupiavto.model.UserPenaltySubscription

class CheckPenaltyActivity : BaseActivity() {

    /**
     * Travels through Intent extras: it is read here from "penalty_search_type" and passed on as
     * "type" to PenaltyResultActivity.
     */
    enum class PENALTY_SEARCH_TYPE {
        IIN,
        BIN,
        FIO
    }

    private lateinit var penaltySearchType: PENALTY_SEARCH_TYPE

    override fun getContentView(): Int {
        return R.layout.activity_check_penalty
    }

    /**
     * Returns early, showing a toast and sending no request, when the inputs for the current type
     * fail validation. userPenaltySearch ends up as the IIN, the BIN or the three names joined by
     * spaces, and the result screens receive it as their search text. For IIN the string sent is
     * {"params":{"iin":"123456789012","force":false},"command":"penalties_by_iin"}, with keys in
     * any order.
     */
    private fun loadPenalties() {

        var userPenaltySearch: String = ""
        var jsonCommand = JSONObject()
        var jsonParams = JSONObject()

        // The params object is nested before it is filled, and the keys added to jsonParams later
        // still appear when jsonCommand is turned into a string at the request step.
        jsonCommand.put("params", jsonParams)

        try {

            when (penaltySearchType) {
                PENALTY_SEARCH_TYPE.IIN -> {

                    userPenaltySearch =
                        findViewById<EditText>(R.id.editTextPenaltyIIN).text.toString()

                    // Any input shorter than 12 characters is rejected: an 11-character IIN shows
                    // the toast and stops. Longer input and non-digit characters are not checked
                    // here.
                    if (userPenaltySearch.length == 0 || userPenaltySearch.length < 12) {

                        Toast.makeText(
                            this,
                            AvtoVseApplication.cx.resources
                                .getString(R.string.a_pozhaluysta_zapolnite_pole_iin),
                            Toast.LENGTH_SHORT
                        ).show()

                        return
                    }
                    jsonCommand.put("command", "penalties_by_iin")
                    jsonParams.put("iin", userPenaltySearch)
                }
                PENALTY_SEARCH_TYPE.BIN -> {

                    userPenaltySearch =
                        findViewById<EditText>(R.id.editTextPenaltyBIN).text.toString()
                    // Uses the same 12-character minimum as the IIN branch, with a BIN-specific
                    // message.
                    if (userPenaltySearch.length == 0 || userPenaltySearch.length < 12) {

                        Toast.makeText(
                            this,
                            AvtoVseApplication.cx.resources
                                .getString(R.string.a_pozhaluysta_zapolnite_pole_bin),
                            Toast.LENGTH_SHORT
                        ).show()

                        return
                    }


                    jsonCommand.put("command", "penalties_by_bin")
                    jsonParams.put("bin", userPenaltySearch)

                }
                PENALTY_SEARCH_TYPE.FIO -> {

                    // Mapping as coded: editTextPenaltyFName is held in lastName and sent as
                    // "fname", editTextPenaltyLName is held in firstName and sent as "lname", and
                    // editTextPenaltyMName is sent as "mname".
                    var lastName: String =
                        findViewById<EditText>(R.id.editTextPenaltyFName).text.toString()
                    var middleName: String =
                        findViewById<EditText>(R.id.editTextPenaltyMName).text.toString()
                    var firstName: String =
                        findViewById<EditText>(R.id.editTextPenaltyLName).text.toString()
                    var birthDate: String =
                        findViewById<EditText>(R.id.editTextPenaltyBirthDate).text.toString()

                    // All three name fields and the birth date must be non-empty, and text made
                    // only of spaces counts as filled.
                    var isAllFilled: Boolean =
                        firstName.length > 0 && lastName.length > 0 && middleName.length > 0

                    if (birthDate.length > 0 && isAllFilled) {


                        // The birth date is expected in the "dd MMM yyyy" form, in the default
                        // locale, that the date picker in onViewReady writes. Under an English
                        // locale, "05 Mar 1990" is parsed and then sent as "1990-03-05".
                        var mDateStr =
                            SimpleDateFormat(
                                "dd MMM yyyy",
                                Locale.getDefault()
                            ).parse(birthDate.toString())
                        var formattedOldDate =
                            SimpleDateFormat("yyyy-MM-dd", Locale.US).format(mDateStr)
                        jsonParams.put("fname", lastName)
                        jsonParams.put("lname", firstName)
                        jsonParams.put("mname", middleName)
                        jsonParams.put("birthdate", formattedOldDate)

                        // Built in the order firstName, lastName, middleName and passed on as the
                        // search text.
                        userPenaltySearch = "$firstName $lastName $middleName"
                        jsonCommand.put("command", "penalties_by_name")
                    } else {
                        // Error
                        Toast.makeText(
                            this,
                            AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_zapolnite_vse_polya),
                            Toast.LENGTH_SHORT
                        ).show()

                        return

                    }

                }
            }

            // Added for every search type, after the keys set by the branch.
            jsonParams.put("force", false)
        } catch (e: JSONException) {
            // Only a failing org.json put reaches this handler. Execution then continues, and the
            // request is still sent.
            e.printStackTrace()
        }

        val params = jsonCommand.toString()

        // The progress HUD is shown before the request and hidden first thing in both the success
        // and the error callback, so every finished request clears it.
        triggerHud(
            true, null, AvtoVseApplication.cx.resources.getString(R.string.a_poluchaem_dannye_iz_erap)
        )
        hideKeyboard(this, findViewById<CoordinatorLayout>(R.id.coordinatorPenalty))
        // The request runs on a new thread and the callbacks run on the main thread, which the
        // toasts, HUD and startActivity calls need.
        AvtoVseApplication.penaltyApi.getPenalties(params)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->

                triggerHud(false)

                Log.i(
                    "PenaltyCheck1", "ResultCode = $t"
                )

                // Any status other than 200 ignores resultCode and shows the generic error toast.
                if (t.status == 200) {

                    Log.i(
                        "PenaltyCheck2",
                        "ResultCode = " + t.penaltyResult.resultCode
                    )

                    val resultCode = t.penaltyResult.resultCode
                    // Code 0 goes through startPenaltyResult. Code -2 shows
                    // penalty_nums_not_found. Code -3 opens NoPenaltyResultActivity directly, with
                    // the search text as govNumber. Any other code shows penalty_error.
                    when (resultCode) {
                        0 -> {
                            startPenaltyResult(t.penaltyResult, t.userPenaltySubscription, userPenaltySearch)
                        }
                        -2 -> {
                            showToast(this, getString(R.string.penalty_nums_not_found))
                        }
                        -3 -> {

                            val resultIntent = Intent(
                                this,
                                NoPenaltyResultActivity::class.java
                            )

                            resultIntent.putExtra(
                                "govNumber", userPenaltySearch
                            )
                            resultIntent.putExtra("userPenaltySubscription", t.userPenaltySubscription)
                            startActivity(resultIntent)

                        }
                        else -> {
                            // Any exception thrown while showing the toast is caught and ignored,
                            // here and in the two error paths below.
                            try {
                                showToast(this, getString(R.string.penalty_error))
                            } catch (e: Exception) {
                            }
                        }
                    }
                } else {
                    try {
                        showToast(this, getString(R.string.penalty_error))
                    } catch (e: Exception) {
                    }
                }
            }) { throwable ->
                triggerHud(false)
                try {
                    showToast(this, getString(R.string.penalty_error))
                } catch (e: Exception) {
                }
            }
    }

    /**
     * A non-empty penalty list opens PenaltyResultActivity with the search type, the search text
     * under both "fio" and "lastGovNumber", the list and the subscription. An empty list with code
     * 0 or -3 opens NoPenaltyResultActivity instead, and an empty list with any other code does
     * nothing.
     */
    private fun startPenaltyResult(
        penaltyResult: PenaltyResult,
        subscriptionInfo: UserPenaltySubscription?,
        userPenaltySearch: String?
    ) {


        if (penaltyResult.penalties.isNotEmpty()) {

            val resultIntent = Intent(
                this@CheckPenaltyActivity,
                PenaltyResultActivity::class.java
            )

            resultIntent.putExtra("type", penaltySearchType)
            resultIntent.putExtra("fio", userPenaltySearch)
            resultIntent.putExtra("lastGovNumber", userPenaltySearch)
            // The cast needs penalties to be a java.util.ArrayList at runtime so it can go into
            // the Intent as a Serializable. Any other List type fails the cast.
            resultIntent.putExtra("penalties", penaltyResult.penalties as ArrayList<*>)
            resultIntent.putExtra("userPenaltySubscription", subscriptionInfo)

            startActivity(resultIntent)

        } else if (penaltyResult.resultCode == 0 || penaltyResult.resultCode == -3) {
            // Редиректим на страницу нет штрафов
            val resultIntent = Intent(
                this,
                NoPenaltyResultActivity::class.java
            )

            // Here "type" holds the localized a_fio string rather than the enum sent to
            // PenaltyResultActivity, so the two screens get different kinds of value under the
            // same key.
            resultIntent.putExtra(
                "type",
                AvtoVseApplication.cx.resources.getString(R.string.a_fio)
            )
            resultIntent.putExtra("fio", userPenaltySearch)
            resultIntent.putExtra("govNumber", userPenaltySearch)
            resultIntent.putExtra("userPenaltySubscription", subscriptionInfo)

            startActivity(resultIntent)


        }

    }


    /**
     * For the Up button this calls onBackPressed and then still returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Handle the action of Up button pressed.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // With no Intent, or with no such extra, the screen uses IIN search.
        if (intent != null && intent.hasExtra("penalty_search_type")) {
            // The cast throws if the extra holds anything other than this enum.
            this.penaltySearchType =
                intent.getSerializableExtra("penalty_search_type") as PENALTY_SEARCH_TYPE
        } else {
            this.penaltySearchType = PENALTY_SEARCH_TYPE.IIN
        }

        // Each branch sets the title, shows its own input block while hiding the other two, and
        // copies the matching extras into the fields.
        when (penaltySearchType) {
            PENALTY_SEARCH_TYPE.IIN -> {

                supportActionBar?.title =
                    AvtoVseApplication.cx.resources
                        .getString(R.string.a_poisk_shtrafov_po_iin)

                findViewById<LinearLayout>(R.id.linearLayoutCheckByIIN)
                    .visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.linearLayoutCheckByBIN)
                    .visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearLayoutCheckByFIO)
                    .visibility = View.GONE

                if (intent != null && intent.hasExtra("iin")) {
                    findViewById<EditText>(R.id.editTextPenaltyIIN)
                        .setText(intent.getStringExtra("iin"))
                }
            }
            PENALTY_SEARCH_TYPE.BIN -> {

                supportActionBar?.title =
                    AvtoVseApplication.cx.resources
                        .getString(R.string.a_poisk_shtrafov_po_bin)
                findViewById<LinearLayout>(R.id.linearLayoutCheckByIIN)
                    .visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearLayoutCheckByBIN)
                    .visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.linearLayoutCheckByFIO)
                    .visibility = View.GONE

                if (intent != null && intent.hasExtra("bin")) {
                    findViewById<EditText>(R.id.editTextPenaltyBIN)
                        .setText(intent.getStringExtra("bin"))
                }
            }
            PENALTY_SEARCH_TYPE.FIO -> {

                supportActionBar?.title =
                    AvtoVseApplication.cx.resources
                        .getString(R.string.a_poisk_shtrafov_po_fio)
                findViewById<LinearLayout>(R.id.linearLayoutCheckByIIN)
                    .visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearLayoutCheckByBIN)
                    .visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearLayoutCheckByFIO)
                    .visibility = View.VISIBLE

                // The extras "fname", "mname" and "lname" fill the fields that loadPenalties reads
                // for the same request keys. The birthdate extra must be in "dd MMM yyyy" form for
                // loadPenalties to parse it.
                if (intent != null && intent.hasExtra("fname")) {
                    findViewById<EditText>(R.id.editTextPenaltyFName)
                        .setText(intent.getStringExtra("fname"))
                }
                if (intent != null && intent.hasExtra("mname")) {
                    findViewById<EditText>(R.id.editTextPenaltyMName)
                        .setText(intent.getStringExtra("mname"))
                }
                if (intent != null && intent.hasExtra("lname")) {
                    findViewById<EditText>(R.id.editTextPenaltyLName)
                        .setText(intent.getStringExtra("lname"))
                }
                if (intent != null && intent.hasExtra("birthdate")) {
                    findViewById<EditText>(R.id.editTextPenaltyBirthDate)
                        .setText(intent.getStringExtra("birthdate"))
                }



                // Each tap opens a picker that starts at today's date, and the chosen date
                // replaces the field text in "dd MMM yyyy" form in the default locale: under an
                // English locale, 5 March 1990 shows as "05 Mar 1990".
                findViewById<EditText>(R.id.editTextPenaltyBirthDate)
                    .setOnClickListener {

                        val myCalendar: Calendar = Calendar.getInstance()

                        val dateChooser: DatePickerDialog.OnDateSetListener =
                            DatePickerDialog.OnDateSetListener { view, year, month, day ->
                                myCalendar.set(Calendar.YEAR, year)
                                // The picker's month is zero-based like Calendar.MONTH, so it is
                                // stored unchanged; March arrives as 2.
                                myCalendar.set(Calendar.MONTH, month)
                                myCalendar.set(Calendar.DAY_OF_MONTH, day)

                                val myFormat = "dd.MM.yyyy"
                                val sdf: SimpleDateFormat =
                                    SimpleDateFormat(myFormat, Locale.US)
                                sdf.format(myCalendar.getTime())

                                val myFormatShow = "dd MMM yyyy"
                                val sdfShow: SimpleDateFormat = SimpleDateFormat(
                                    myFormatShow,
                                    Locale.getDefault()
                                )
                                (it as EditText).setText(sdfShow.format(myCalendar.getTime()))
                            }

                        val datePickerDialog: DatePickerDialog = DatePickerDialog(
                            this@CheckPenaltyActivity,
                            R.style.CustomDatePickerDialogTheme, dateChooser,
                            myCalendar.get(Calendar.YEAR),
                            myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)
                        )


                        datePickerDialog.show()

                    }
            }
        }

        // This one button starts loadPenalties for every search type, and the checks made there
        // depend on penaltySearchType.
        findViewById<Button>(R.id.buttonPenaltyIINCheck).setOnClickListener(View.OnClickListener {

            loadPenalties()
        })


    }

    /**
     * Returning false means no options menu is shown. The Up arrow still works through
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        return false
    }

}
