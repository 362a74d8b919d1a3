/*
 * Lets the user top up their account balance, optionally paying an invoice passed in the intent.
 * onViewReady loads the profile, finishing if there is none, and picks a default amount and a
 * minimum from the profile's currency. It then wires two text watchers: one formats thousands, the
 * other raises the amount to minPrice and calls refreshCounts to redraw the invoice and balance
 * lines. The accept button calls sendRequest, which posts a fill_balance command. On reply it
 * opens the payment form in WebViewActivity, asks for phone confirmation and retries, or shows the
 * server message.
 */
package smf.kupiavto.mvp.payments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import ru.masterpass.fingerprint.AndroidFingerprint
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.model.Invoice
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.utils.currencyEditText.NumberTextWatcherForThousand

class BalanceFillActivity : BaseActivity() {
    /**
     * Lowest amount the watcher accepts; starts at 1000, is replaced by an invoice's price, and
     * then again by the currency branch for ₽, $ and €.
     */
    var minPrice = 1000
    /**
     * Optional; whether it is initialized switches the screen, the request and refreshCounts
     * between invoice payment and a plain top-up.
     */
    lateinit var invoice: Invoice
    lateinit var profile: ProfileData
    /**
     * Results arriving with this request code re-send the request on RESULT_OK or show a toast
     * otherwise.
     */
    val smsCheckRequestCode = 111

