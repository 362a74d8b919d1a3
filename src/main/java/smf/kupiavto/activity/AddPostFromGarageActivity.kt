/*
 * Turns one existing car, passed as the serialized "car" intent extra, into one or more listings:
 * an auction, a sale or an exchange. getContentView reads the "type" extra and picks a layout.
 * onViewReady then fills the car summary, sets up the main form for that type through
 * getSelectedValue, and wires checkboxes that reveal extra auction, sale and exchange sections.
 * The publish button checks the main form and every ticked extra section. For each one that passes
 * it calls addPost or addExchangePost, which build a {"command","params"} JSON string and send it
 * through AvtoVseApplication.api.submitResponse, with the result handled on the main thread. The
 * exchange section keeps its state in listData and listWantCars, which showExchangeField rebinds
 * to adapters.
 */
package smf.kupiavto.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.adapter.DataInfoListAdapter
import smf.kupiavto.adapter.HorizontalCarListsLogoAdapter
import smf.kupiavto.components.NumberTextWatcher
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.model.Car
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Generation
import smf.kupiavto.model.Image
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Model

@Deprecated("Replaced by AddPostNewActivity(MVP-version)")
class AddPostFromGarageActivity : BaseActivity() {
    /**
     * Post kind taken from the "type" intent extra in getContentView, and 0 when the extra is
     * missing. onViewReady, getSelectedValue and the publish handler compare it with
     * AvtoVseApplication.AUCTION, OBMEN and PRODAM.
     */
    var type = 0
    /**
     * Set only from the presence of an "edit" extra; the extra's value is never read. When true,
     * onViewReady relabels the publish button and hides all three enable toggles.
     */
    var actionEdit = false
    /**
     * Cars the user wants in exchange, each built from a picked Lists item.
     * HorizontalCarListsLogoAdapter holds this same list, so an add or remove followed by
     * notifyDataSetChanged updates the strip. addExchangePost sends it as "cars".
     */
    var listWantCars: ArrayList<Generation> = ArrayList()
    /**
     * Rows of the exchange form. showExchangeField replaces this list with a fresh one from
     * getDataInfoAddExhchange on every call. Each row's key and value become a top-level param in
     * addExchangePost.
     */
    var listData = ArrayList<DataInfoModel>()

    /**
     * Assigned only in showExchangeField. The publish checks touch it only inside loops over
     * listData, which stays empty until showExchangeField fills it, so those loops never reach it
     * early.
     */
    lateinit var adapterDataInfo: DataInfoListAdapter
    /**
     * type is assigned only here, and onViewReady and the publish handler depend on it, so this
     * must have run before them.
     */
    override fun getContentView(): Int {
        type = intent.getIntExtra("type", 0)
        // OBMEN gets its own exchange layout; any other value, including a missing extra, gets the
        // general post layout.
        return if (type == AvtoVseApplication.OBMEN) {
            R.layout.activity_add_exchange_from_garage
        } else {
            R.layout.activity_add_post_from_garage
        }
    }

    /**
     * The toolbar home arrow acts as back. The super call still runs and its result is returned
     * for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the whole screen: the car summary, the per-type form, the toggles for extra sections
     * and one publish handler that can submit several posts.
     */
    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // The lines below dereference model, brand and carBody with !!, so the caller must pass a
        // car that has them set.
        var carNew = Car()

        // The intent parameter is only force-unwrapped for the check; the extras themselves are
        // read from getIntent().
        if (intent!!.hasExtra("car")) {
            carNew = getIntent().getSerializableExtra("car") as Car
        }
        if (getIntent().hasExtra("edit")) {
            actionEdit = true
        }
        // Hides the enable toggle for the kind being posted, so the same kind can't also be added
        // as an extra, and sets the matching title.
        when (type) {
            AvtoVseApplication.AUCTION -> {
                findViewById<View>(R.id.layoutEnableAuction).visibility = View.GONE
                findViewById<View>(R.id.linearLayoutAccessContactProdam).visibility = View.GONE
                supportActionBar?.title = getString(R.string.add_auction)
            }
            AvtoVseApplication.OBMEN -> {
                findViewById<View>(R.id.layoutEnableExchange).visibility = View.GONE
                supportActionBar?.title = getString(R.string.add_obmen)
            }
            AvtoVseApplication.PRODAM -> {
                findViewById<View>(R.id.linearLayoutAccessContactProdam).visibility = View.VISIBLE
                findViewById<View>(R.id.layoutEnableProdam).visibility = View.GONE
                supportActionBar?.title = getString(R.string.add_prodam)
            }
        }
        // Sets the main form's hints and number formatting, or builds the exchange form for OBMEN.
        getSelectedValue(type)
        (findViewById<View>(R.id.textViewVerticalGarageCarName) as TextView).text = carNew.model!!.brand!!.title + " " + carNew.model!!.title + " " + carNew.year
        (findViewById<View>(R.id.textViewVerticalGarageListKuzov) as TextView).text = carNew.carBody!!.title
        (findViewById<View>(R.id.textViewVerticalGarageListProbeg) as TextView).text = NumberFormat.getInstance().format(carNew.mileage).toString()
        (findViewById<View>(R.id.textViewVerticalGarageObiem) as TextView).text = carNew.volume.toString()
        (findViewById<View>(R.id.textViewVerticalGarageParamStr) as TextView).text = carNew.paramStr
        // Only the first image is shown, loaded by Glide from its small URL; with no images the
        // view keeps its layout default.
        if (carNew.images.isNotEmpty()) {
            val image = carNew.images[0]
            Glide.with(this).load(image.small).into(findViewById<View>(R.id.imageViewVerticalGaragePhoto) as RoundedImageView)
        }

