/*
 * Runs a multi-step request wizard: it reads the type, service, car and an existing request from
 * the intent extras, fills a CreateRequestModel, and shows the model's page sequence in a
 * ViewPager. The pager's page count is capped at the first required page that is not yet
 * completed. Model callbacks (onPageDataChanged, onPageTreeChanged) recompute that cap and refresh
 * the adapter and the bottom bar, while the Next and Prev buttons move between pages and ask the
 * current page to validate. On the last page, Finish can first save the car to the garage, and
 * then builds a JSON command from the model and posts it through the application API. The request
 * runs on an IO thread and its result is handled on the main thread, with the HUD and the inline
 * progress bar shown around the network work.
 */
package smf.kupiavto.mvp.requests.wizard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.model.AbstractWizardModel
import com.tech.freak.wizardpager.model.ModelCallbacks
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import com.tech.freak.wizardpager.ui.StepPagerStrip

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder
import java.util.ArrayList

import kotlin.math.min

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.Config
import smf.kupiavto.model.Car
import smf.kupiavto.model.Image
import smf.kupiavto.model.ObjectPerfomer
import smf.kupiavto.model.Value
import smf.kupiavto.modelData.mappers.CarMapper
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface

/**
 * Acts as the wizard library's model listener, host for the page fragments, and target of the
 * review-screen callbacks. Fragments reach the model and their pages through onGetModel and
 * onGetPage.
 */