    override fun getContentView(): Int {
        return R.layout.activity_fill_balance
    }

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.hide()
        findViewById<TextView>(R.id.toolbar_title).setText(AvtoVseApplication.cx.resources.getString(R.string.a_popolnenie_lichnogo_kabineta))
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
            finish()
        }

        if (intent != null && intent.hasExtra("invoice")) {
            // The invoice price becomes the initial minimum, but the currency branch below may
            // replace it.
            this.invoice = intent.getSerializableExtra("invoice") as Invoice
            minPrice = invoice.price
        }

        val value = (this.application as AvtoVseApplication).commonDataRepository.profileData.value
        if (value != null) {
            profile = value
        }

        // Without a profile there is no currency, and the code below and refreshCounts read
        // profile.city, so the screen closes before touching them.
        if (!this::profile.isInitialized) {
            finish()
            return
        }

        val country = profile.city.country

        findViewById<TextView>(R.id.currencySymbol).text = country.currency.title

        findViewById<TextInputEditText>(R.id.inputCurrencyTextFieldInput).apply {
            // The cap counts every character, separators included.
            filters = arrayOf(InputFilter.LengthFilter(15))
            hint = ""

            // Default amount put in the field. Example: ₽ gives 800 with minimum 50; $ or € give
            // 15 with minimum 1; any other currency gives 5000 and keeps the earlier minimum.
            var text: Int = 15
            if (country.currency.symbol ==  "₽") {
                text = 800
                minPrice = 50
            }
            else
                if (country.currency.symbol == "$") {
                    text = 15
                    minPrice = 1
                }
                else
                    if (country.currency.symbol == "€") {
                        text = 15
                        minPrice = 1
                    }
                    else
                        text = 5000

            // Only for currencies outside the three branches can an invoice minimum survive here;
            // an invoice of 7000 then raises the default from 5000 to 7000.
            if (this@BalanceFillActivity::invoice.isInitialized && minPrice > text) {
                text = minPrice
            }

            setText(text.toString())
        }

        // Called directly because the watchers are attached only afterwards, so the setText above
        // did not trigger them.
        refreshCounts()

        // Inserts thousand separators, so amounts are read back through trimCommaOfString.
        findViewById<TextInputEditText>(R.id.inputCurrencyTextFieldInput).addTextChangedListener(NumberTextWatcherForThousand(findViewById(R.id.inputCurrencyTextFieldInput)))

        findViewById<TextInputEditText>(R.id.inputCurrencyTextFieldInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty or unparsable field counts as 0 and is therefore reset to minPrice.
                val enteredPrice = NumberTextWatcherForThousand.trimCommaOfString(findViewById<TextInputEditText>(R.id.inputCurrencyTextFieldInput).text.toString()).toIntOrNull() ?: 0

                if (enteredPrice < minPrice)
                    // This setText re-enters the watchers; the second pass sees exactly minPrice
                    // and stops, so the loop ends.
                    findViewById<TextInputEditText>(R.id.inputCurrencyTextFieldInput).setText(minPrice.toString())

                refreshCounts()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        findViewById<MaterialButton>(R.id.buttonAcceptProdvijenie).setOnClickListener {
            sendRequest()
        }
    }

    private fun sendRequest() {
        triggerHud(true)

        val jsonCommand = JSONObject()
        val params = JSONObject()

        // The price is sent as the field's text with commas stripped, as a string rather than a
        // number.
        params.put(
                "price",
                NumberTextWatcherForThousand.trimCommaOfString(findViewById<TextInputEditText>(R.id.inputCurrencyTextFieldInput).text.toString())
        )

        if (this::invoice.isInitialized) {
            params.put("invoice_code", invoice.code)
        }

        params.put(
                "fingerprint",
                AndroidFingerprint.GetFingerprint(this)
        )

        // A JSONException is only printed; the request is still sent with whatever was built.
        try {
            jsonCommand.put("params", params)
            jsonCommand.put("command", "fill_balance")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Network work runs on the IO scheduler and callbacks on the main thread, since they touch
        // views and start activities; both callbacks clear the HUD shown at the start.
        AvtoVseApplication.api.submitResponse(jsonCommand.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            triggerHud(false)

                            when {
                                response.status == 200 -> {
                                    // Open WebView for PAYMENT FORM
                                    val formUrl = response.formUrl

                                    val intentPaymentWebView = Intent(this, WebViewActivity::class.java)
                                    intentPaymentWebView.putExtra("type", "url")
                                    intentPaymentWebView.putExtra("url", formUrl)

                                    startActivity(intentPaymentWebView)
                                }
                                // 201 asks for the phone number to be confirmed; a non-empty
                                // result from the prompt re-sends the whole request, while null or
                                // empty shows a dialog saying the service cannot be provided.
                                response.status == 201 -> {
                                    showPhoneNumberRequest(this, true, "balance_fill") { it ->
                                        if (it == null || (it as String).isEmpty()) {
                                            val d = AlertDialog.Builder(this)
                                            d.setTitle(AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_podtverdili_nomer_telefona))
                                            d.setMessage(AvtoVseApplication.cx.resources.getString(R.string.a_po_trebovaniyam_platezhnogo_servisa_my_ne_mozhem_predostaviti_vam_etu_uslugu))
                                            d.setPositiveButton(android.R.string.ok) { dialogInterface, i -> }
                                            d.show()
                                        } else
                                            sendRequest()
                                    }
                                }
                                else -> showToast(this, response.message)
                            }
                        },
                        {
                            triggerHud(false)
                            showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_my_ne_poluchili_dannye_proverite_pozhaluysta_soedinenie_s_internet))
                        }
                )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == smsCheckRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                sendRequest()
            } else {
                showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_neudalosi_podtverditi_nomer))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false keeps the options menu from being displayed.
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    fun refreshCounts() {
        // toInt throws on non-numeric text; both callers run it after the field holds a value of
        // at least minPrice.
        val enterPrice = NumberTextWatcherForThousand.trimCommaOfString(findViewById<TextInputEditText>(R.id.inputCurrencyTextFieldInput).text.toString()).toInt()

        if (this::invoice.isInitialized) {
            findViewById<TextView>(R.id.textViewPayInvoice).apply {
                text = AvtoVseApplication.cx.resources.getString(R.string.a_oplata_po_schetu_) + invoice.price + " " + profile.city.country.currency.title
            }

            // Amount left after paying the invoice goes to the balance; entering 1500 against a
            // 1000 invoice shows 500, while 1000 or less hides the balance line.
            val cashBack = enterPrice - invoice.price

            if (cashBack > 0) {
                findViewById<TextView>(R.id.textViewPayBalance).apply {
                    text = AvtoVseApplication.cx.resources.getString(R.string.a_zachislenie_v_kabinet_) + cashBack + " " + profile.city.country.currency.title
                }
            } else {
                findViewById<TextView>(R.id.textViewPayBalance).visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.textViewPayInvoice).visibility = View.GONE

            findViewById<TextView>(R.id.textViewPayBalance).apply {
                text = AvtoVseApplication.cx.resources.getString(R.string.a_zachislenie_v_kabinet_) + enterPrice + " " + profile.city.country.currency.title
            }
        }
    }
}