        // The extra auction and sale sections start hidden and appear only when their row is
        // tapped. The exchange section is not hidden here; for OBMEN getSelectedValue shows it.
        findViewById<View>(R.id.constraintLayoutFieldAuction).visibility = View.GONE
        findViewById<View>(R.id.constraintLayoutFieldProdam).visibility = View.GONE
        // The main form's contact switches are wired only outside exchange mode, since only the
        // non-exchange branch of publish reads them.
        if (type != AvtoVseApplication.OBMEN) {
            (findViewById<View>(R.id.switchAccessCallProdam) as Switch).setOnCheckedChangeListener { compoundButton, b ->
                if (!b) {
                    // The explanation text is visible while calls are switched off and hidden
                    // while they are on; the WhatsApp switch below has an empty listener.
                    findViewById<View>(R.id.textViewAccessCallDeniedDesc).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.textViewAccessCallDeniedDesc).visibility = View.GONE
                }
            }
            (findViewById<View>(R.id.switchAccessWhatsappProdam) as Switch).setOnCheckedChangeListener { compoundButton, b ->
            }
        }
        (findViewById<View>(R.id.switchAccessCallProdam1) as Switch).setOnCheckedChangeListener { compoundButton, b ->
            if (!b) {
                // Same behaviour for the second switch pair, which belongs to the extra sale
                // section; its values go to the PRODAM addPost call.
                findViewById<View>(R.id.textViewAccessCallDeniedDesc1).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.textViewAccessCallDeniedDesc1).visibility = View.GONE
            }
        }
        (findViewById<View>(R.id.switchAccessWhatsappProdam1) as Switch).setOnCheckedChangeListener { compoundButton, b ->
        }
        // Tapping the whole row flips the checkbox, so the row works as one toggle. Checking it
        // shows the section; unchecking only hides it, and the typed text stays in the fields.
        findViewById<View>(R.id.layoutEnableAuction).setOnClickListener {
            (findViewById<View>(R.id.checkboxEnableAuction) as CheckBox).isChecked = !(findViewById<View>(R.id.checkboxEnableAuction) as CheckBox).isChecked
            if ((findViewById<View>(R.id.checkboxEnableAuction) as CheckBox).isChecked) {
                showAuctionFiled()
            } else {
                findViewById<View>(R.id.constraintLayoutFieldAuction).visibility = View.GONE
            }
        }
        // Same toggle pattern for the extra sale section, shown by showProdamField.
        findViewById<View>(R.id.layoutEnableProdam).setOnClickListener {
            (findViewById<View>(R.id.checkboxEnableProdam) as CheckBox).isChecked = !(findViewById<View>(R.id.checkboxEnableProdam) as CheckBox).isChecked
            if ((findViewById<View>(R.id.checkboxEnableProdam) as CheckBox).isChecked) {
                showProdamField()
            } else {
                findViewById<View>(R.id.constraintLayoutFieldProdam).visibility = View.GONE
            }
        }
        // Same toggle for the extra exchange section. Each check calls showExchangeField, which
        // replaces listData, so rows filled earlier start empty again; listWantCars is kept.
        findViewById<View>(R.id.layoutEnableExchange).setOnClickListener {
            (findViewById<View>(R.id.checkboxEnableObmen) as CheckBox).isChecked = !(findViewById<View>(R.id.checkboxEnableObmen) as CheckBox).isChecked
            if ((findViewById<View>(R.id.checkboxEnableObmen) as CheckBox).isChecked) {
                showExchangeField()
            } else {
                findViewById<View>(R.id.constraintLayoutFieldExchange).visibility = View.GONE
            }
        }

        // In edit mode all three enable toggles are hidden, so only the main post is submitted.
        // The titles repeat the ones set above.
        if (actionEdit) {
            (findViewById<View>(R.id.buttonPublishPost) as Button).text = getString(R.string.edit)
            when (type) {
                AvtoVseApplication.AUCTION -> {
                    findViewById<View>(R.id.layoutEnableAuction).visibility = View.GONE
                    findViewById<View>(R.id.layoutEnableProdam).visibility = View.GONE
                    findViewById<View>(R.id.layoutEnableExchange).visibility = View.GONE
                    supportActionBar?.title = getString(R.string.add_auction)
                }
                AvtoVseApplication.OBMEN -> {
                    findViewById<View>(R.id.layoutEnableAuction).visibility = View.GONE
                    findViewById<View>(R.id.layoutEnableProdam).visibility = View.GONE
                    findViewById<View>(R.id.layoutEnableExchange).visibility = View.GONE
                    supportActionBar?.title = getString(R.string.add_obmen)
                }
                AvtoVseApplication.PRODAM -> {
                    findViewById<View>(R.id.layoutEnableAuction).visibility = View.GONE
                    findViewById<View>(R.id.layoutEnableProdam).visibility = View.GONE
                    findViewById<View>(R.id.layoutEnableExchange).visibility = View.GONE
                    supportActionBar?.title = getString(R.string.add_prodam)
                }
            }
        }
        (findViewById<View>(R.id.buttonPublishPost) as Button).setOnClickListener {
            // The main form is checked first, and how depends on type: OBMEN checks the exchange
            // rows, other kinds check price and comment.
            if (type == AvtoVseApplication.OBMEN) {
                var checkError = true
                // The empty wish-list check sits inside the row loop, so with several rows the
                // toast appears once per row. With no rows, nothing in the loop runs and
                // checkError stays true.
                for (model in listData) {

                    if (listWantCars.size == 0) {
                        BaseActivity.showToast(this@AddPostFromGarageActivity, getString(R.string.no_selected_wish_car))
                        checkError = false
                    }
                    // A required row fails only when its value is null. Its error flag is set and
                    // the adapter is refreshed so the row can show that state.
                    if (model.required && model.value == null) {
                        model.error = true
                        adapterDataInfo.notifyDataSetChanged()
                        checkError = false
                    }
                }
                // Submits only when neither the wish-list check nor any required row failed.
                if (checkError) {
                    addExchangePost(listData, listWantCars, carNew)
                }
            } else {
                var checkError = true
                // Only an empty string fails; whitespace passes. Both fields are checked before
                // deciding, so both errors can show at once, and a field that now passes has its
                // error cleared.
                if ((findViewById<View>(R.id.textInputEditTextAddSelectedPrice) as TextInputEditText).text.toString() != "") {
                    (findViewById<View>(R.id.textInputLayoutAddSelectedPrice) as TextInputLayout).error = null
                } else {
                    checkError = false
                    (findViewById<View>(R.id.textInputLayoutAddSelectedPrice) as TextInputLayout).error = getString(R.string.error_price)
                }
                if ((findViewById<View>(R.id.textInputEditTextAddSelectedComment) as TextInputEditText).text.toString() != "") {
                    (findViewById<View>(R.id.textInputLayoutAddSelectedComment) as TextInputLayout).error = null
                } else {
                    checkError = false
                    (findViewById<View>(R.id.textInputLayoutAddSelectedComment) as TextInputLayout).error = getString(R.string.error_comment)
                }
                if (checkError) {
                    // The raw price text is passed; addPost extracts the digits. Non-null switch
                    // values make addPost include the contact flags.
                    addPost(type, (findViewById<View>(R.id.textInputEditTextAddSelectedPrice) as TextInputEditText).text.toString(),
                            (findViewById<View>(R.id.textInputEditTextAddSelectedComment) as TextInputEditText).text.toString(),
                            carNew,
                            (findViewById<View>(R.id.switchAccessCallProdam) as Switch).isChecked,
                            (findViewById<View>(R.id.switchAccessWhatsappProdam) as Switch).isChecked
                    )
                }
            }
            // Each ticked extra section is checked and submitted independently after the main
            // form, so one tap can start one request for each form that passes.
            if ((findViewById<View>(R.id.checkboxEnableAuction) as CheckBox).isChecked) {
                var checkError = true
                if ((findViewById<View>(R.id.textInputEditTextAddAuctionPrice) as EditText).text.toString() != "") {
                    (findViewById<View>(R.id.textInputLayoutAddAuctionPrice) as TextInputLayout).error = null
                } else {
                    checkError = false
                    (findViewById<View>(R.id.textInputLayoutAddAuctionPrice) as TextInputLayout).error = getString(R.string.error_price)
                }
                if ((findViewById<View>(R.id.textInputEditTextAddAuctionComment) as TextInputEditText).text.toString() != "") {
                    (findViewById<View>(R.id.textInputLayoutAddAuctionComment) as TextInputLayout).error = null
                } else {
                    checkError = false
                    (findViewById<View>(R.id.textInputLayoutAddAuctionComment) as TextInputLayout).error = getString(R.string.error_comment)
                }
                if (checkError) {
                    // Auction passes null contact flags, so addPost leaves allowCalls and
                    // allowWhatsapp out of the params.
                    addPost(AvtoVseApplication.AUCTION, (findViewById<View>(R.id.textInputEditTextAddAuctionPrice) as EditText).text.toString(), (findViewById<View>(R.id.textInputEditTextAddAuctionComment) as TextInputEditText).text.toString(), carNew, null, null)
                }
            }
            if ((findViewById<View>(R.id.checkboxEnableProdam) as CheckBox).isChecked) {
                var checkError = true
                if ((findViewById<View>(R.id.textInputEditTextAddProdamPrice) as EditText).text.toString() != "") {
                    (findViewById<View>(R.id.textInputLayoutAddProdamPrice) as TextInputLayout).error = null
                } else {
                    checkError = false
                    (findViewById<View>(R.id.textInputLayoutAddProdamPrice) as TextInputLayout).error = getString(R.string.error_price)
                }
                if ((findViewById<View>(R.id.textInputEditTextAddProdamComment) as TextInputEditText).text.toString() != "") {
                    (findViewById<View>(R.id.textInputLayoutAddProdamComment) as TextInputLayout).error = null
                } else {
                    checkError = false
                    (findViewById<View>(R.id.textInputLayoutAddProdamComment) as TextInputLayout).error = getString(R.string.error_comment)
                }
                if (checkError) {
                    // The extra sale post takes its contact flags from the second switch pair, not
                    // the main one.
                    addPost(
                            AvtoVseApplication.PRODAM,
                            (findViewById<View>(R.id.textInputEditTextAddProdamPrice) as EditText).text.toString(),
                            (findViewById<View>(R.id.textInputEditTextAddProdamComment) as TextInputEditText).text.toString(),
                            carNew,
                            (findViewById<View?>(R.id.switchAccessCallProdam1) as Switch).isChecked,
                            (findViewById<View?>(R.id.switchAccessWhatsappProdam1) as Switch).isChecked
                    )
                }
            }

            // The extra exchange uses the same listData and listWantCars as the OBMEN main path,
            // with the same checks.
            if ((findViewById<View>(R.id.checkboxEnableObmen) as CheckBox).isChecked) {
                var checkError = true
                for (model in listData) {

                    if (listWantCars.size == 0) {
                        BaseActivity.showToast(this@AddPostFromGarageActivity, getString(R.string.no_selected_wish_car))
                        checkError = false
                    }
                    if (model.required && model.value == null) {
                        model.error = true
                        adapterDataInfo.notifyDataSetChanged()
                        checkError = false
                    }
                }
                if (checkError) {
                    addExchangePost(listData, listWantCars, carNew)
                }
            }
        }
    }

    /**
     * Prepares the main form for the chosen type. Auction and sale differ only in the price hint
     * and in whether the contact switches are shown; both format the price field with a
     * NumberTextWatcher.
     */
    private fun getSelectedValue(type: Int) {
        when (type) {
            AvtoVseApplication.AUCTION -> {
                findViewById<View>(R.id.linearLayoutAccessContactProdam).visibility = View.GONE
                (findViewById<View>(R.id.textInputLayoutAddSelectedPrice) as TextInputLayout).hint = getString(R.string.hint_price)
                (findViewById<View>(R.id.textInputLayoutAddSelectedComment) as TextInputLayout).hint = getString(R.string.hint_comment)
                (findViewById<View>(R.id.textInputEditTextAddSelectedPrice) as TextInputEditText).addTextChangedListener(NumberTextWatcher(findViewById<View>(R.id.textInputEditTextAddSelectedPrice) as TextInputEditText))
            }
            // Exchange posts have no price or comment field, so the exchange rows form is built
            // straight away.
            AvtoVseApplication.OBMEN -> {
                findViewById<View>(R.id.constraintLayoutFieldExchange).visibility = View.VISIBLE
                showExchangeField()
            }
            AvtoVseApplication.PRODAM -> {
                findViewById<View>(R.id.linearLayoutAccessContactProdam).visibility = View.VISIBLE
                (findViewById<View>(R.id.textInputLayoutAddSelectedPrice) as TextInputLayout).hint = getString(R.string.set_price)
                (findViewById<View>(R.id.textInputLayoutAddSelectedComment) as TextInputLayout).hint = getString(R.string.hint_comment)
                (findViewById<View>(R.id.textInputEditTextAddSelectedPrice) as TextInputEditText).addTextChangedListener(NumberTextWatcher(findViewById<View>(R.id.textInputEditTextAddSelectedPrice) as TextInputEditText))
            }
        }
    }

    /**
     * false hides the publish button and shows the progress bar, so the button can't be tapped
     * again while a request is running. The callers here only pass false; their subscribers
     * restore the views themselves.
     */
    private fun onLoading(isDone: Boolean) {
        if (isDone) {
            // The dialog callback returns an Int code, and the screen closes only on 200.
            showSuccessDialog(this, getString(R.string.success_added_post)) { data ->
                val code = data as Int
                if (code == 200) {
                    finish()
                }
            }
            findViewById<View>(R.id.progressBar).visibility = View.GONE
            findViewById<View>(R.id.buttonPublishPost).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<View>(R.id.buttonPublishPost).visibility = View.GONE
        }
    }

    /**
     * Shows the auction section with its hints. Every call adds another NumberTextWatcher to the
     * price field.
     */
    private fun showAuctionFiled() {
        findViewById<View>(R.id.constraintLayoutFieldAuction).visibility = View.VISIBLE
        (findViewById<View>(R.id.textInputLayoutAddAuctionPrice) as TextInputLayout).hint = getString(R.string.hint_price)
        (findViewById<View>(R.id.textInputLayoutAddAuctionComment) as TextInputLayout).hint = getString(R.string.hint_comment)
        (findViewById<View>(R.id.textInputEditTextAddAuctionPrice) as EditText).addTextChangedListener(NumberTextWatcher(findViewById<View>(R.id.textInputEditTextAddAuctionPrice) as EditText))
    }



    /**
     * Builds the exchange section: a vertical list of form rows backed by a fresh listData, and a
     * horizontal strip of wished cars backed by listWantCars. It wires adding and removing wished
     * cars and opens an editor for each row type. The lint suppression covers the "n/4" counter
     * text built by joining strings.
     */
    @SuppressLint("SetTextI18n")
    private fun showExchangeField() {
        findViewById<View>(R.id.constraintLayoutFieldExchange).visibility = View.VISIBLE
        (findViewById<View>(R.id.recyclerViewCreateExchange) as RecyclerView).layoutManager = LinearLayoutManager(this)
        // A new list replaces the old one, and adapterDataInfo is rebuilt over it further down, so
        // the adapter and the publish checks always see the same rows.
        listData = getDataInfoAddExhchange(this)

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val horizontalDivider = ContextCompat.getDrawable(this, R.drawable.divider)
        // The divider drawable must exist, or the !! throws.
        dividerItemDecoration.setDrawable(horizontalDivider!!)

        (findViewById<View?>(R.id.recyclerViewCreateExchange) as RecyclerView).addItemDecoration(dividerItemDecoration)
        (findViewById<View>(R.id.recyclerViewCreateExchange) as RecyclerView).isNestedScrollingEnabled = false

        (findViewById<View>(R.id.recyclerViewExchangeWantCars) as RecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (findViewById<View>(R.id.recyclerViewExchangeWantCars) as RecyclerView).hasFixedSize()
        // The adapter holds listWantCars itself, so changes to the list show after
        // notifyDataSetChanged.
        val adapter = HorizontalCarListsLogoAdapter(this, listWantCars, true)
        (findViewById<View>(R.id.recyclerViewExchangeWantCars) as RecyclerView).adapter = adapter

        // Adding is allowed while the size is 0 to 3, which caps the list at 4 to match the "/4"
        // counter. At size 3 a tap opens the picker and the pick makes 4; the next tap at size 4
        // shows the limit snackbar.
        findViewById<View>(R.id.layoutAddExchangeWantCar).setOnClickListener {
            if (listWantCars.size <= 3) {
                val bundle = Bundle()
                // The fragment receives the list command through its arguments; the same pattern
                // is used for brand, model and city rows below.
                bundle.putString("command", "crudListBrand")
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                val crudDialog = CrudListFragment()
                crudDialog.arguments = bundle
                crudDialog.show(fragmentTransaction, "filter_brand")
                crudDialog.setOnItemPostCardListener { data, code ->
                    val lists = data as Lists
                    // The picked item is wrapped as a Generation whose titles come from
                    // lists.title and whose model carries the item's identifier and brand.
                    // addExchangePost reads only model.identifier and model.brand.identifier.
                    listWantCars.add(Generation(title = lists.title, displayTitle = lists.title, model = Model(identifier = lists.identifier, title = lists.title, brand = lists.brand)))
                    adapter.notifyDataSetChanged()
                    (findViewById<View>(R.id.textViewCountAddExchangeWishCar) as TextView).text = listWantCars.size.toString() + "/4"
                }
            } else {
                showSnackBar(findViewById<View>(R.id.coordinatorLayoutAddPost) as CoordinatorLayout, getString(R.string.wish_car_limit))
            }
        }
        // Removing a wished car works by adapter position, then the strip and the counter are
        // refreshed.
        adapter.setOnClickListener { positon, data ->
            listWantCars.removeAt(positon)
            adapter.notifyDataSetChanged()
            (findViewById<View>(R.id.textViewCountAddExchangeWishCar) as TextView).text = listWantCars.size.toString() + "/4"
        }

        adapterDataInfo = DataInfoListAdapter(this, listData)
        (findViewById<View>(R.id.recyclerViewCreateExchange) as RecyclerView).adapter = adapterDataInfo

        // Row taps are handled by row type. Type 0 opens an editor chosen by key; type 7 gets a
        // Boolean straight from the adapter; other types do nothing here.
        adapterDataInfo.setOnClickListener { positon, data ->
            when (listData[positon].type) {
                0 -> {
                    // A year is picked as an Int and shown as plain digits.
                    if (listData[positon].key == "year") {
                        showSingleNumberPicker(this@AddPostFromGarageActivity, listData[positon].title) { data ->
                            val value = data as Int
                            listData[positon].value = value
                            listData[positon].txtValue = value.toString() + ""
                            listData[positon].error = false
                            adapterDataInfo.notifyDataSetChanged()
                        }
                    } else if ((listData[positon].key == "price") or (listData[positon].key == "mileage")) {
                        // The dialog returns text that may contain spaces. They are removed before
                        // parsing, so "1 250 000" is stored as 1250000 and shown again through the
                        // locale NumberFormat.
                        showNumberInputDialog(this@AddPostFromGarageActivity, listData[positon].title, listData[positon].value.toString() + "") { data ->
                            val value = data as String
                            showLog("-------Price", value)
                            listData[positon].value = value.replace(" ", "").toInt()
                            listData[positon].txtValue = NumberFormat.getInstance().format(value.replace(" ", "").toInt()).toString()
                            listData[positon].error = false
                            adapterDataInfo.notifyDataSetChanged()
                        }
                    } else if (listData[positon].key == "volume") {
                        // Volume comes back as text, for example "1.6". It is stored as a Double,
                        // and the text is shown unchanged.
                        volumeSinglePicker(this@AddPostFromGarageActivity, listData[positon].title, listData[positon].value.toString() + "") { data ->
                            val value = data as String
                            if (value == "0.0") {
                                value == ""
                            }
                            listData[positon].value = value.toDouble()
                            listData[positon].txtValue = value
                            listData[positon].error = false
                            adapterDataInfo.notifyDataSetChanged()
                        }
                    } else if (listData[positon].key == "wheelOnLeft") {
                        // The radio dialog returns true for the left-hand wheel label and false
                        // for the right-hand one; the shown text follows that choice.
                        showRadioButton(this@AddPostFromGarageActivity, listData[positon].title, listData[positon].txtValue, getString(R.string.wheelOnLeft), getString(R.string.wheelOnRight)) { data ->
                            val value = data as Boolean
                            listData[positon].value = value
                            listData[positon].error = false
                            if (value) {
                                listData[positon].txtValue = getString(R.string.wheelOnLeft)
                            } else {
                                listData[positon].txtValue = getString(R.string.wheelOnRight)
                            }
                            adapterDataInfo.notifyDataSetChanged()
                        }
                    } else if ((listData[positon].key == "brand_id") or (listData[positon].key == "model_id") or (listData[positon].key == "city_id")) {
                        val bundle = Bundle()
                        bundle.putString("command", listData[positon].command)
                        val fragmentTransaction = supportFragmentManager.beginTransaction()
                        val crudDialog = CrudListFragment()
                        crudDialog.arguments = bundle
                        crudDialog.show(fragmentTransaction, "filter_brand")
                        crudDialog.setOnItemPostCardListener { data, code ->
                            val lists = data as Lists
                            showLog("SelectedValue", lists.toString())
                            // lists.brand must be non-null here. When its title is set, the value
                            // is a string of the item id and brand id, so item 15 of brand 3 gives
                            // "15,3", and the text is the brand title plus the item title.
                            // Otherwise the value is just the identifier.
                            if (lists.brand!!.title.isNotEmpty()) {
                                listData[positon].value = lists.identifier.toString() + "," + lists.brand!!.identifier
                                listData[positon].txtValue = lists.brand!!.title + " " + lists.title
                            } else {
                                listData[positon].value = lists.identifier
                                listData[positon].txtValue = lists.title
                            }
                            listData[positon].error = false
                            adapterDataInfo.notifyDataSetChanged()
                        }
                    } else {
                        // Any other type-0 key goes through BaseActivity.showCrudList, which
                        // stores the picked identifier and title.
                        BaseActivity.showCrudList(this@AddPostFromGarageActivity, layoutInflater, listData[positon].command, listData[positon].txtValue, listData[positon].title, listData[positon].key) { data ->
                            val lists = data as Lists
                            listData[positon].value = lists.identifier
                            listData[positon].txtValue = lists.title
                            adapterDataInfo.notifyDataSetChanged()
                        }
                    }
                }
                // Type-7 rows send their new Boolean state with the click, so no dialog is needed.
                7 -> {
                    (data as Boolean).also {
                        listData[positon].value = it
                        listData[positon].error = false
                        adapterDataInfo.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Shows the extra sale section with its hints and adds a NumberTextWatcher to its price field
     * on every call.
     */
    private fun showProdamField() {
        findViewById<View>(R.id.constraintLayoutFieldProdam).visibility = View.VISIBLE
        (findViewById<View>(R.id.textInputLayoutAddProdamPrice) as TextInputLayout).hint = getString(R.string.set_price)
        (findViewById<View>(R.id.textInputLayoutAddProdamComment) as TextInputLayout).hint = getString(R.string.hint_comment)
        (findViewById<View>(R.id.textInputEditTextAddProdamPrice) as EditText).addTextChangedListener(NumberTextWatcher(findViewById<View>(R.id.textInputEditTextAddProdamPrice) as EditText))
    }

    /**
     * Builds {"command": ..., "params": {...}} for an auction, exchange or sale post made from the
     * whole car object and sends it. The command depends on postType; any other value leaves
     * "command" unset.
     */
    private fun addPost(postType: Int, price: String, comment: String, car: Car, allowCall: Boolean?, allowWhatsapp: Boolean?) {
        onLoading(false)
        val jsonObject = JSONObject()
        val jsonObjectParams = JSONObject()
        try {
            when (postType) {
                AvtoVseApplication.AUCTION -> jsonObject.put("command", "submitPost")
                AvtoVseApplication.OBMEN -> jsonObject.put("command", "submitExchangePost")
                AvtoVseApplication.PRODAM -> jsonObject.put("command", "submitSellPost")
            }
            // params is attached before it is filled. JSONObject.put keeps the object reference,
            // so later puts into jsonObjectParams still show up in the output.
            jsonObject.put("params", jsonObjectParams)
            // The car must have a city, or the !! throws.
            jsonObjectParams.put("city_id", car.city!!.identifier)
            // Contact flags are sent only when allowCall is non-null, which the auction path
            // avoids by passing nulls.
            if (allowCall != null) {
                jsonObjectParams.put("allowCalls", allowCall)
                jsonObjectParams.put("allowWhatsapp", allowWhatsapp)
            }
            jsonObjectParams.put("autoRenew", true)
            // Images go as an array of their codes, and only when the car has at least one image;
            // every image entry must be non-null.
            if (car.images.isNotEmpty()) {
                val jsonArray = JSONArray()
                for (image in car.images) {
                    jsonArray.put(image!!.code)
                }
                jsonObjectParams.put("images", jsonArray)
            }
            // Every run of digits, with an optional leading minus, is joined: "1 250 000" gives
            // "1250000", which becomes 1250000. With no digits, or a number too big for Int, toInt
            // throws NumberFormatException and "price" is left out while the post is still sent.
            val number = StringBuilder()
            try {
                val p = Pattern.compile("-?\\d+")
                val m = p.matcher(price)
                while (m.find()) {
                    number.append(m.group())
                }
                jsonObjectParams.put("price", number.toString().toInt())
            } catch (e: NumberFormatException) {
                //not a number
            }
            // The car is turned into JSON by Gson and parsed back into a JSONObject, so it is
            // nested as an object and not as a quoted string.
            val gson = Gson()
            val jsonInString = gson.toJson(car)
            jsonObjectParams.put("car", JSONObject(jsonInString))
            jsonObjectParams.put("description", comment)

            jsonObjectParams.put("autoRenew", true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val postStr = jsonObject.toString()
        showLog("DataStr", postStr)
        // Runs on the io scheduler and delivers on the main thread so views can be updated. Status
        // 200 shows the success dialog, any other status shows the server message in a toast, and
        // both cases restore the publish button.
        AvtoVseApplication.api.submitResponse(postStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.status == 200) {
                        showSuccessDialog(this, getString(R.string.success_added_post)) { data ->
                            val code = data as Int
                            if (code == 200) {
                                finish()
                            }
                        }
                    } else {
                        Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show()
                    }
                    findViewById<View>(R.id.progressBar).visibility = View.GONE
                    findViewById<View>(R.id.buttonPublishPost).visibility = View.VISIBLE
                }, { e ->
                    try {
                        // Any exception while showing the error dialog is swallowed, so the views
                        // below are still restored.
                        showErrorDialog(this, getString(R.string.whoops) + " " + e.message)
                    } catch (er: Exception) {
                    }
                    findViewById<View>(R.id.progressBar).visibility = View.GONE
                    findViewById<View>(R.id.buttonPublishPost).visibility = View.VISIBLE
                })
    }


   /**
    * Sends an exchange post made of the city, only the car's code, the wished cars and every form
    * row. The rows are read from the listData field; both callers pass that same list as dataInfo.
    */
   private fun addExchangePost(dataInfo: ArrayList<DataInfoModel>, wantCar: ArrayList<Generation>, car: Car) {
        onLoading(false)
        val jsonObject = JSONObject()
        val jsonObjectParams = JSONObject()
        try {
            jsonObject.put("command", "submitExchangePost")
            jsonObject.put("params", jsonObjectParams)
            jsonObjectParams.put("city_id", car.city!!.identifier)
            val jsonObjectCar = JSONObject()
            jsonObjectCar.put("code", car.code)
            jsonObjectParams.put("car", jsonObjectCar)
            val jsonArrayWantedCars = JSONArray()
            for (generation in wantCar) {
                // Each wished car becomes {"model_id", "brand_id"}, taken from its model and the
                // model's brand.
                jsonArrayWantedCars.put(JSONObject().put("model_id", generation.model.identifier).put("brand_id", generation.model.brand.identifier))
            }
            // Each row becomes a top-level param under its own key, holding an Int, Double,
            // Boolean, identifier or "id,brandId" string. Because "cars" and "autoRenew" are put
            // afterwards, they win over any row with the same key.
            for (model in listData) {
                jsonObjectParams.put(model.key, model.value)
            }
            jsonObjectParams.put("cars", jsonArrayWantedCars)
            jsonObjectParams.put("autoRenew", true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val postStr = jsonObject.toString()
        showLog("DataStr", postStr)
        AvtoVseApplication.api.submitResponse(postStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.status != 200) {
                        // On a non-200 status the server message is shown and the button comes
                        // back. On success the progress bar stays up until the dialog result
                        // closes the screen.
                        val t = Toast.makeText(this, response.message, Toast.LENGTH_SHORT)
                        t.show()
                        findViewById<View>(R.id.progressBar).visibility = View.GONE
                        findViewById<View>(R.id.buttonPublishPost).visibility = View.VISIBLE
                    } else {
                        showSuccessDialog(this, getString(R.string.success_added_post)) { data ->
                            val code = data as Int
                            if (code == 200) {
                                finish()
                            }
                        }
                    }
                }, { e ->
                    try {
                        // As in addPost, a failure while showing the error dialog is ignored so
                        // the button is restored.
                        showErrorDialog(this, getString(R.string.whoops) + " " + e.message)
                    } catch (er: Exception) {
                    }
                    findViewById<View>(R.id.progressBar).visibility = View.GONE
                    findViewById<View>(R.id.buttonPublishPost).visibility = View.VISIBLE
                })
    }

}
