/*
 * Runs a step-by-step wizard that collects a vehicle check request, asks the user to confirm the
 * price, and then requests an invoice and hands it to payment. onCreate reads the intent extras,
 * builds VinCheckModel, restores any saved model state and calls initilizePager. initilizePager
 * wires the pager adapter, the hidden step strip and the Next and Prev buttons, then registers the
 * activity for model callbacks. onPageTreeChanged and onPageDataChanged recompute the cut-off
 * page, which limits how many pages the adapter exposes. On the last page, Next leads through
 * prepareSubmit, submit and submitRequest to api.getInvoice and then PaymentApi.pay.
 */
package smf.kupiavto.mvp.vinCheck

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.model.AbstractWizardModel
import com.tech.freak.wizardpager.model.ModelCallbacks
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import com.tech.freak.wizardpager.ui.StepPagerStrip
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.payments.PaymentApi
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.models.VinCheckType
import smf.kupiavto.utils.myPager.MyPager

class VinCheckActivity : AppCompatActivity(), ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks{
    private var mPagerAdapter: MyPagerAdapter? = null
    private val model_key = "vin_check_request_model"
    private lateinit var mWizardModel : VinCheckModel
    private var mConsumePageSelectedEvent: Boolean = false
    private var mEditingAfterReview: Boolean = false
    private var mPager: ViewPager? = null
    private var mNextButton: TextView? = null
    private var mPrevButton: Button? = null
    private lateinit var mStepPagerStrip: StepPagerStrip
    private var mCurrentPageSequence: List<Page>? = null
    /**
     * Sent as post_code in the request only when the intent carried that extra; stays null
     * otherwise.
     */
    private var post_code: String? = null
    lateinit var hud: KProgressHUD
    lateinit var vinCheck : VinCheckType
    /**
     * Defaults to "kz" and is sent as country_code. It becomes "" if the "type" extra is present
     * but null; "ru" also selects the Russian conditions layout in submit.
     */
    var type = "kz"
    /**
     * When body_num is blank, asks the user to confirm. Continue copies the VIN into body_num and
     * moves on to checkChassi; the negative button only closes the dialog and leaves the wizard as
     * it is.
     */
    fun checkBodyNum() {
        if(mWizardModel.request.body_num.isNullOrBlank()){
            val builder = AlertDialog.Builder(this)
            builder.setTitle(AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_nomer_kuzova))
            builder.setMessage(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_ubeditesi_chto_u_vas_eto_pole_pustoe_v_teh_pasporte))
            builder.setPositiveButton(AvtoVseApplication.cx.resources.getString(R.string.continue_)) { dialog, which ->
                dialog.dismiss()
                mWizardModel.request.body_num = mWizardModel.request.vin
                checkChassi()
            }

            builder.setNegativeButton(AvtoVseApplication.cx.resources.getString(R.string.a_net_ya_ukazhu)) { dialog, which ->
                dialog.dismiss()
            }

