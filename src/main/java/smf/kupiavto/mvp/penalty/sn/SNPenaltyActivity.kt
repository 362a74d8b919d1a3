/*
 * Lets the user check penalties by an IIN or BIN. Tapping the check button validates the field and
 * builds the penalty request. When a car arrived in the "car" extra, the number is also stored on
 * that car and sent in an addCar request. A phone confirmation is then required, and only a
 * non-empty phone lets the request go out. A status 200 reply opens SNPenaltyResultActivity, and
 * any other outcome shows an error toast.
 */
package smf.kupiavto.mvp.penalty.sn

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_sn_penalty.*

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.activity.penalty.NoPenaltyResultActivity
import smf.kupiavto.activity.penalty.PenaltyResultActivity
import smf.kupiavto.model.Car
import smf.kupiavto.model.PenaltyResult
import smf.kupiavto.model.UserPenaltySubscription
import smf.kupiavto.modelData.mappers.CarMapper
import smf.kupiavto.mvp.penalty.sms_design.MainPenaltyActivity
import smf.kupiavto.mvp.penalty.sms_design.PenaltyPaymentsActivity

class SNPenaltyActivity : smf.kupiavto.activity.BaseActivity() {

    /**
     * Filled from the "car" intent extra in onViewReady. When it is non-null, loadPenalties also
     * stores the entered number on it.
     */
    var car: Car? = null
    /**
     * When true, leaving through back or the toolbar back image also starts MainActivity.
     */
    var isFromRegister: Boolean = false
    private var penaltySubscriptions = ArrayList<UserPenaltySubscription>()

    override fun getContentView() = R.layout.activity_sn_penalty


    /**
     * Returning false keeps the options menu from being shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    private fun loadPenalties() {
        // "params" is attached before it is filled. JSONObject keeps the reference, so the later
        // puts into jsonParams still appear in the request.
        val requestBodyJson = JSONObject()
        val jsonParams = JSONObject()
        requestBodyJson.put("params", jsonParams)
        try {
            val iinOrBin = editTextPenaltyIIN.text.toString()
            // Any input shorter than 12 characters, including empty, gets a toast and no request.
            // Input longer than 12 is accepted.
            if (iinOrBin.isEmpty() || iinOrBin.length < 12) {
                Toast.makeText(this, AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_zapolnite_pole_iin_ili_bin), Toast.LENGTH_SHORT).show()
                return
            }

            requestBodyJson.put("command", "penalties_by_iin_or_bin")
            jsonParams.put("iin_bin", iinOrBin)
            jsonParams.put("force", false)

            // This runs before the phone check, so the number is saved to the car even if the user
            // then fails to confirm a phone.
            if (car != null) {
                saveDataForCar(iinOrBin)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The request text is fixed here, and the phone callback sends this exact string.
        val requestData = requestBodyJson.toString()

        showPhoneNumberRequest(this, false, "penalty") { phone ->
            if ((phone as String?).isNullOrEmpty()) {
                val alert = AlertDialog.Builder(this@SNPenaltyActivity)
                alert.setTitle(AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_podtverdili_nomer_telefona))
                alert.setMessage(AvtoVseApplication.cx.resources.getString(R.string.a_po_trebovaniyam_nadzornogo_organa_my_ne_mozhem_predostaviti_vam_etu_uslugu))
                alert.setPositiveButton(android.R.string.ok) { dialog, which -> }
                alert.show()
            } else {
                sendRequest(requestData)
            }
        }
    }

    private fun saveDataForCar(iinOrBin: String) {
        if (car != null) {
            // сохранение iin, bin для каждой отдельной машины
            car!!.iin = iinOrBin
            val requestBodyJson = JsonObject()
            val jsonParams = JsonObject()

            requestBodyJson.addProperty("command", "addCar")

            // addCar is sent only for a car with a non-empty code. Otherwise the number stays only
            // on the in-memory car. The body has the shape
            // {"command":"addCar","params":{"code":…,"car":{…}}}.
            if (car!!.code.isNotEmpty()) {
                jsonParams.addProperty("code", car!!.code)
                requestBodyJson.add("params", jsonParams)
                val gson = Gson()
                // The Gson string is parsed back into a JsonElement so it nests as an object
                // rather than as a quoted string.
                val jsonCar = gson.toJson(CarMapper.buildJson(car!!))
                jsonParams.add("car", JsonParser().parse(jsonCar))

                val requestData = requestBodyJson.toString()

                // On status 200 the garage repository reloads cars. Failures are dropped silently.
                AvtoVseApplication.api.submitResponse(requestData)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            if (response.status == 200) {
                                // документы сохранились, нужно загрузить в приложении
                                (application as AvtoVseApplication).garageDataRepository.loadCars()
                            }
                        }, { throwable -> })
            }
        }
    }


    private fun sendRequest(data: String) {
        // The HUD is hidden again in both the success and the error branches.
        triggerHud(true, details = AvtoVseApplication.cx.resources.getString(R.string.a_poluchaem_dannye_iz_erap_1635313609990))

        hideKeyboard(this, editTextPenaltyIIN)

        val call = AvtoVseApplication.penaltyApi.getPenalties(data)
        call
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ penaltyResult -> // Handle Success
                    triggerHud(false)

                    if (penaltyResult.status == 200) {

                        // The whole result object is passed under the "result" extra.
                        val intent = Intent(this, SNPenaltyResultActivity::class.java)
                        intent.putExtra("result", penaltyResult)
                        startActivity(intent)

                    } else {
                        // Any exception raised while showing the toast is swallowed.
                        try {
                            showToast(this, getString(R.string.penalty_error))
                        } catch (e: Exception) {

                        }
                    }
                }, { throwable -> // Handle Error
                    triggerHud(false)

                    try {
                        showToast(this, getString(R.string.penalty_error))
                    } catch (e: Exception) {

                    }
                })
    }

    /**
     * Non-empty penalties open PenaltyResultActivity with the list. An empty list with resultCode
     * 0 or -3 opens NoPenaltyResultActivity. Any other code opens nothing. The IIN/BIN fills both
     * the name and the number extras.
     */
    private fun startPenaltyResult(result: PenaltyResult, subscription: UserPenaltySubscription, iinOrBin: String) {
        if (result.penalties.isNotEmpty()) {
            val intent = Intent(this, PenaltyResultActivity::class.java)
            intent.putExtra("fio", iinOrBin)
            intent.putExtra("lastGovNumber", iinOrBin)
            intent.putExtra("penalties", result.penalties as ArrayList<*>)
            intent.putExtra("userPenaltySubscription", subscription)
            startActivity(intent)
        } else if (result.resultCode == 0 || result.resultCode == -3) {
            val intent = Intent(this, NoPenaltyResultActivity::class.java)
            intent.putExtra("type", AvtoVseApplication.cx.resources.getString(R.string.a_fio))
            intent.putExtra("fio", iinOrBin)
            intent.putExtra("govNumber", iinOrBin)
            intent.putExtra("userPenaltySubscription", subscription)
            startActivity(intent)
        }
    }

