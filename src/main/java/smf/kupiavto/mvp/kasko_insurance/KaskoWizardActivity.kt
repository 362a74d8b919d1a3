/*
 * Runs a multi-step KASKO insurance wizard on a ViewPager whose pages come from KaskoWizardModel,
 * then sends the collected data to the backend. The model's current page sequence feeds the pager
 * adapter. The first required page that is not yet completed caps how many pages the adapter
 * exposes. Model callbacks recompute that cap and refresh the bottom bar. On the last page, Finish
 * starts a chain: show the HUD, create the driver client, create the owner client, save the
 * request, then ask for a pay link. Every network step subscribes on the io scheduler and handles
 * its result on the main thread.
 */
package smf.kupiavto.mvp.kasko_insurance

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
import java.io.File
import kotlin.math.min
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.BaseActivity.Companion.showErrorDialog
import smf.kupiavto.activity.BaseActivity.Companion.showLog
import smf.kupiavto.activity.BaseActivity.Companion.showSuccessDialog
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.Car
import smf.kupiavto.model.KaskoClient
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.pages.configureKasko.ConfigureKaskoFragment

class KaskoWizardActivity : AppCompatActivity(), ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {

    /**
     * Bundle key for the model state, written in onSaveInstanceState and read back in onCreate.
     */
    private val model_key: String = "create_kasko_model"

    private var mNextButton: TextView? = null
    private var mPrevButton: Button? = null
    private var mPager: ViewPager? = null
    private var mStepPagerStrip: StepPagerStrip? = null
    /**
     * True after the user jumps to a page from the review screen. While it is set, Next shows the
     * prev label and returns to the last adapter page instead of moving forward.
     */
    private var mEditingAfterReview: Boolean = false
    private var mPagerAdapter: MyPagerAdapter? = null

    /**
     * One-shot flag set by onEditScreenAfterReview. It makes the next onPageSelected return early,
     * so that callback does not clear mEditingAfterReview.
     */
    private var mConsumePageSelectedEvent: Boolean = false

    /**
     * Snapshot of the model's page sequence, refreshed in onPageTreeChanged. Most methods
     * dereference it with !!, so they rely on the onPageTreeChanged call made at the end of
     * onCreate.
     */
    private var mCurrentPageSequence: List<Page>? = null
    private var car: Car? = null
    private lateinit var mWizardModel: KaskoWizardModel

    var carType: String = "AUTOMOBILE"

    /**
     * Uses the index of the first page that is required and not completed as the cut-off, or the
     * sequence size if every page is done. For example, with 5 pages where page 2 is required and
     * incomplete, the cut-off is 2, the adapter count becomes min(2, 5) = 2, and pages 3 and 4
     * cannot be reached. Returns true only when the adapter's value actually changed, so callers
     * can skip redundant refreshes.
     */
    private fun recalculateCutOffPage(): Boolean {
        var cutOffPage = mCurrentPageSequence!!.size
        for (i in 0..mCurrentPageSequence!!.size - 1) {
            val page = mCurrentPageSequence!![i]
            if (page.isRequired && !page.isCompleted) {
                cutOffPage = i
                break
            }
        }

        if (mPagerAdapter!!.cutOffPage != cutOffPage) {
            mPagerAdapter!!.cutOffPage = cutOffPage
            return true
        }

        return false
    }

    /**
     * On the last page Next becomes a green Finish button. On any other page it is blue and reads
     * prev while editing after review, otherwise next. Prev is hidden on the first page.
     */
    private fun updateBottomBar() {
        val position = mPager!!.currentItem
        if (position == mCurrentPageSequence!!.size - 1) {
            mNextButton!!.setText(R.string.finish)
            mNextButton!!.setBackgroundResource(R.drawable.btn_green)
        } else {
            mNextButton!!.setText(if (mEditingAfterReview)
                R.string.prev
            else
                R.string.next)
            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
            val v = TypedValue()
            // Next stays disabled while the current position equals the adapter's cut-off index.
            mNextButton!!.isEnabled = position != mPagerAdapter!!.cutOffPage
        }

        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE

    }