            val alertDialog = builder.create()
            alertDialog.show()
        }else{
            checkChassi()
        }
    }
    /**
     * Same confirmation pattern for chassi_num, but Continue goes straight to submit without
     * filling the field, so a blank chassis number is sent as it is.
     */
    fun checkChassi() {
        if(mWizardModel.request.chassi_num.isNullOrBlank()){
            val builder = AlertDialog.Builder(this)
            builder.setTitle(AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_nomer_shassi))
            builder.setMessage(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_ubeditesi_chto_u_vas_eto_pole_pustoe_v_teh_pasporte))
            builder.setPositiveButton(AvtoVseApplication.cx.resources.getString(R.string.continue_)) { dialog, which ->
                dialog.dismiss()
                submit()
            }

            builder.setNegativeButton(AvtoVseApplication.cx.resources.getString(R.string.a_net_ya_ukazhu)) { dialog, which ->
                dialog.dismiss()
            }

            val alertDialog = builder.create()
            alertDialog.show()
        }else{
            submit()
        }
    }
    /**
     * Hides the soft keyboard attached to this view's window.
     */
    fun View.hideKeyboard() {
        val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
    /**
     * Must run after mWizardModel is created, because it registers this activity as the model's
     * listener and finishes by calling onPageTreeChanged to load the first page sequence.
     */
    fun initilizePager(){
        supportActionBar?.hide()
        findViewById<TextView>(R.id.toolbar_title).text = this.title
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }
        mWizardModel.registerListener(this)
        mPagerAdapter =MyPagerAdapter(supportFragmentManager)
        mPager = findViewById<MyPager>(R.id.pager).apply {
            adapter = mPagerAdapter
        }
        // Swiping is disabled; pages change only through the buttons
        findViewById<View>(R.id.pager).setOnTouchListener { v, event ->
            true
        }
        mStepPagerStrip = findViewById<StepPagerStrip>(R.id.strip)
        // The strip can report a position past the pages the adapter exposes, so it is clamped to
        // count - 1 before the pager is moved.
        mStepPagerStrip.setOnPageSelectedListener { position ->
            val position = Math.min(this.mPagerAdapter!!.count - 1, position)
            if (this.mPager!!.currentItem != position) {
                this.mPager!!.currentItem = position
            }
        }
        // The strip stays hidden but is still told the page count and current page, so its state
        // tracks the pager.
        mStepPagerStrip.visibility = View.GONE
        mNextButton = findViewById<TextView>(R.id.next_button)
        mPrevButton = findViewById<Button>(R.id.prev_button)

        mPager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mStepPagerStrip.setCurrentPage(position)

                // Skips exactly one selection event, the one caused by the jump in
                // onEditScreenAfterReview. Without this, mEditingAfterReview would be cleared
                // straight away.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false
                    return
                }

                mEditingAfterReview = false
                updateBottomBar()
            }
        })
        mNextButton!!.setOnClickListener { v ->
            val selPage = mCurrentPageSequence!![this.mPager!!.currentItem]
            // Cast so that validate() can be called when the current page is not completed yet.
            val currPage = this.mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface
            val pageItm = mPager!!.currentItem

            // On the last page, Next does nothing until that page is completed, and then starts
            // the submit flow.
            if (pageItm == mCurrentPageSequence!!.size - 1) {
                if (selPage.isCompleted) {
                    prepareSubmit()
                }
            } else {
                // After editing from the review, Next returns to the last exposed page instead of
                // stepping forward by one.
                if (this.mEditingAfterReview) {
                    this.mPager!!.setCurrentItem(this.mPagerAdapter!!.count - 1)
                } else {
                    BaseActivity.showLog("nextButton", "[" + selPage.title + "] isCompleted: " + selPage.isCompleted)
                    if (selPage.isCompleted) {

                    BaseActivity.hideKeyboard(this@VinCheckActivity,findViewById<ViewPager>(R.id.pager))
                    this.mPager!!.currentItem = this.mPager!!.currentItem + 1

                    } else {
                        currPage.validate()
                    }
                }
            }
        }
        mPrevButton!!.setOnClickListener { mPager!!.currentItem = mPager!!.currentItem - 1 }

        onPageTreeChanged()
        updateBottomBar()
    }

    /**
     * Finds the first page that is required but not completed and stores its index as the
     * adapter's cut-off, or the sequence size if there is none. For example, with pages A, B and C
     * where only B is required and incomplete, the cut-off is 1 and the adapter count becomes
     * min(1, 3) = 1. Returns true only when the stored value changed, so callers refresh the pager
     * only then.
     */
    private fun recalculateCutOffPage(): Boolean {
        var cutOffPage = mCurrentPageSequence!!.size
        for (i in mCurrentPageSequence!!
            .indices) {
            val page = mCurrentPageSequence!![i]
            if (page.isRequired && !page.isCompleted) {
                cutOffPage = i
                break
            }
        }

        if (this.mPagerAdapter!!.cutOffPage != cutOffPage) {
            this.mPagerAdapter!!.cutOffPage = cutOffPage
            return true
        }

        return false
    }

    private fun updateBottomBar() {
        val position = mPager!!.currentItem
        val size = mCurrentPageSequence!!.size
        // The last page turns Next into a green pay button. Other pages show the blue button,
        // labelled with the prev string while editing after review.
        if (position == size - 1) {
            mNextButton!!.text = AvtoVseApplication.cx.resources.getString(R.string.pay)
            mNextButton!!.setBackgroundResource(R.drawable.btn_green)
        } else {
            val next = AvtoVseApplication.cx.resources.getString(R.string.next)
            mNextButton!!.setText(if (mEditingAfterReview) AvtoVseApplication.cx.resources.getString(R.string.prev) else next)

            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
            val v = TypedValue()

            // Next is disabled only when the pager sits exactly on the cut-off index.
            mNextButton!!.isEnabled = position != mPagerAdapter!!.cutOffPage
        }
        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragmentList = supportFragmentManager.fragments
        // Results are passed on to every fragment, and only when data is non-null; results without
        // data stop at super.
        if(data!=null) for (fragment in fragmentList) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        this.title = AvtoVseApplication.cx.resources.getString(R.string.a_proveriti_avto_na_dtp)
        // The layout and the intent extras are handled before super.onCreate; mWizardModel has to
        // exist before initilizePager.
        setContentView(R.layout.activity_wizard)
        if(intent.hasExtra("type")){
            type = intent.getStringExtra("type")?: ""
        }
        if(intent.hasExtra("vinCheck")){
            vinCheck = intent.getSerializableExtra("vinCheck") as VinCheckType
        }else{
            finish()
        }
        mWizardModel = VinCheckModel(this)
        // The saved model is loaded first. Values from the "car" extra are applied afterwards, so
        // vin and grnz from the intent overwrite the restored ones.
        savedInstanceState?.getBundle(model_key)?.let { mWizardModel.load(it) }

        if(intent.hasExtra("car")){
            val car = intent.getSerializableExtra("car") as Car
            mWizardModel.request.vin = car.vin
            mWizardModel.request.grnz = car.govNumber
        }
        if(intent.hasExtra("post_code")){
            post_code = intent.getStringExtra("post_code")?: ""
        }
        super.onCreate(savedInstanceState)
        initilizePager()
        ReportStats.report("vin_check_started").send()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWizardModel!!.unregisterListener(this)
    }

    /**
     * Searches from the last page backwards, so if keys repeat, the last page with the matching
     * key is chosen. An unknown key changes nothing.
     */
    override fun onEditScreenAfterReview(key: String) {
        var i = mCurrentPageSequence!!.size - 1
        while (i >= 0) {
            val page = mCurrentPageSequence!![i]
            if (page.key == key) {
                // Set before currentItem changes so that the onPageSelected this jump triggers is
                // consumed instead of clearing the editing flag.
                mConsumePageSelectedEvent = true
                mEditingAfterReview = true
                mPager!!.currentItem = i
                updateBottomBar()
                break
            }
            i--
        }
    }

    override fun onGetModel(): AbstractWizardModel {
        return mWizardModel!!
    }

    override fun onGetPage(key: String): Page {
        return mWizardModel!!.findByKey(key)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home asks the user to confirm leaving first. Either way, the item is then passed on to
        // super.
        if (item.itemId == android.R.id.home) {
            MaterialDialog.Builder(this@VinCheckActivity)
                .title(AvtoVseApplication.cx.resources.getString(R.string.a_vashi_izmeneniya_budut_poteryany))
                .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystitelino_hotite_vyyti))
                .positiveText(R.string.yes)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        onBackPressed()
                        dialog.dismiss()
                    }
                }).negativeText(R.string.no)
                .onNegative(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        dialog.dismiss()
                    }
                }).show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only changes to required pages can move the cut-off, so other pages do not refresh the
     * pager.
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
     * Takes a fresh page sequence from the model. The cut-off has to be recalculated before
     * notifyDataSetChanged, because getCount reads it.
     */
    override fun onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel!!.currentPageSequence
        recalculateCutOffPage()
        mStepPagerStrip.setPageCount(mCurrentPageSequence!!.size)
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
    }

    /**
     * Permission results are forwarded to every fragment in the support fragment manager.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val fragmentList = supportFragmentManager.fragments
        for (fragment in fragmentList) {
            fragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under model_key, the same key onCreate reads back from savedInstanceState.
        outState.putBundle(model_key, mWizardModel!!.save())
    }

    fun prepareSubmit() {
            submit()
    }

    fun submit(){
        // Shows the conditions dialog. Proceed sends the request, while Cancel closes the whole
        // activity rather than only the dialog.
        val layoutId = if(type=="ru") R.layout.dialog_vin_check_conditions_ru else R.layout.dialog_vin_check_conditions
        val diaog = MaterialDialog.Builder(this@VinCheckActivity).customView(layoutId,false).show()
        val v = diaog.view
        val proceed_btn = v.findViewById<LinearLayout>(R.id.proceed)
        val cancel_btn = v.findViewById<TextView>(R.id.textViewPostTypesCancel)
        val priceElement = v.findViewById<TextView>(R.id.priceText)
        // The price line joins the resource text with vinCheck.price and the currency symbol,
        // separated by spaces.
        priceElement.text = AvtoVseApplication.cx.resources.getString(R.string.a_stoimosti_zaprosa_190_rubley) + " " + vinCheck.price + " " + vinCheck.currency.symbol
        proceed_btn.setOnClickListener {
            diaog.dismiss()
            submitRequest()
        }
        cancel_btn.setOnClickListener {
            diaog.dismiss()
            finish()
        }
    }
    /**
     * Builds {"command":"vin_report","params":{...}} and shows the HUD until the call ends either
     * way.
     */
    fun submitRequest(){
        triggerHud(true)
        ReportStats.report("vin_check_finished").send()
        val jsonCommand = JSONObject()
        val params = JSONObject()
        jsonCommand.put("command", "vin_report")
        // params is added before it is filled; this works because JSONObject keeps the reference,
        // and toString serializes its current contents.
        jsonCommand.put("params", params)
        params.put("grnz", mWizardModel!!.request.grnz)
        params.put("vin", mWizardModel!!.request.vin)
        params.put("noVin", mWizardModel!!.noVin)
        params.put("chassi_num", mWizardModel!!.request.chassi_num)
        params.put("body_num", mWizardModel!!.request.body_num)
        params.put("processInvoice", true)
        params.put("country_code", type)
        // post_code is added only when it is non-null, so the key is left out when the intent had
        // no such extra.
        if(post_code!=null) params.put("post_code",post_code)
        val DataStr = jsonCommand.toString()
        BaseActivity.showLog("DataStr",DataStr)
        // The network call runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can touch views and show toasts.
        AvtoVseApplication.api.getInvoice(DataStr).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                triggerHud(false)

                // A missing status or any status other than 200 shows the server message. Only 200
                // goes on to payment, which finishes the activity through its callback.
                if(it.status==null || it.status!=200){
                    BaseActivity.showToast(this@VinCheckActivity, it.message)
                }else{
                    BaseActivity.showToast(this@VinCheckActivity,AvtoVseApplication.cx.resources.getString(R.string.a_zayavka_uspeshno_sformirovana))
                    PaymentApi.pay(this@VinCheckActivity,it.invoice!!) {
                        finish()
                    }
                }
            },{
                triggerHud(false)
                // A failed call also hides the HUD; the toast text is empty when the error has no
                // localized message.
                BaseActivity.showToast(this@VinCheckActivity, it.localizedMessage ?: "")
            })
    }

    /**
     * Builds the HUD once on first use and reuses it afterwards, and enables buttonPenaltyIINCheck
     * only while not loading. Any exception raised inside, for example from a view lookup, is
     * ignored.
     */
    fun triggerHud(loading: Boolean) {
        try {
            if (loading) {
                if (!::hud.isInitialized) {
                    hud = KProgressHUD.create(this@VinCheckActivity)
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
                if (::hud.isInitialized) hud.dismiss()
                findViewById<Button>(R.id.buttonPenaltyIINCheck).isEnabled = true
            }
        }catch (e : Exception){

        }

    }
    /**
     * Exposes only pages before the cut-off and rebuilds pages from mCurrentPageSequence.
     */
    inner class MyPagerAdapter internal constructor(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Starts at 0, so getCount returns 0 until recalculateCutOffPage sets a real value.
         */
        private var mCutOffPage: Int = 0
        private var mPrimaryItem: Fragment? = null

        var cutOffPage: Int
            get() = mCutOffPage
            set(cutOffPage) {
                // A negative cut-off is stored as Integer.MAX_VALUE, which lifts the limit so
                // getCount falls back to the sequence size.
                mCutOffPage = if (cutOffPage < 0) {
                    Integer.MAX_VALUE
                } else {
                    cutOffPage
                }
            }

        override fun getCount(): Int {
            // Returns the smaller of the cut-off and the page count; a null sequence counts as 1
            // page. For example, a cut-off of 2 with 5 pages gives 2.
            return Math.min(mCutOffPage, if (mCurrentPageSequence == null) 1 else mCurrentPageSequence!!.size)
        }

        override fun getItem(i: Int): Fragment {
            return mCurrentPageSequence!![i].createFragment()
        }

        /**
         * Every fragment except the current one reports POSITION_NONE, so notifyDataSetChanged
         * rebuilds it from the updated sequence.
         */
        override fun getItemPosition(`object`: Any): Int {
            return if (`object` === mPrimaryItem)
            // Re-use the current fragment (its position never changes)
                PagerAdapter.POSITION_UNCHANGED
            else
                PagerAdapter.POSITION_NONE
        }

        /**
         * Records the displayed fragment so that getItemPosition can keep it in place.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            mPrimaryItem = `object` as Fragment
        }
    }
}