class CreateRequestActivity : AppCompatActivity(),
    ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {

    /**
     * Bundle key under which onSaveInstanceState stores the model state and onCreate restores it,
     * so both must use this same key.
     */
    private val model_key = "create_post_model"

    private lateinit var mWizardModel: CreateRequestModel
    private var mPager: ViewPager? = null
    private var mPagerAdapter: MyPagerAdapter? = null
    /**
     * Set just before a page change made from the review screen, so the next onPageSelected
     * returns early and does not clear mEditingAfterReview.
     */
    private var mConsumePageSelectedEvent: Boolean = false
    private var mStepPagerStrip: StepPagerStrip? = null
    private var mNextButton: TextView? = null
    private var mPrevButton: Button? = null
    /**
     * Snapshot of the model's page sequence, refreshed in onPageTreeChanged. The adapter, the
     * bottom bar and the Next button all index into it by pager position.
     */
    private var mCurrentPageSequence: List<Page>? = null
    /**
     * True after the user jumps from the review page to edit a step. While it is true, Next
     * returns straight to the last page instead of moving to the following one.
     */
    private var mEditingAfterReview = false

    lateinit var hud: KProgressHUD

    /**
     * Defaults used when the intent carries no extras. Both values are sent in the request params,
     * and service also chooses which branch runs after a submit.
     */
    var type : String = "parts"
    var service : String = "service"

    private var car: Car? = null
    private var request: ObjectPerfomer? = null

    /**
     * Passes results to every attached fragment so pages that start other activities receive them.
     * A result with a null Intent is not forwarded at all.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val fragments: MutableList<Fragment> = supportFragmentManager.fragments

        data?.let { intent ->
            for (fragment in fragments) {
                fragment.onActivityResult(requestCode, resultCode, intent)
            }
        }
    }

    /**
     * The model is built and filled from the extras before super.onCreate runs, so it already
     * holds the car, request and photos when any saved state is loaded over it below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        var title = AvtoVseApplication.cx.resources.getString(R.string.a_podati_zayavku)

        // Params keys
        if (intent.hasExtra("type")) {
            // A type of "parts" or "services" picks the toolbar title. Any other value keeps the
            // default title but is still sent as the request type.
            type = intent.getSerializableExtra("type") as String
            if (type == "parts") {
                title = AvtoVseApplication.cx.resources.getString(R.string.a_nuzhna_zapchasti)
            } else if (type == "services") {
                title = AvtoVseApplication.cx.resources.getString(R.string.a_nuzhna_usluga)
            }
        }
        // service is read only when type is "services"; for other types it stays "service".
        if (type == "services") {
            if (intent.hasExtra("service")) {
                service = intent.getSerializableExtra("service") as String
                if (service == "insurance") {
                    title = AvtoVseApplication.cx.resources.getString(R.string.a_onlayn_zakaz_strahovki)
                } else if (service == "techReview") {
                    title = AvtoVseApplication.cx.resources.getString(R.string.a_onlayn_zayavka_na_teh_osmotr)
                }
            }
        }

        setContentView(R.layout.activity_kasko_wizard)

        mWizardModel = CreateRequestModel(this)

        // A passed car is copied into the request together with its city. Its images are converted
        // to Value entries, so the photo pages and both submit paths work with a single photo
        // list.
        if (intent.hasExtra("car")) {
            car = intent.getSerializableExtra("car") as Car?
            mWizardModel?.request?.car = car!!
            mWizardModel?.request?.city = car!!.city

            if (car?.images != null && !car?.images!!.isEmpty()) {
                val mImages: MutableList<Value> = ArrayList()
                for (item in car!!.images) {
                    mImages.add(
                        Value(
                            item.code,
                            "",
                            item.big,
                            item.small,
                            item.filtered,
                            item.normal
                        )
                    )
                }
                mWizardModel?.photos = mImages
            }
        }

        // A passed request replaces the whole model request, including any car set above. Its
        // images replace the photo list only when there are some; otherwise the photos taken from
        // the car remain.
        if (intent.hasExtra("request")) {
            request = intent.getSerializableExtra("request") as ObjectPerfomer?
            mWizardModel?.request = request!!

            if (request?.images != null && !request?.images!!.isEmpty()) {
                val mImages: MutableList<Value> = ArrayList()
                for (item in request!!.images) {
                    mImages.add(Value(item.code, "", item.big, item.small, item.filtered, item.normal))
                }
                mWizardModel?.photos = mImages
            }
        }

        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.toolbar_title).text = title
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { this@CreateRequestActivity.finish() }
        supportActionBar?.hide()

        if (savedInstanceState != null) {
            // Runs after the extras above have been applied, so the saved bundle is loaded on top
            // of the values taken from the intent.
            mWizardModel.load(savedInstanceState.getBundle(model_key)!!)
        }

        // Undone in onDestroy. Between the two calls, page edits call onPageDataChanged and
        // structural changes call onPageTreeChanged.
        mWizardModel!!.registerListener(this)

        mPagerAdapter = MyPagerAdapter(supportFragmentManager)
        mPager = findViewById<ViewPager>(R.id.pager).also {
            it.adapter = mPagerAdapter
        }
        // The strip is hidden, but its tap listener still clamps the chosen step to the last
        // reachable page. For example, tapping step index 5 when the count is 3 selects position
        // 2.
        mStepPagerStrip = findViewById<StepPagerStrip>(R.id.strip).also {
            it.setOnPageSelectedListener { pos ->
                val pos = min(mPagerAdapter!!.count - 1, pos)
                if (mPager!!.currentItem != pos) {
                    mPager!!.currentItem = pos
                }
            }
            it.visibility = View.GONE
        }
        mNextButton = findViewById(R.id.next_button)
        mPrevButton = findViewById(R.id.prev_button)

        // Keeps the strip in step with swipes. A selection caused by onEditScreenAfterReview is
        // consumed once, so the editing flag that method just set survives.
        mPager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mStepPagerStrip!!.setCurrentPage(position)
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false
                    return
                }
                mEditingAfterReview = false
                updateBottomBar()
            }
        })

        // On the last page, Finish submits only when that page is complete. On other pages it
        // jumps back to the last page while editing after review; otherwise it advances past a
        // completed page, or asks the fragment to validate so the missing input is shown.
        mNextButton!!.setOnClickListener(View.OnClickListener {
            val page = mCurrentPageSequence!![mPager!!.currentItem]
            // The adapter's item is cast to KaskoPageInterface, so every page fragment must
            // implement it or this click throws ClassCastException.
            val fragment: KaskoPageInterface = mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface

            if(mPager!!.currentItem == mCurrentPageSequence!!.size-1) {
                // position == LAST page && field NOT empty (item completed)
                if(page.isCompleted()) {
                    prepareSubmit()
                }
            }else{
                if (mEditingAfterReview) {
                    // Returns to the last page the adapter currently exposes, which is the review
                    // position when every required page is complete.
                    mPager!!.currentItem = mPagerAdapter!!.count - 1
                }else{
                    BaseActivity.showLog("nextButton", "["+page.getTitle()+"] isCompleted: "+page.isCompleted())
                    if(page.isCompleted()) {
                        // The keyboard is hidden before the page changes, so it does not stay open
                        // over the next page.
                        BaseActivity.hideKeyboard(this@CreateRequestActivity, findViewById<ViewPager>(R.id.pager))

                        mPager!!.currentItem = mPager!!.currentItem + 1
                    }else{
                        fragment.validate()
                    }
                }
            }
        })

        // updateBottomBar hides Prev on the first page, so this button does not move below index
        // zero.
        mPrevButton!!.setOnClickListener(View.OnClickListener { mPager!!.currentItem = mPager!!.currentItem - 1 })

        // Called once directly to load the first page sequence and cut-off before any model
        // callback fires.
        onPageTreeChanged()
        updateBottomBar()
    }

    fun View.hideKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerListener in onCreate, so the model stops calling back into the
        // destroyed activity.
        mWizardModel!!.unregisterListener(this)
    }

    /**
     * Only required pages can move the cut-off, so edits to optional pages skip the refresh. Even
     * for required pages, the pager is refreshed only when the cut-off actually changed.
     */
    override fun onPageDataChanged(page: Page) {
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                mPagerAdapter!!.notifyDataSetChanged()
                updateBottomBar()
            }
        }
    }

    /**
     * The cut-off is recomputed before notifyDataSetChanged, so getCount already uses the new
     * limit when the pager asks for it.
     */
    override fun onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel!!.currentPageSequence
        recalculateCutOffPage()
        mStepPagerStrip!!.setPageCount(mCurrentPageSequence!!.size )
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored after super, and read back in onCreate through model_key.
        outState.putBundle(model_key, mWizardModel!!.save())
    }

    /**
     * Searches from the end for the page whose key the review entry names, then selects it. If two
     * pages share a key, the later one wins.
     */
    override fun onEditScreenAfterReview(key: String) {
        for (i in mCurrentPageSequence!!.size - 1 downTo 0) {
            if (mCurrentPageSequence!![i].getKey() == key) {
                mConsumePageSelectedEvent = true
                mEditingAfterReview = true
                mPager!!.currentItem = i
                updateBottomBar()
                break
            }
        }
    }

    override fun onGetModel(): AbstractWizardModel {
        return mWizardModel
    }

    override fun onGetPage(key: String): Page {
        val page = mWizardModel!!.findByKey(key)
        return page
    }

    /**
     * Like onActivityResult, this forwards permission results to every attached fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val fragments: MutableList<Fragment> = supportFragmentManager.fragments
        for (fragment in fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The home action asks for confirmation before leaving. For every item, the method still
     * returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                MaterialDialog.Builder(this)
                    .title(AvtoVseApplication.cx.resources.getString(R.string.a_vashi_izmeneniya_budut_poteryany))
                    .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystitelino_hotite_vyyti))
                    .positiveText(R.string.yes)
                    .onPositive { dialog, which ->
                        onBackPressed()
                        dialog.dismiss()
                    }
                    .negativeText(R.string.no)
                    .onNegative { dialog, which ->
                        dialog.dismiss()
                    }
                    .show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true only when the cut-off changed, so callers refresh the pager only then. Example:
     * for pages [A required and done, B required and empty, C], cutOff becomes 1. If every
     * required page is complete, cutOff equals the sequence size.
     */
    private fun recalculateCutOffPage(): Boolean {
        // Cut off the pager adapter at first required page that isn't completed
        var cutOff = mCurrentPageSequence!!.size
        for (i in 0 until mCurrentPageSequence!!.size) {
            val page = mCurrentPageSequence!![i]
            if (page.isRequired() && !page.isCompleted()) {
                cutOff = i
                break
            }
        }
        if (mPagerAdapter!!.cutOffPage != cutOff) {
            mPagerAdapter!!.cutOffPage = cutOff
            return true
        }
        return false
    }

    /**
     * The last position shows a green Finish button. Other positions show Next, or the prev label
     * while editing after review, and Next is disabled when the position equals the adapter's
     * cut-off.
     */
    private fun updateBottomBar() {
        val position = mPager!!.currentItem
        if (position == mCurrentPageSequence!!.size - 1) {
            mNextButton!!.setText(R.string.finish)
            mNextButton!!.setBackgroundResource(R.drawable.btn_green)
        } else {
            mNextButton!!.setText(if (mEditingAfterReview) R.string.prev else R.string.next)
            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
            val v: TypedValue = TypedValue()
            mNextButton!!.isEnabled = (position != mPagerAdapter!!.cutOffPage)
        }
        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Exposes pages only up to the cut-off and rebuilds page fragments whenever the data set
     * changes.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private var mPrimaryItem: Fragment? = null
        /**
         * The setter stores a negative value as Int.MAX_VALUE, so getCount then falls back to the
         * sequence size.
         */
        var cutOffPage = 0
            set(cutOffPage) {
                // A negative cut-off means no limit
                field = if (cutOffPage < 0) Int.MAX_VALUE else cutOffPage
            }

        override fun getItem(i: Int): Fragment {
            // Each call builds a new fragment from the page. The state adapter calls this whenever
            // a position needs a fragment.
            return mCurrentPageSequence!![i].createFragment()
        }

        /**
         * Every fragment except the one on screen reports POSITION_NONE. notifyDataSetChanged
         * therefore rebuilds the neighbouring pages from the possibly changed sequence and keeps
         * the current one.
         */
        override fun getItemPosition(`object`: Any): Int {
            return if (`object` === mPrimaryItem) {
                PagerAdapter.POSITION_UNCHANGED
            } else PagerAdapter.POSITION_NONE
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            mPrimaryItem = `object` as Fragment
        }

        override fun getCount(): Int {
            // The count is the smaller of the cut-off and the sequence size; for example, a
            // cut-off of 2 with 5 pages gives 2. Before a sequence is loaded, the count is at most
            // 1.
            return min(cutOffPage, if (mCurrentPageSequence == null) 1 else mCurrentPageSequence!!.size)
        }

    }

    /**
     * Shows the HUD first. When the car has a non-empty code, it offers to save the changes to the
     * garage. Either answer ends in submitPerformerRequest: directly for "no", and through saveCar
     * for "yes".
     */
    fun prepareSubmit() {
        triggerHud(true)

        if(mWizardModel!!.request.car.code != null && mWizardModel!!.request.car.code.length != 0){
            MaterialDialog.Builder(this)
                .title(AvtoVseApplication.cx.resources.getString(R.string.post_submit_edit))
                .content(AvtoVseApplication.cx.resources.getString(R.string.a_sohraniti_li_izmeneniya_vashego_avto_v_garazhe))
                .positiveText(R.string.yes)
                .onPositive { dialog, which ->
                    saveCar()

                    dialog.dismiss()
                }
                .negativeText(R.string.no)
                .onNegative { dialog, which ->
                    dialog.dismiss()
                    submitPerformerRequest()
                }
                .show()
        }else{
            submitPerformerRequest()
        }
    }

    /**
     * Sends an addCar command with the car code, city, current photos, the mapped car and the
     * description. Whatever the response, including an error, it then calls
     * submitPerformerRequest, so the request is still sent when saving the car fails.
     */
    fun saveCar() {
        val jsonParams = JSONObject()
        val jsonObjectValues = JSONObject ()
        jsonParams.put("command", "addCar")

        jsonObjectValues.put("code", mWizardModel!!.request.car.code)
        jsonParams.put("params", jsonObjectValues)

        // city
        jsonObjectValues.put("city_id", mWizardModel!!.request.city.identifier)

        // Copies the wizard's photo list back into the car as Image entries before mapping, so the
        // saved car carries the photos chosen in the wizard.
        if(mWizardModel!!.photos != null){
            var mImages: MutableList <Image> = ArrayList()
            for (item in mWizardModel!!.photos) {
                mImages.add(Image(item.code, item.big, item.small, item.filtered, item.normal))
            }
            mWizardModel!!.request.car.images = mImages
        }

        // car
        val gson = Gson()
        if (mWizardModel!!.request.car != null) {
            // Gson serializes the mapper output, and the string is parsed again into an org.json
            // object so it can be nested inside jsonObjectValues.
            val jsonString = gson.toJson(CarMapper.buildJson(mWizardModel!!.request.car))
            jsonObjectValues.put("car", JSONObject(jsonString))
        }
        jsonObjectValues.put("description", mWizardModel!!.request.descr)

        val jsonParamsString = jsonParams.toString()
        BaseActivity.showLog("DataStr", jsonParamsString)

        AvtoVseApplication.api!!.submitResponse(jsonParamsString)

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 200) {
                    BaseActivity.showToast(
                        this@CreateRequestActivity,
                        AvtoVseApplication.cx.resources.getString(R.string.a_avto_uspeshno_sohraneno)
                    )

                    submitPerformerRequest()
                } else {
                    submitPerformerRequest()
                }
            }, { error ->
                // errors while saving the car do not block the request
                submitPerformerRequest()
            })
    }

    /**
     * Without a network it only hides the HUD and shows a toast. Otherwise it swaps the Next
     * button for the inline progress bar, builds a create_simple_request command from the model
     * and posts it.
     */
    fun submitPerformerRequest() {
        if (Config.newInstance(this).isNetworkAvailable(this)) {
            onLoading(false)

            val jsonParams = JsonObject()
            val jsonObjectValues = JsonObject()

            try {
                jsonParams.addProperty("command", "create_simple_request")
                jsonParams.add("params", jsonObjectValues)

                // common
                jsonObjectValues.addProperty("type", type)
                jsonObjectValues.addProperty("service", service)
                // The request code is sent only when it is not an empty string.
                if (mWizardModel!!.request.code != "")
                    jsonObjectValues.addProperty("code", mWizardModel!!.request.code)

                // photos
                if(mWizardModel!!.photos != null){
                    val jsonArray = JsonArray()

                    for(photo in mWizardModel!!.photos!!){
                        jsonArray.add(photo.code)
                    }

                    jsonObjectValues.add("images", jsonArray)
                }

                // city
                jsonObjectValues.addProperty("city_id", mWizardModel!!.request.city.identifier.toInt())

                // car
                var cars = JsonObject()
                // Identifiers are sent as JSON numbers. model_id appears both inside car and again
                // at the top level of params.
                cars.addProperty("model_id", mWizardModel!!.request.car.model.identifier.toInt())
                cars.addProperty("brand_id", mWizardModel!!.request.car.model.brand.identifier.toInt())
                cars.addProperty("generation_id", mWizardModel!!.request.car.generation.identifier.toInt())

                jsonObjectValues.add("car", cars)
                jsonObjectValues.addProperty("grnz", mWizardModel!!.request.car.govNumber)
                jsonObjectValues.addProperty("vin", mWizardModel!!.request.car.vin)

                jsonObjectValues.addProperty("car_code", mWizardModel!!.request.car.code)
                jsonObjectValues.addProperty("description", mWizardModel!!.request.descr)
                jsonObjectValues.addProperty("model_id", mWizardModel!!.request.car.model.identifier.toInt())

                // The duplication flag is sent under the key "dublicateInServices", spelled
                // exactly as here.
                jsonObjectValues.addProperty("dublicateInServices", mWizardModel!!.sendRequestToService)
                // the values of the request form page
                mWizardModel!!.sendRequestApi.forEach { (key, value) -> jsonObjectValues.add(key, Gson().toJsonTree(value)) }

                BaseActivity.showLog("jsonParams", jsonObjectValues.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Convert JSONObject to String
            val jsonParamsString = jsonParams.toString()
            BaseActivity.showLog("dataStrCreatePerform", jsonParamsString)

            AvtoVseApplication.api!!.submitPerformerRequest(jsonParamsString)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    onLoading(true)

                    // For insurance, the result status is not checked. It builds a text from the
                    // plate number, city title and description, URL-encodes it as UTF-8, opens it
                    // with ACTION_VIEW and closes the wizard.
                    if (this@CreateRequestActivity.service == "insurance") {

                        val text = AvtoVseApplication.cx.resources.getString(R.string.a_dobryy_deni_nuzhna_strahovka_na_) +
                                mWizardModel!!.request.car.govNumber +
                                AvtoVseApplication.cx.resources.getString(R.string.a__v_) +
                                mWizardModel!!.request.city.title + " " +
                                mWizardModel!!.request.descr
                        this@CreateRequestActivity.startActivity(
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("https://api.whatsapp.com/send?phone=10000000000&text=" + URLEncoder.encode(text, "utf-8"))
                            )
                        )

                        this@CreateRequestActivity.finish()


                    } else {

                        // For other services, status 200 shows a success dialog, and 201 or any
                        // other status shows the server message in an error dialog while keeping
                        // the wizard open.
                        if (result != null) {
                            if (result.status == 200) {
                                triggerHud(false)

                                BaseActivity.showSuccessDialog(
                                    this,
                                    getString(R.string.success_added_zayavka)
                                ) {
                                    // The dialog callback value is cast to Int, and only 200
                                    // closes the activity.
                                    when (it as Int) {
                                        200 -> {
                                            finish()
                                        }
                                    }
                                }
                            } else if (result.status == 201) {
                                triggerHud(false)

                                BaseActivity.showErrorDialog(
                                    this,
                                    getString(R.string.whoops) + " " + result.message
                                )
                            } else {
                                triggerHud(false)

                                BaseActivity.showErrorDialog(
                                    this,
                                    getString(R.string.whoops) + " " + result.message
                                )
                            }
                        }
                    }

                }, { error ->
                    // loading donw
                    triggerHud(false)
                    // A failed call restores the HUD and the Next button and shows a generic error
                    // without any server message.
                    onLoading(true)

                    BaseActivity.showErrorDialog(this, getString(R.string.whoops))
                })
        } else {
            triggerHud(false)
            BaseActivity.showToast(this, getString(R.string.no_internet))
        }
    }

    /**
     * Creates the HUD lazily on first use and reuses it afterwards. It also toggles
     * buttonPenaltyIINCheck, and any exception thrown while updating these views is swallowed, so
     * the submit flow continues.
     */
    fun triggerHud(status: Boolean) {
        try {
            if (status) {
                if (!this::hud.isInitialized) {
                    hud = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_otpravlyaem_zayavku))
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                }

                hud.show()
                findViewById<Button>(R.id.buttonPenaltyIINCheck).isEnabled = false
            } else {
                if (this::hud.isInitialized) {
                    hud.dismiss()
                }

                findViewById<Button>(R.id.buttonPenaltyIINCheck).isEnabled = true
            }
        } catch (e: Exception) {
            // UI state errors are ignored
        }
    }

    /**
     * The flag is read in reverse: false means loading, which shows kaskoProgressBar and hides
     * Next; true undoes that.
     */
    fun onLoading(status: Boolean) {
        if (!status) {
            findViewById<ProgressBar>(R.id.kaskoProgressBar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.next_button).visibility = View.GONE
        } else {
            findViewById<ProgressBar>(R.id.kaskoProgressBar).visibility = View.GONE
            findViewById<TextView>(R.id.next_button).visibility = View.VISIBLE
        }
    }

    /**
     * Shows the message as a toast, then a success dialog whose callback closes the activity only
     * when it reports 200.
     */
    fun onLoaded(shortMessage: String) {
        Toast.makeText(this, shortMessage, Toast.LENGTH_SHORT).show()

        BaseActivity.showSuccessDialog(
            this,
            getString(R.string.success_added_parts)
        ) {
            when (it as Int) {
                200 -> {
                    finish()
                }
            }
        }
    }

    /**
     * Shows a toast, then an error dialog that appends the given message to the generic whoops
     * text.
     */
    fun onError(message: String) {
        Toast.makeText(this, getString(R.string.success_added_post), Toast.LENGTH_SHORT).show()

        BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + message)
    }
}