    /**
     * Sends a kasko_create_client command with the IIN and name parts as a JSON string. The
     * callback receives the KaskoClient on status 200. It receives null both for any other status
     * and for a network error, so callers must handle null. Every path re-enables Next and calls
     * onLoading(true) to hide the progress bar.
     */
    fun createClient(iin: String, fname: String, mname: String, lname: String, callback: MyCallback) {
        val jsonCommand = JsonObject()
        val params = JsonObject()
        jsonCommand.addProperty("command", "kasko_create_client")
        params.addProperty("iin", iin)
        params.addProperty("name", fname)
        params.addProperty("middleName", mname)
        params.addProperty("lastName", lname)
        jsonCommand.add("params", params)
        val dataStr = jsonCommand.toString()

        showLog("DataStr", dataStr)
        AvtoVseApplication.api.createKaskoClient(dataStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    mNextButton!!.isEnabled = true
                    if (it.status == 200) {
                        callback.process(it.kaskoClient)
                    } else
                    {
                        showErrorDialog(this, this.getString(R.string.whoops) + " " + it.message)
                        callback.process(null)
                    }
                    onLoading(true)

                }, {
                    mNextButton!!.isEnabled = true
                    callback.process(null)

                    // Any exception raised while showing the dialog is swallowed, so
                    // onLoading(true) still runs afterwards.
                    try{
                    showErrorDialog(this, this.getString(R.string.whoops) + " " + it.message)
                    }catch (ex:Exception){}
                    onLoading(true)
                })


    }

    /**
     * Reads the driver and owner details from the model at call time. A null result at either step
     * ends the chain without calling submitRequest. The driver stays stored in the model even if
     * owner creation fails.
     */
    fun createClients(){

        val driver_iin: String = mWizardModel.driver_iin
        val driver_fname: String = mWizardModel.driver_fname
        val driver_mname: String = mWizardModel.driver_mname
        val driver_lname: String = mWizardModel.driver_lname

        // The driver is created first, then the owner, and then the request is submitted
        createClient(driver_iin, driver_fname, driver_mname, driver_lname) {
            if (it!=null){
                // The cast relies on createClient passing the KaskoClient taken from the response.
                mWizardModel.driver = it as KaskoClient

                val owner_iin: String = mWizardModel.owner_iin
                val owner_fname: String = mWizardModel.owner_fname
                val owner_mname: String = mWizardModel.owner_mname
                val owner_lname: String = mWizardModel.owner_lname

                createClient(owner_iin, owner_fname, owner_mname, owner_lname) {

                    if (it != null) {
                        mWizardModel.owner = it as KaskoClient

                        submitRequest()
                    }

                }

            }

        }

    }

    /**
     * Wraps a local file as a Value whose first two fields both hold the file path and whose uri
     * field holds the file URI. A null fileObj throws at the !!.
     */
    fun getImageValue(fileObj: File?):Value {

        val uri = Uri.fromFile(fileObj!!)

        val absoluteFilePath = uri.path!!

        val item = Value(absoluteFilePath, absoluteFilePath, "", "", "", "", null, uri, false)

        return item
    }

    /**
     * Requests a pay link for a saved request through the same getCalculateInsurance endpoint that
     * submitRequest uses. params is attached before requestId is added, but it is the same object,
     * so requestId still appears in the serialized string. Both the success and the error path
     * dismiss the HUD shown by prepareSubmitRequest.
     */
    fun getPaylink(requestId:Int) {
        val jsonCommand = JsonObject()
        val params = JsonObject()
        jsonCommand.addProperty("command", "kasko_generate_insurance_pay_link")
        jsonCommand.add("params", params)

        params.addProperty("requestId", requestId)
        val dataStr = jsonCommand.toString()

        showLog("DataStr", dataStr)
        AvtoVseApplication.api.getCalculateInsurance(dataStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    loadingGrnzIndicator(false)

                    mNextButton!!.isEnabled = true
                    if (it.status == 200) {
                        showSuccessDialog(this, AvtoVseApplication.cx.resources.getString(R.string.a_vasha_zayavka_uspeshno_otpravlena), object : MyCallback {
                            override fun process(o: Any?) {
                                // The activity finishes only when showSuccessDialog reports 200.
                                // The value is cast to Int, so any other type reaching this
                                // callback would throw.
                                if (o as Int == 200) finish()
                            }
                        })

                    } else
                        showErrorDialog(this, this.getString(R.string.whoops) + " " + it.message)
                    onLoading(true)

                }, {
                    loadingGrnzIndicator(false)

                    mNextButton!!.isEnabled = true
                    try{
                    showErrorDialog(this, this.getString(R.string.whoops) + " " + it.message)
                    }catch (ex:Exception){}
                    onLoading(true)
                })
    }

    /**
     * Created lazily on first use in loadingGrnzIndicator; isInitialized checks guard every access
     * to it.
     */
    lateinit var hud: KProgressHUD
    /**
     * Hides the soft keyboard using this view's window token.
     */
    fun View.hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Copies the loading state into the model's updatingGrnz flag. It builds the cancellable HUD
     * once and reuses it on later calls. Hiding before the HUD was ever created does nothing.
     */
    fun loadingGrnzIndicator(loading:Boolean) {
          this.mWizardModel.updatingGrnz = loading
        if (loading) {
            if (!::hud.isInitialized) {
                hud = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_otpravlyaem_zayavku))
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
            }
            hud.show()
        } else
            if (::hud.isInitialized)
                hud.dismiss()
    }


    /**
     * Forwards the result to every fragment currently held by supportFragmentManager, but only
     * when data is non-null. Results without data reach no fragment, and super is not called.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val list = supportFragmentManager.fragments
        if (data!=null)
            for (i in list.indices) {
                list[i].onActivityResult(requestCode, resultCode, data)
            }
    }

    /**
     * The model is built before super.onCreate, so it already exists if anything during that call
     * reaches it through onGetModel or onGetPage.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        val ab = AvtoVseApplication.cx.resources.getString(R.string.a_kupiti_kasko)


        mWizardModel = KaskoWizardModel(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kasko_wizard)

        // When a serialized Car is passed, it is stored both here and in the model. submitRequest
        // later reads the VIN and tech passport from it.
        if (intent.hasExtra("car")){
            car = intent.getSerializableExtra("car") as Car
            mWizardModel.car = car!!

            if (car!!.images!=null && !car!!.images.isEmpty()) {
                val imgs = ArrayList<Value>()
                for (item in car!!.images) {
                    imgs.add(Value(item.code,
                            "",
                            item.big,
                            item.small,
                            item.filtered,
                            item.normal
                    ))
                }

            }

        }


        supportActionBar?.hide()

        findViewById<TextView>(R.id.toolbar_title).text = ab

        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
            finish()
        }

        // A non-null savedInstanceState is expected to hold the model bundle, and the !! throws if
        // it does not. The model is restored before the adapter is built, so onPageTreeChanged at
        // the end of onCreate sees the restored sequence.
        if (savedInstanceState != null) {
            val model = savedInstanceState.getBundle(model_key)
            mWizardModel.load(model!!)
        }
        mWizardModel.registerListener(this)

        val fragmentManager = supportFragmentManager

        mPagerAdapter = MyPagerAdapter(fragmentManager)
        mPager = findViewById(R.id.pager) as ViewPager
        mPager!!.setAdapter(mPagerAdapter)
        mStepPagerStrip = findViewById(R.id.strip) as StepPagerStrip
        // Clamps the tapped step to the last page the adapter exposes. For example, with count 3,
        // tapping step 5 selects position 2.
        mStepPagerStrip!!.setOnPageSelectedListener { position ->
            val pos = min(mPagerAdapter!!.count - 1, position)
            if (mPager!!.currentItem != pos) {
                mPager!!.currentItem = pos
            }
        }
        mStepPagerStrip!!.visibility = View.GONE

        mNextButton = findViewById(R.id.next_button) as TextView
        mPrevButton = findViewById(R.id.prev_button) as Button

        mPager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mStepPagerStrip!!.setCurrentPage(position)

                // A page change caused by onEditScreenAfterReview is consumed here. That keeps the
                // editing-after-review state and the bottom bar that method already set.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false
                    return
                }

                mEditingAfterReview = false
                updateBottomBar()
            }
        })


        // There are three cases. On the last page Next submits. While editing after review it
        // jumps back to the last exposed page. Otherwise it advances only when the current page is
        // completed, and if not it asks the page's fragment to validate.
        mNextButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mPager!!.currentItem == mCurrentPageSequence!!.size - 1) {

                    prepareSubmitRequest()

                } else {
                    if (mEditingAfterReview) {
                        mPager!!.currentItem = mPagerAdapter!!.count - 1
                    } else {
                        val page = mCurrentPageSequence?.get(mPager!!.currentItem)
                        // The fragment returned by getItem must implement KaskoPageInterface, or
                        // this cast throws.
                        val pageItem = mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface
                        showLog("nextButton", "[${page!!.title}] isCompleted: ${page!!.isCompleted}")
                        if (page!!.isCompleted){
                            // The keyboard is hidden before moving on, so it does not stay over
                            // the next page.
                            BaseActivity.hideKeyboard(this@KaskoWizardActivity, findViewById(R.id.pager))

                            mPager!!.currentItem = mPager!!.currentItem + 1


                        }else{
                            pageItem.validate()

                        }
                    }
                }
            }
        })

        // Cannot go below zero from the UI, because updateBottomBar hides Prev at position 0.
        mPrevButton!!.setOnClickListener { mPager!!.currentItem = mPager!!.currentItem - 1 }

        // This first call fills mCurrentPageSequence and the cut-off. It must come before
        // updateBottomBar, which dereferences both.
        onPageTreeChanged()
        updateBottomBar()

    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops model callbacks from reaching this destroyed activity.
        mWizardModel.unregisterListener(this)
    }

    /**
     * Searches from the end for the page with the given key. It sets the consume flag before
     * changing currentItem, because changing it fires onPageSelected, which would otherwise reset
     * mEditingAfterReview.
     */
    override fun onEditScreenAfterReview(key: String) {
        for (i in mCurrentPageSequence!!.indices.reversed()) {
            if (mCurrentPageSequence!![i].key == key) {
                mConsumePageSelectedEvent = true
                mEditingAfterReview = true
                mPager!!.currentItem = i
                updateBottomBar()
                break
            }
        }
    }

    /**
     * Shows a short toast with the success_added_post string, then an error dialog with the
     * message appended to the whoops text.
     */
    fun onError(message: String) {
        val duration = Toast.LENGTH_SHORT

        val text = getString(R.string.success_added_post)
        val toast = Toast.makeText(this, text, duration) // in Activity
        toast.show()

        showErrorDialog(this, this.getString(R.string.whoops) + " " + message)
    }

    override fun onGetModel(): AbstractWizardModel {
        return mWizardModel
    }

    /**
     * Looks the page up in the model by its key.
     */
    override fun onGetPage(key: String): Page {
        var page = mWizardModel.findByKey(key)
        return page
    }

    /**
     * Shows msg as a toast, then a success dialog whose callback finishes the activity when it
     * reports 200.
     */
    fun onLoaded(msg:String) {

        val duration = Toast.LENGTH_SHORT

        val text = msg
        val toast = Toast.makeText(this, text, duration) // in Activity
        toast.show()

        showSuccessDialog(this, getString(R.string.success_added_parts),
                callback = MyCallback{
                    if (it as Int==200) finish()
                })
    }

    /**
     * With true it hides the progress bar and shows Next; with false it does the opposite. Both
     * views are looked up by id on every call.
     */
    fun onLoading(isDone: Boolean) {
        if (isDone) {
            findViewById<ProgressBar>(R.id.kaskoProgressBar).visibility = View.GONE

            findViewById<TextView>(R.id.next_button).visibility = View.VISIBLE

        } else {
            findViewById<ProgressBar>(R.id.kaskoProgressBar).visibility = View.VISIBLE

            findViewById<TextView>(R.id.next_button).visibility = View.GONE

        }


    }

    /**
     * The home button asks for confirmation and calls onBackPressed only on yes. The method always
     * returns super's result, so the event is not marked as handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {

                val builder = MaterialDialog.Builder(this)

                builder.title(AvtoVseApplication.cx.resources.getString(R.string.a_vashi_izmeneniya_budut_poteryany))
                        .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystitelino_hotite_vyyti))
                        .positiveText(R.string.yes)
                        .onPositive { dialog, _ ->
                            onBackPressed()
                            dialog.dismiss()
                        }
                        .negativeText(R.string.no)
                        .onNegative { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()

            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Only changes to a required page can move the cut-off. The adapter and bottom bar are
     * refreshed only when the cut-off actually moved.
     */
    override fun onPageDataChanged(page: Page) {
        if (page.isRequired) {
            if (recalculateCutOffPage()) {
                mPagerAdapter!!.notifyDataSetChanged()
                updateBottomBar()
            }
        }
    }

    /**
     * The sequence can change length, so the snapshot, cut-off, step count, adapter and bottom bar
     * are all refreshed together, in that order.
     */
    override fun onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.currentPageSequence
        recalculateCutOffPage()
        mStepPagerStrip!!.setPageCount(mCurrentPageSequence!!.size)
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the model state under model_key so onCreate can restore it after recreation.
        outState.putBundle(model_key, mWizardModel.save())
    }

    /**
     * Shows the HUD before the client-creation chain starts. getPaylink is the step that dismisses
     * it.
     */
    fun prepareSubmitRequest() {
        loadingGrnzIndicator(true)

        createClients()
    }

    /**
     * Next is disabled while the save request is in flight. It needs owner and driver already set
     * in the model by createClients, and the !! calls throw otherwise.
     */
    fun submitRequest() {
        mNextButton!!.isEnabled = false

        val jsonCommand = JsonObject()
        val params = JsonObject()
        jsonCommand.addProperty("command", "kasko_save_request")
        jsonCommand.add("params", params)

        // Each uploaded photo becomes a document entry with its key's string form as the type and
        // the stored code as fileCode. The array is left out when there are no photos.
        if (!mWizardModel.uploadedPhotos.isEmpty()) {
            val documents = JsonArray()
            for ((key, value) in mWizardModel.uploadedPhotos) {
                val pObject = JsonObject()
                pObject.addProperty("type", key.toString())
                pObject.addProperty("fileCode", value.code)
                documents.add(pObject)
            }
            params.add("documents", documents)
        }

        params.addProperty("clientId", mWizardModel.owner!!.id)


        val driverIds = JsonArray()
        // Only the single driver created in createClients is listed.
        driverIds.add(mWizardModel.driver!!.id)
        params.add("driverIds", driverIds)

        params.addProperty("kaskoModelId", mWizardModel.model_id)
        params.addProperty("agrYear", mWizardModel.year)
        params.addProperty("carPrice", mWizardModel.recommendedPrice)
        params.addProperty("limitSum", mWizardModel.price)
        params.addProperty("grnz", mWizardModel.grnz)
        params.addProperty("franchTariff", false)
        params.addProperty("checkUnlimit", false)
        params.addProperty("email", mWizardModel.email)
        // Each flag is true only when payout equals that entry in
        // ConfigureKaskoFragment.payoutTypes. A payout matching none of the first three leaves all
        // three false.
        params.addProperty("check150k", mWizardModel.payout == ConfigureKaskoFragment.payoutTypes[0])
        params.addProperty("check300k", mWizardModel.payout == ConfigureKaskoFragment.payoutTypes[1])
        params.addProperty("check500k", mWizardModel.payout == ConfigureKaskoFragment.payoutTypes[2])
        params.addProperty("checkAmort", mWizardModel.checkAmort)
        params.addProperty("stealRisk", mWizardModel.steal)
        params.addProperty("checkSTO", mWizardModel.checkSto)

        val va = mWizardModel.car.vin

        val pass = mWizardModel.car.techPassportDate
        // The first two characters of the tech passport become the series and the rest becomes the
        // number. For example, AB1234567 gives ptsSer AB and pts 1234567. A value shorter than two
        // characters throws.
        var pd = mWizardModel.car.techPassport.substring(2)
        var ps = mWizardModel.car.techPassport.substring(0, 2)

        params.addProperty("vin", va)
        params.addProperty("pts", pd)
        params.addProperty("ptsSer", ps)
        params.addProperty("ptsDate", pass)

        val dataStr = jsonCommand.toString()

        showLog("DataStr", dataStr)
        AvtoVseApplication.api.getCalculateInsurance(dataStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    mNextButton!!.isEnabled = true
                    if (it.status == 200) {

                        // On success the chain continues into getPaylink with the id of the saved
                        // request.
                        getPaylink(it.kaskoRequest.id)

                    } else
                        showErrorDialog(this, this.getString(R.string.whoops) + " " + it.message)
                    onLoading(true)

                }, {
                    mNextButton!!.isEnabled = true
                    try{                    showErrorDialog(this, this.getString(R.string.whoops) + " " + it.message)}catch (ex:Exception){}
                    onLoading(true)
                })

    }

    /**
     * Serves the fragments for the current page sequence. Its count is limited by cutOffPage, so
     * pages after the first unfinished required page are not exposed.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private var mPrimaryItem: Fragment? = null
        /**
         * A negative value is stored as Integer.MAX_VALUE, so getCount falls back to the sequence
         * size.
         */
        var cutOffPage: Int = 0
            set(cutOffPage) {
                var cutOffPage = cutOffPage
                if (cutOffPage < 0) {
                    cutOffPage = Integer.MAX_VALUE
                }
                field = cutOffPage
            }

        override fun getItem(i: Int): Fragment {
            // Each call builds a new fragment from the page in the current sequence.
            return mCurrentPageSequence!![i].createFragment()
        }

        override fun getItemPosition(`object`: Any): Int {
            // Only the fragment on screen is kept when notifyDataSetChanged runs. Every other
            // fragment reports POSITION_NONE, so it is recreated through getItem and reflects the
            // changed sequence.
            return if (`object` === mPrimaryItem) PagerAdapter.POSITION_UNCHANGED else PagerAdapter.POSITION_NONE
        }

        override fun getCount(): Int {
            if (mCurrentPageSequence == null) {
                // Before the sequence is set, the count is at most 1. With the initial cutOffPage
                // of 0 it is 0.
                return min(cutOffPage, 1)
            }
            return min(cutOffPage, mCurrentPageSequence!!.size)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            // Remembers the fragment on screen so getItemPosition can keep it.
            mPrimaryItem = `object` as Fragment
        }

    }

}
