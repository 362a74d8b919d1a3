/*
 * Runs a multi-step wizard that collects a car question and sends it to the server as a JSON
 * command. onCreate fills a CreateCarQuestionWizardModel from intent extras, registers the
 * activity as its listener, and shows the model's current page sequence in a ViewPager through the
 * inner adapter. The adapter exposes only the pages before the first required page that is not
 * completed. That cut-off is recomputed whenever page data or the page tree changes, and
 * updateBottomBar keeps the next/publish and back buttons in step with the pager position. On the
 * last page, a completed step leads to prepareSubmit, which posts the request on an IO thread and
 * shows the outcome on the main thread.
 */
package smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion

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
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.model.AbstractWizardModel
import com.tech.freak.wizardpager.model.ModelCallbacks
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import com.tech.freak.wizardpager.ui.StepPagerStrip

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Car
import smf.kupiavto.model.Post
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.model.Value
import smf.kupiavto.modelData.mappers.CarMapper
import smf.kupiavto.mvp.common.ReviewApi
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.utils.myPager.MyPager

/**
 * The wizard-pager library calls back into this activity in three ways: the model calls
 * onPageDataChanged and onPageTreeChanged, page fragments call onGetModel and onGetPage, and the
 * review fragment calls onEditScreenAfterReview.
 */
class CreateCarQuestionWizardActivity : AppCompatActivity(), ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {

    private var car: Car? = null
    private var post: Post? = null
    /**
     * Created on first use in triggerHud and reused afterwards; the dismiss path checks
     * isInitialized, so hiding before any show does not throw.
     */
    lateinit var hud: KProgressHUD
    /**
     * Key under which onSaveInstanceState stores the model's bundle and onCreate reads it back.
     */
    private val model_key = "create_car_question_wizard_model"
    private lateinit var mWizardModel: CreateCarQuestionWizardModel

    private var mStepPagerStrip: StepPagerStrip? = null
    private var mPager: ViewPager? = null
    private var mPagerAdapter: MyPagerAdapter? = null

    private var mNextButton: TextView? = null
    private var mPrevButton: Button? = null

    /**
     * Filled by onPageTreeChanged and null before that, so every `!!` use here depends on onCreate
     * calling onPageTreeChanged before updateBottomBar or any button click.
     */
    private var mCurrentPageSequence: List<Page>? = null

    /**
     * True after the user returns from the review screen to edit a page; the next button then
     * jumps straight to the last reachable page. Any ordinary page selection clears it.
     */
    private var mEditingAfterReview: Boolean = false

    /**
     * One-shot flag that makes the next onPageSelected skip its reset, so the edit-after-review
     * state set by onEditScreenAfterReview survives the page change it triggers.
     */
    private var mConsumePageSelectedEvent: Boolean = false


    var postType: Int = 3
    var carType: String = "AUTOMOBILE"

