/*
 * Adds a car to the garage, or updates one, by its state number and tech-passport number.
 * onViewReady reads the optional edit code, sets uppercase, length and mask handling on the two
 * fields, and wires the save button. saveCar cleans both values and sends grnz, tp and, when
 * editing, code through addCarGarage. On status 200 it reloads the application's garage repository
 * and closes the screen.
 */
package smf.kupiavto.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter

import kotlinx.android.synthetic.main.activity_add_car_garage.*

import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.components.EditTextGovNumberMask
import smf.kupiavto.components.EditTextTechNumberMask
import smf.kupiavto.model.ServerResponse

/** Авто в гараж по госномеру и техпаспорту (addCar): "type" = "new" — новое авто, "edit" + "code" — госномер авто из гаража */
class AddCarGarageActivity : BaseActivity() {

    /**
     * Null for a new car. It is set only when the intent's "type" is "edit", and is then sent as
     * the "code" parameter next to the numbers.
     */
    private var code: String? = null

    override fun getContentView(): Int = R.layout.activity_add_car_garage

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.a_dobaviti_avto_v_garazh)
        if (intent?.getStringExtra("type") == "edit") code = intent.getStringExtra("code")

        textInputEditTextGosNumber.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        textInputEditTextGosNumber.addTextChangedListener(EditTextGovNumberMask.insert(textInputEditTextGosNumber, true))
        textInputEditTextTechpassport.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11), InputFilter.AllCaps())
        textInputEditTextTechpassport.addTextChangedListener(EditTextTechNumberMask.insert(textInputEditTextTechpassport))

        buttonSaveCar.setOnClickListener { saveCar() }
    }

    private fun saveCar() {
        // Every space is removed, so a number shown as "123 ABC 02" is sent as "123ABC02". Input
        // made only of spaces counts as empty and stops here.
        val grnz = textInputEditTextGosNumber.text.toString().replace(" ", "")
        if (grnz.isEmpty()) {
            showToast(this, getString(R.string.a_vvedite_gos_nomer_avto))
            return
        }
        // Every "№" sign is dropped from the tech-passport text, so "№AA1234567" goes out as
        // "AA1234567". An empty tp is still sent, because only grnz is required.
        val params = JSONObject().put("grnz", grnz).put("tp", textInputEditTextTechpassport.text.toString().replace("№", ""))
        if (code != null) params.put("code", code)
        addCarGarage(this, params) { response ->
            if (response is ServerResponse && response.status == 200) {
                (application as AvtoVseApplication).garageDataRepository.loadCars()
                finish()
            } else {
                // Any result that is not a ServerResponse, or a ServerResponse with no message,
                // falls back to the no-connection text.
                showToast(this, (response as? ServerResponse)?.message ?: getString(R.string.a_my_ne_poluchili_dannye_proverite_pozhaluysta_soedinenie_s_internet))
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