    /**
     * Wires the check button to loadPenalties and three more buttons. Those open the name-based
     * check, the payment history and the help page in a browser.
     */
    fun initClicks() {

        findViewById<TextView>(R.id.buttonPenaltyIINCheck).setOnClickListener { loadPenalties() }

        findViewById<LinearLayout>(R.id.btnCheckByFIO).setOnClickListener {
            startActivity(Intent(this, MainPenaltyActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.btnPaymentHistory).setOnClickListener {
            startActivity(Intent(this, PenaltyPaymentsActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.penaltyHelpBtn).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://ws.motorhub.example/faq/penalty")))
        }
    }

    /**
     * After the default back handling, MainActivity is started only when isFromRegister is true.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        if (isFromRegister) {
            if (isFromRegister)
                startActivity(Intent(this, MainActivity::class.java))
            else
                finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item goes through onBackPressed, yet the superclass result is still returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {

        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.hide()

        // The car's iin prefills the field. When iin is empty, bin is used instead.
        if (intent != null && intent.hasExtra("car")) {
            car = intent.getSerializableExtra("car") as Car
            if(car!= null) {
                if(car!!.iin.isNotEmpty()) {
                    editTextPenaltyIIN.setText(car!!.iin)
                } else {
                    editTextPenaltyIIN.setText(car!!.bin)
                }
            }
        }

        toolbar_title.setText(AvtoVseApplication.cx.resources.getString(R.string.check_shtraf))
        // The finish call comes before startActivity. MainActivity is still launched when
        // isFromRegister is set.
        toolbar_back_image.setOnClickListener {
            finish()
            if (isFromRegister)
                startActivity(Intent(this, MainActivity::class.java))
        }

        initClicks()
    }

}