    /**
     * Returns true only when the cut-off actually changes, so callers refresh the adapter only
     * then. For example, with 5 pages where page 2 is required and not completed, the cut-off
     * becomes 2 and the adapter shows pages 0 and 1. If no required page is incomplete, the
     * cut-off equals the sequence size.
     */
    private fun recalculateCutOffPage(): Boolean {
        // Cut off the pager adapter at first required page that isn't completed

        var cutOffPage = mCurrentPageSequence!!.size
        for (i in 0 until mCurrentPageSequence!!.size) {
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

    private fun updateBottomBar() {
        val position = mPager!!.currentItem
        // The last page of the full sequence turns the next button into a green publish button,
        // and it stays enabled whatever the cut-off is.
        if (position == mCurrentPageSequence!!.size - 1) {
            mNextButton!!.text = AvtoVseApplication.cx.resources.getString(R.string.publish)
            mNextButton!!.setBackgroundResource(R.drawable.btn_green)
        } else {
            mNextButton!!.setText(if (mEditingAfterReview) R.string.prev else R.string.next)
            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
            TypedValue()
            // Disabled only when the pager position equals the cut-off index.
            mNextButton!!.isEnabled = position != mPagerAdapter!!.cutOffPage

        }
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the bottom bar
        // does not shift on page 0.
        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE


    }

    fun View.hideKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Steps forward one page at a time up to index 8 or the last reachable page, whichever is
     * smaller, then requests index 8. With a count of 5 the loop stops at 4, and ViewPager clamps
     * the final index to its last page.
     */
    fun jumpToManualPage(){
        BaseActivity.hideKeyboard(this, findViewById<ViewPager>(R.id.pager))
        if (mPager != null) {
            while (mPager!!.currentItem < Math.min(8, mPagerAdapter!!.count - 1)){
                val page = mCurrentPageSequence!![mPager!!.currentItem]
                val item = mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface
                mPager!!.currentItem = mPager!!.currentItem+1
            }
        }
        mPager!!.currentItem = 8
    }
    /**
     * On the last page, a completed step submits and an incomplete one calls validate on the
     * page's fragment. On other pages, edit-after-review mode jumps to the end; otherwise the
     * pager advances only if the current page is completed.
     */
    fun nextPage() {
        var position = mCurrentPageSequence!![mPager!!.currentItem]
        val item = mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface
        if(mPager!!.currentItem == this!!.mCurrentPageSequence!!.size-1){
            if(position.isCompleted){
                BaseActivity.hideKeyboard(this, findViewById<ViewPager>(R.id.pager))
                this@CreateCarQuestionWizardActivity.prepareSubmit()
            }
            else{
                item.validate()
            }
        }
        else{
            if (mEditingAfterReview) {
                // Jumps to the last reachable page (count − 1). While a cut-off is in force, that
                // page can come before the publish page.
                mPager!!.currentItem = mPagerAdapter!!.count - 1
            } else {
                BaseActivity.showLog("nextButton", "[${position.title}] isCompleted: ${position.isCompleted}")
                if(position.isCompleted){
                    BaseActivity.hideKeyboard(this, findViewById<ViewPager>(R.id.pager))
                    mPager!!.currentItem = mPager!!.currentItem + 1
                }
                else{
                    item.validate()
                }
            }
        }
    }

    /**
     * Passes results to every attached fragment, but only when data is non-null. A result without
     * data reaches no fragment.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        val fragments = supportFragmentManager.fragments
        if (data != null)
            for (cf in fragments)
                cf.onActivityResult(requestCode, resultCode, data)

    }


    /**
     * The model is built and filled before super.onCreate, so it already exists when restored
     * fragments ask for it through onGetModel or onGetPage.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        var title = AvtoVseApplication.cx.resources.getString(R.string.a_zadati_vopros)
        mWizardModel = CreateCarQuestionWizardModel(this)
        mWizardModel.type = postType

        // A feedPost extra means an existing question is being edited: its text, category and car
        // are copied into the model, and the title string changes.
        if (this.intent.hasExtra("feedPost")) {
            val feedPost = this.intent.getSerializableExtra("feedPost") as FeedPost
            mWizardModel.setQuestionText(feedPost.text!!)
            mWizardModel.setPartsCategory(feedPost.carQuestion!!.category!!)
            mWizardModel.post.car = feedPost.carQuestion!!.car!!
            title =  AvtoVseApplication.cx.resources.getString(R.string.a_izmeniti_vopros)
        }
        if (this.intent.hasExtra("parts")) {
            mWizardModel.setParts(true)
        }
        if (this.intent.hasExtra("car")) {
            car = intent.getSerializableExtra("car") as Car
            mWizardModel.post.car = car!!
            if (car!!.images != null && (!car!!.images!!.isEmpty())) {
                val images: ArrayList<Value> = ArrayList<Value>()
                for (image in car!!.images!!) {
                    // Each car image becomes a Value with the same code and sizes and an empty
                    // second field. prepareSubmit later sends only these codes.
                    images.add(Value(image.code, "", image.big, image.small, image.filtered, image.normal))

                }
                mWizardModel.photos = images
            }
        }
        // Applied after the feedPost prefill, so this text wins when both extras are present.
        if (this.intent.hasExtra("questionText")) {
            mWizardModel.setQuestionText(intent.getStringExtra("questionText") ?: "")
        }
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wizard)
        supportActionBar?.hide()
        var toolbar = findViewById<TextView>(R.id.toolbar_title)
        toolbar.text = title
        val back=findViewById<ImageView>(R.id.toolbar_back_image)
        back.setOnClickListener {
            this@CreateCarQuestionWizardActivity.finish()
        }

        // Saved model state is loaded after the intent prefill and so overrides it on recreation.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle(model_key)!!)
        }

        mWizardModel.registerListener(this)

        mPagerAdapter = MyPagerAdapter(supportFragmentManager)
        mPager = findViewById<MyPager>(R.id.pager) as MyPager
        mPager!!.adapter = mPagerAdapter
        // The listener consumes every touch, so swiping cannot change pages. Navigation happens
        // only through the buttons and code.
        findViewById<View>(R.id.pager).setOnTouchListener { v, event -> true }

        mStepPagerStrip = findViewById(R.id.strip)!!
        mStepPagerStrip!!.setOnPageSelectedListener { position ->
            val position = Math.min(mPagerAdapter!!.getCount() - 1, position)
            if (mPager!!.currentItem != position) {
                mPager!!.currentItem = position
            }
        }
        mStepPagerStrip!!.visibility = View.GONE

        mNextButton = findViewById<View>(R.id.next_button) as TextView
        mPrevButton = findViewById<View>(R.id.prev_button) as Button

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

        mNextButton!!.setOnClickListener {
            nextPage()
        }

        mPrevButton!!.setOnClickListener {
            prevPage()
        }



        // Must come before updateBottomBar, which dereferences mCurrentPageSequence and the
        // adapter's cut-off.
        onPageTreeChanged()
        updateBottomBar()

        // A non-empty car code jumps to index 10; otherwise an edited feedPost jumps to 21.
        // ViewPager clamps either index to count − 1 when the cut-off is earlier.
        if (mWizardModel.post.car.code.length > 0) {
            if(mPager!=null)
                mPager!!.setCurrentItem(10, true)
        } else {
            if(this.intent.hasExtra("feedPost")) {
                if(mPager!=null)
                    mPager!!.setCurrentItem(21, true)
            }
        }
        ReportStats.report("post_create").param("type", "question").send()

    }

    public override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the model from calling back into a destroyed activity.
        mWizardModel.unregisterListener(this)
    }

    override fun onGetModel(): AbstractWizardModel {
        return mWizardModel
    }

    /**
     * Searches from the last page backwards for the matching key. The flags are set before moving
     * the pager so that onPageSelected consumes the event instead of clearing edit mode. If no key
     * matches, nothing changes.
     */
    override fun onEditScreenAfterReview(key: String) {
        var i = mCurrentPageSequence!!.size - 1
        while (i >= 0) {
            if (mCurrentPageSequence!![i].key == key) {
                mConsumePageSelectedEvent = true
                mEditingAfterReview = true
                mPager!!.currentItem = i
                updateBottomBar()
                break
            }
            i--
        }
    }

    /**
     * Only a required page can move the cut-off, and the adapter and buttons refresh only when it
     * actually moved.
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
     * Called from onCreate and by the model whenever its branching changes the page list. It
     * refreshes the sequence, cut-off, strip count, adapter and buttons, in that order.
     */
    override fun onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.currentPageSequence
        recalculateCutOffPage()
        mStepPagerStrip!!.setPageCount(mCurrentPageSequence!!.size)
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
    }

    override fun onGetPage(key: String): Page {
        return mWizardModel.findByKey(key)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The home button asks for confirmation, and only "yes" leads to onBackPressed. super is
        // still called for every item.
        if (item.itemId == android.R.id.home) {
            val dialog = MaterialDialog.Builder(this)
            dialog.title(
                    AvtoVseApplication.cx.resources.getString(R.string.a_vashi_izmeneniya_budut_poteryany))
                    .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystitelino_hotite_vyyti))
                    .positiveText(R.string.yes)
                    .onPositive { dialogQuestion, which ->
                        onBackPressed()
                        dialogQuestion.dismiss()
                    }
                    .negativeText(R.string.no)
                    .onNegative { dialogNo, which -> dialogNo.dismiss() }
                    .show()

        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // Forwards permission results to every attached fragment, because the page fragments are
        // the ones that request permissions.
        val fragments = supportFragmentManager.fragments
        for (cf in fragments)
            cf.onRequestPermissionsResult(requestCode, permissions, grantResults)


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(model_key, mWizardModel.save())
    }

    fun prevPage() {
        // At position 0 ViewPager clamps the result to 0; the back button is invisible there
        // anyway.
        mPager!!.currentItem = mPager!!.currentItem - 1
    }

    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private var mPrimaryItem: Fragment? = null
        /**
         * A negative value is stored as Integer.MAX_VALUE, meaning no cut-off. It starts at 0, so
         * getCount returns 0 until the first recalculation.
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
            // Builds a new fragment from the page at index i of the current sequence.
            return mCurrentPageSequence!![i].createFragment()
        }

        /**
         * Only the primary fragment keeps its position. All others report POSITION_NONE, so
         * notifyDataSetChanged rebuilds them from the possibly changed sequence.
         */
        override fun getItemPosition(`object`: Any): Int {
            return if (`object` === mPrimaryItem)
            // Re-use the current fragment (its position never changes)
                POSITION_UNCHANGED
            else
                POSITION_NONE
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            // Remembers the fragment the pager currently shows, so getItemPosition can keep it
            // across notifyDataSetChanged.
            mPrimaryItem = `object` as Fragment
        }

        override fun getCount(): Int {
            // The count is the smaller of the cut-off and the sequence size, or 1 when there is no
            // sequence yet. For example, a cut-off of Integer.MAX_VALUE with 12 pages gives 12,
            // and a cut-off of 3 gives 3.
            return Math.min(cutOffPage, if (mCurrentPageSequence == null)
                1
            else
                mCurrentPageSequence!!.size)
        }
    }


    /**
     * Shows a short toast, then an error dialog with the given message appended to the whoops
     * string.
     */
    fun onError(message: String) {
        val toast = Toast.makeText(this, this.getString(R.string.success_added_post), Toast.LENGTH_SHORT)
        toast.show()
       BaseActivity.showErrorDialog(this@CreateCarQuestionWizardActivity, getString(R.string.whoops) + " " + message)

    }
    fun onLoaded(message: String) {
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.show()
       // The dialog callback receives an untyped result cast to Int. Only 200 finishes the
       // activity, and any other code leaves it open.
       BaseActivity.showSuccessDialog(this@CreateCarQuestionWizardActivity, this.getString(R.string.success_added_parts),{t: Any? ->

            val response=t as Int
            when(response) {
                200 -> {
                    finish()
                }
            }
        })

    }
    /**
     * Swaps the progress bar and the next button. prepareSubmit calls this with true after every
     * response or error, so the next button reappears.
     */
    fun onLoading(isDone: Boolean) {
        if (isDone) {
            val progressState=findViewById<ProgressBar>(R.id.kaskoProgressBar)
            progressState.visibility=View.GONE
            val btn_next=findViewById<TextView>(R.id.next_button)
            btn_next.visibility=View.VISIBLE
        } else {
            val progressState=findViewById<ProgressBar>(R.id.kaskoProgressBar)
            progressState.visibility=View.VISIBLE
            val btn_next=findViewById<TextView>(R.id.next_button)
            btn_next.visibility=View.GONE
        }
    }

    /**
     * Builds {"command":"submitCarQuestion","params":{...}} from the model and sends it as one
     * string. The HUD is shown first and hidden on every outcome.
     */
    fun prepareSubmit(){
        triggerHud(true)
        ReportStats.report("post_created").param("type", "question").send()

        val data = mWizardModel
        val commandObject=JsonObject()
        val paramsObject=JsonObject()
        commandObject.addProperty("command", "submitCarQuestion")
        commandObject.add("params", paramsObject)
        paramsObject.addProperty("car_type", data.carType)
        // Only an edit launched with a feedPost extra includes that post's code.
        if (intent.hasExtra("feedPost")) paramsObject.addProperty("code", (intent.getSerializableExtra("feedPost") as FeedPost).code)
        // Photos are sent as an array of image codes. The key is omitted when photos is null and
        // sent as an empty array when the list is empty.
        if (data.photos != null) {
            val imagesCodesArray = JsonArray()
            for (value in data.photos!!) {
                imagesCodesArray.add(value.code)
            }
            paramsObject.add("images", imagesCodesArray)

        }
        val gson = Gson()
        if (data.post.car != null) {
            // The car is mapped, serialised with Gson and parsed back into a JsonElement, so it
            // nests as an object rather than as a quoted string.
            paramsObject.add("car", JsonParser.parseString(gson.toJson(CarMapper.buildJson(data.post.car))))

        }
        paramsObject.addProperty("questionText", data.getQuestionText())
        // The parts flag selects PART, which also carries the VIN; otherwise the type is SERVICE
        // with no VIN.
        if (data.getParts()) {
            paramsObject.addProperty("type", "PART")
            paramsObject.addProperty("vin", data.getVin())
        } else {
            paramsObject.addProperty("type", "SERVICE")
        }
        // Sends the category's identifier only, so the model must already hold a parts category
        // when this runs.
        paramsObject.addProperty("partsCategory_id", data.getPartsCategory().identifier)
        val DataStr = commandObject.toString()
        BaseActivity.showLog("DataStr", DataStr)

        // The request runs on the IO scheduler and both callbacks run on the main thread, where
        // they can touch views.
        AvtoVseApplication.api
                .submitResponse(DataStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    response: ServerResponse ->
                    if (response.status == 200) {
                        triggerHud(false)
                        BaseActivity.showSuccessDialog(this, this.getString(R.string.success_added_question), {
                            ReviewApi.requestForReview(this@CreateCarQuestionWizardActivity)
                                    .addOnSuccessListener {
                                        this@CreateCarQuestionWizardActivity.finish()
                                    }
                                    .addOnFailureListener {  this@CreateCarQuestionWizardActivity.finish()}
                        })
                    } else {
                        triggerHud(false)
                        BaseActivity.showErrorDialog(this@CreateCarQuestionWizardActivity, this.getString(R.string.whoops) + " " + response.message)
                    }
                    onLoading(true)
                }, {
                    error ->
                    try {
                        triggerHud(false)
                        BaseActivity.showErrorDialog(this@CreateCarQuestionWizardActivity, this.getString(R.string.whoops) + " " + error.message)
                    } catch (e: Exception) {
                    }
                    onLoading(true)
                })
    }

    /**
     * Shows or hides the HUD and disables or re-enables the button while the request is pending.
     * Any exception in either branch is swallowed.
     */
    fun triggerHud(visible:Boolean){

        try {
            if (visible) {
                if (!this@CreateCarQuestionWizardActivity::hud.isInitialized) {
                    hud = KProgressHUD.create(this@CreateCarQuestionWizardActivity)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                            .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_sohranyaem_vashe_obiyavlenie_i_avto))
                            .setCancellable(true)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                }
                hud.show()
                val btn=findViewById<Button>(R.id.buttonPenaltyIINCheck)
                btn.isEnabled=false
            } else {
                // Dismisses only a HUD that was created, so hiding before any show is harmless.
                if (this@CreateCarQuestionWizardActivity::hud.isInitialized) {
                    hud.dismiss()
                }
                val btn=findViewById<Button>(R.id.buttonPenaltyIINCheck)
                btn.isEnabled=true
            }
        } catch (ignored: Exception) {

        }

    }
}
