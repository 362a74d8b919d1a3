/*
 * Runs a multi-step wizard for adding a vehicle to the garage, built on a wizard-pager library.
 * CreateCarModel supplies the page sequence, and MyPagerAdapter shows one fragment per page in a
 * ViewPager. The activity listens to model callbacks to work out how far the user may move
 * forward. The next button advances only when the current page reports itself completed; otherwise
 * it asks the page to validate. On the last page it sends an "addCar" JSON command through the
 * application API with RxJava, and model state survives recreation under model_key.
 */
package smf.kupiavto.mvp.garage.wizard

import android.app.Activity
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
import smf.kupiavto.model.Image
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.model.Value
import smf.kupiavto.modelData.mappers.CarMapper
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.utils.myPager.MyPager

class CreateCarActivity : AppCompatActivity(), ModelCallbacks,
    PageFragmentCallbacks, ReviewFragment.Callbacks {
    private var mPager: ViewPager? = null

    private var mPagerAdapter: MyPagerAdapter? = null
    private lateinit var mWizardModel: CreateCarModel
    private val model_key = "create_car_model"
    /**
     * One-shot flag set by onEditScreenAfterReview so that the onPageSelected event caused by its
     * own jump keeps mEditingAfterReview true instead of resetting it and redrawing the bar.
     */
    private var mConsumePageSelectedEvent = false
    private var car: Car? = null


    private var mStepPagerStrip: StepPagerStrip? = null

    private var mNextButton: TextView? = null

    private var mPrevButton: Button? = null
    /**
     * Snapshot of the model's page list taken in onPageTreeChanged; it is null until then and most
     * methods force-unwrap it, so onPageTreeChanged must run before updateBottomBar, the click
     * handlers or the adapter's getItem.
     */
    private var mCurrentPageSequence: List<Page>? = null
    /**
     * While true, the next button jumps back to the last adapter page instead of stepping forward,
     * and its label shows R.string.prev.
     */
    private var mEditingAfterReview = false
    /**
     * Defaults to "AUTOMOBILE" and is replaced by the intent extra; saveCar writes it into
     * car.subCarType.type and uses it to pick the success message.
     */
    var carType = "AUTOMOBILE"


    /**
     * Finds the first required page that is not completed, or uses the sequence size if every
     * required page is done. For example, with 4 pages where index 2 is required and incomplete,
     * cutOffPage becomes 2 and the adapter exposes only pages 0 and 1.
     */
    private fun recalculateCutOffPage(): Boolean {
        // Cut off the pager adapter at first required page that isn't completed
        var cutOffPage = mCurrentPageSequence!!.size
        for (i in mCurrentPageSequence!!.indices) {
            val page = mCurrentPageSequence!![i]
            if (page.isRequired && !page.isCompleted) {
                cutOffPage = i
                break
            }
        }
        // Returns true only on a real change, so callers refresh the adapter and bar only when the
        // reachable range moved.
        if (mPagerAdapter!!.cutOffPage != cutOffPage) {
            mPagerAdapter!!.cutOffPage = cutOffPage
            return true
        }
        return false
    }

    /**
     * Turns the next button into a green Finish on the last page of the sequence. On other pages
     * it shows Next or Prev and is disabled when the current position equals the adapter's
     * cut-off.
     */
    private fun updateBottomBar() {
        val position = mPager!!.currentItem
        val last = mCurrentPageSequence!!.size - 1

        if (position == last) {
            mNextButton!!.setText(R.string.finish)
            mNextButton!!.setBackgroundResource(R.drawable.btn_green)
        } else {
            mNextButton!!.setText(if (mEditingAfterReview) R.string.prev else R.string.next)
            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
            val v = TypedValue()
            mNextButton!!.isEnabled = position != mPagerAdapter!!.cutOffPage
        }
        // Prev is hidden, but still takes up its space, on the first page.
        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Extension that is visible only inside this activity; it hides the soft keyboard attached to
     * this view's window.
     */
    fun View.hideKeyboard() {
        val inputMethodManager = context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    lateinit var hud: KProgressHUD
    /**
     * Mirrors the loading state into the model's updatingGrnz. The HUD is built lazily the first
     * time it is needed and reused after that, and dismiss is guarded because the lateinit hud may
     * never have been created.
     */
    fun loadingGrnzIndicator(loading: Boolean){
        mWizardModel.updatingGrnz = loading
        if(loading) {
            if(!::hud.isInitialized){
                hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                    .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_dobavlyaem_avto_v_vash_garazh))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
            }
            hud.show()
        }else{
            if(::hud.isInitialized)
                hud.dismiss()
        }
    }

    /**
     * Results are forwarded to every attached fragment only when data is non-null, so a result
     * with null data never reaches the pages.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        var fragments= supportFragmentManager.fragments
        if (data != null) {
            for (f in fragments) {
                f.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Types other than the three handled below keep this default title.
        var toolbarTitle: String? = AvtoVseApplication.cx.resources.getString(R.string.a_dobaviti_avto_v_garazh)

        if(intent.hasExtra("carType")){
            carType = intent.getSerializableExtra("carType") as String
            when (carType) {
                "AUTOMOBILE" -> toolbarTitle=AvtoVseApplication.cx.resources.getString(R.string.a_dobaviti_avto_v_garazh)
                "MOTORBIKE" -> toolbarTitle=AvtoVseApplication.cx.resources.getString(R.string.a_dobaviti_moto_tehniku)
                "COMMERCIAL" -> toolbarTitle=AvtoVseApplication.cx.resources.getString(R.string.a_dobaviti_kommercheskiy_transport)
            }
        }

        // Created before super.onCreate so that it already exists if fragments restored during
        // that call ask for the model or a page through onGetModel or onGetPage.
        mWizardModel = CreateCarModel(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wizard)

        // An editing intent prefills the model with the given car and turns its images into Value
        // objects with an empty filename; with no images, the model's photos stay at their
        // default.
        if(intent.hasExtra("car")){
            car = intent.getSerializableExtra("car") as Car
            mWizardModel.car = car!!
            if(car!!.images!=null && !car!!.images.isEmpty()){
                var valueList: ArrayList<Value> = arrayListOf()
                for(image in car!!.images){
                    valueList.add(
                        Value(
                            code= image.code,
                            filename = "",
                            big = image.big,
                            small = image.small,
                            filtered = image.filtered,
                            normal = image.normal
                        )
                    )
                }
                mWizardModel.photos = valueList
            }
        }

        var actionBar = supportActionBar
        actionBar?.hide()

        var toolbar_title = findViewById(R.id.toolbar_title) as TextView
        toolbar_title.text = toolbarTitle
        var toolbar_back_image = findViewById(R.id.toolbar_back_image) as ImageView
        toolbar_back_image.setOnClickListener { finish() }


        if (savedInstanceState != null) {
            // Saved state is loaded after the intent prefill and so overrides it; the bundle is
            // force-unwrapped, so saved state without model_key would throw.
            mWizardModel.load(savedInstanceState.getBundle(model_key)!!)
        }

        mWizardModel.registerListener(this)
        mPagerAdapter = MyPagerAdapter(getSupportFragmentManager())
        mPager = findViewById(pl.droidsonroids.gif.R.id.pager) as MyPager
        mPager!!.adapter = mPagerAdapter
        mStepPagerStrip = findViewById(R.id.strip) as StepPagerStrip
        // Clamps the chosen step to the last reachable page. For example, tapping step 5 when the
        // adapter count is 3 selects index 2. The strip is hidden just below in any case.
        mStepPagerStrip!!.setOnPageSelectedListener { position ->
            val target = Math.min(mPagerAdapter!!.count - 1, position)
            if (mPager!!.currentItem != target) {
                mPager!!.currentItem = target
            }
        }
        mStepPagerStrip!!.visibility = android.view.View.GONE
        mNextButton = findViewById(dev.shreyaspatil.MaterialDialog.R.id.next_button) as TextView
        mPrevButton = findViewById(R.id.prev_button) as Button
        mPager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mStepPagerStrip!!.setCurrentPage(position)

                // Consumes exactly one selection event, then clears the flag.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false
                    return
                }
                mEditingAfterReview = false
                updateBottomBar()
            }
        })
        mNextButton!!.setOnClickListener {
            var position = mPager!!.currentItem
            // On the last page the next button saves the car instead of paging.
            if (position == mCurrentPageSequence!!.size - 1) {

                //save car to repository
                saveCar(mWizardModel.car)

            } else {
                if (mEditingAfterReview) {
                    // Returns to the last reachable page, which is the review position when the
                    // user came here to edit a single step.
                    mPager!!.currentItem = mPagerAdapter!!.count - 1
                } else {
                    val currentPage = mCurrentPageSequence!![mPager!!.currentItem]
                    // The cast requires every page fragment to implement KaskoPageInterface; any
                    // other fragment type throws ClassCastException here.
                    var kaskoPageInterface = mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface
                    BaseActivity.showLog("nextButton", "[" + currentPage.title + "] isCompleted: " + currentPage.isCompleted)
                    // A completed page hides the keyboard and moves one step forward; an
                    // incomplete page calls validate so it can show what is missing.
                    if (currentPage.isCompleted){
                        BaseActivity.hideKeyboard(this,findViewById(R.id.pager))
                        mPager!!.currentItem = mPager!!.currentItem + 1
                    }
                    else
                        //validate the data
                        kaskoPageInterface.validate()
                }
            }
        }
        mPrevButton!!.setOnClickListener {
            mPager!!.setCurrentItem(mPager!!.getCurrentItem() - 1)
        }

        // Builds the page sequence and cut-off before the first updateBottomBar, which needs both.
        onPageTreeChanged()
        updateBottomBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered after super.onDestroy so the model stops calling into a destroyed activity.
        mWizardModel.unregisterListener(this)
    }

    override fun onGetModel(): AbstractWizardModel {
        return mWizardModel
    }

    override fun onEditScreenAfterReview(key: String) {
        // Searches from the end, so if keys repeat, the last matching page is opened. The consume
        // flag is set before currentItem changes so the resulting onPageSelected keeps edit mode
        // on.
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

    override fun onPageDataChanged(page: Page) {
        // Only required pages can move the cut-off, so changes on optional pages do not refresh
        // the pager.
        if (page.isRequired) {
            if (recalculateCutOffPage()) {
                mPagerAdapter!!.notifyDataSetChanged()
                updateBottomBar()
            }
        }
    }

    override fun onGetPage(key: String): Page {
        // Force-unwrapped: an unknown key throws instead of returning null.
        return mWizardModel.findByKey(key)!!
    }

    override fun onPageTreeChanged() {
        // The sequence can change shape when answers change, so the cut-off, strip count, adapter
        // and bar are all rebuilt from the fresh list.
        mCurrentPageSequence = mWizardModel.currentPageSequence
        recalculateCutOffPage()
        mStepPagerStrip!!.setPageCount(mCurrentPageSequence!!.size)
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(model_key, mWizardModel.save())
    }

    /**
     * Pages fragments of the current sequence, limiting the count to the cut-off so the user
     * cannot swipe past an unfinished required page.
     */
    inner class MyPagerAdapter (fm: FragmentManager): FragmentStatePagerAdapter(fm) {
        private var mPrimaryItem: Fragment? = null
        var cutOffPage = 0
            set(value) {
                // A negative value is stored as Int.MAX_VALUE, which makes getCount fall back to
                // the sequence size.
                field = if (value < 0) Int.MAX_VALUE else value
            }

        override fun getItem(i: Int): Fragment {
            return mCurrentPageSequence!![i].createFragment()
        }

        override fun getItemPosition(`object`: Any): Int {
            // Every fragment except the displayed one reports POSITION_NONE, so
            // notifyDataSetChanged recreates them from the new sequence while the visible page
            // keeps its instance.
            return if (`object` === mPrimaryItem) POSITION_UNCHANGED else POSITION_NONE
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            mPrimaryItem = `object` as Fragment
        }

        override fun getCount(): Int {
            // Before the sequence exists, the count is min(cutOffPage, 1). With the initial
            // cutOffPage of 0 this gives 0, so no page is requested early.
            return Math.min(cutOffPage, if (mCurrentPageSequence == null) 1 else mCurrentPageSequence!!.size)
        }

    }

    /**
     * Shows the HUD and disables next until the request finishes. It builds
     * {"command":"addCar","params":{"code","city_id","car"}}; params is attached before it is
     * filled, which works because JsonObject keeps the reference.
     */
    fun saveCar(car: Car){
        loadingGrnzIndicator(true)
        mNextButton!!.isEnabled = false
        var jsonObject = JsonObject()
        val paramsObject = JsonObject()
        jsonObject.addProperty("command", "addCar")
        paramsObject.addProperty("code",car.code)
        jsonObject.add("params",paramsObject)
        paramsObject.addProperty("city_id",car.city.identifier)

        var images: MutableList<Image> = mutableListOf()
        // Photos from the model replace car.images on the passed car only when photos is non-null.
        if(mWizardModel.photos!=null){
            for(photo in mWizardModel.photos!!){
                var image = Image(photo.code,photo.big,photo.small,photo.filtered, photo.normal)
                images.add(image)
            }
            car.images = images
        }

        car.subCarType.type = carType

        // The mapper output is serialized with Gson and parsed back into a JsonObject so it can be
        // embedded as a tree rather than as a quoted string.
        val carJson = CarMapper.buildJson(car)
        var carStr: String? = Gson().toJson(carJson)

        val carResponseStr = JsonParser().parse(carStr).asJsonObject
        paramsObject.add("car",carResponseStr)

        val data = jsonObject.toString()
        BaseActivity.showLog("DataStr",data)
        // The request runs on the io scheduler and its results arrive on the main thread; both
        // result paths hide the HUD and re-enable next.
        AvtoVseApplication.api.submitResponse(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {response: ServerResponse->
                    loadingGrnzIndicator(false)
                    mNextButton!!.isEnabled = true
                    // Only status 200 counts as success. It reloads the garage repository, and
                    // closing the success dialog returns status, name and code with RESULT_OK.
                    if(response.status==200){
                        (application as AvtoVseApplication).garageDataRepository.loadCars()
                        var message = AvtoVseApplication.cx.resources.getString(R.string.a_avto_uspeshno_sohraneno)
                        if(carType!="AUTOMOBILE")
                            message = AvtoVseApplication.cx.resources.getString(R.string.a_transport_uspeshno_sohranen)
                        BaseActivity.showSuccessDialog(this,message){
                            var returnIntent = Intent();
                            returnIntent.putExtra("status",response.status)
                            // Built as brand title, space, model title and a trailing space.
                            returnIntent.putExtra("carName", response.car.model.brand.title+ " " +  response.car.model.title + " ")
                            returnIntent.putExtra("carCode",response.car.code)
                            setResult(Activity.RESULT_OK,returnIntent)
                            finish()
                        }

                    }else{
                        BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + response.message)
                    }
                },
                {e->loadingGrnzIndicator(false)
                    mNextButton!!.isEnabled = true
                    // Any exception thrown while showing the error dialog is caught and ignored.
                    try {
                                BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + e.message)
                    }catch (e: Exception){

                    }
                }
            )
    }


    /**
     * Swaps the progress bar and the next button: false shows the spinner and hides next, true
     * does the reverse.
     */
    fun onLoading(isDone: Boolean) {
        if(isDone) {
            (findViewById(R.id.kaskoProgressBar) as ProgressBar).visibility = android.view.View.GONE
            (findViewById(R.id.next_button) as TextView).visibility = android.view.View.VISIBLE
        }else{
            (findViewById(R.id.kaskoProgressBar) as ProgressBar).visibility = android.view.View.VISIBLE
            (findViewById(R.id.next_button) as TextView).visibility = android.view.View.GONE
        }
    }

    fun onLoaded(text: String) {
        var toast: Toast =  Toast.makeText(this,text,Toast.LENGTH_SHORT)
        toast.show()
        // Finishes only when the dialog callback passes the Int 200; a value of another type makes
        // the cast throw.
        BaseActivity.showSuccessDialog(this,
            getString(R.string.success_added_parts)){dialog:Any? ->
            when (dialog as Int) {
                200 -> {
                    finish()
                }
            }
        }
    }

    fun onError(message: String) {
        // Shows a short toast and then an error dialog that appends the message to the whoops
        // prefix.
        var toast: Toast = Toast.makeText(this,getString(R.string.success_added_post),Toast.LENGTH_SHORT)
        toast.show()
        BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + message)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home button asks for confirmation first, and only the positive answer goes back.
        if (id == android.R.id.home) {
            MaterialDialog.Builder(this)
                .title(AvtoVseApplication.cx.resources.getString(R.string.a_vashi_izmeneniya_budut_poteryany))
                .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystitelino_hotite_vyyti))
                .positiveText(R.string.yes)
                .onPositive({dialog, which ->
                    onBackPressed()
                    dialog.dismiss()
                })
                .negativeText(R.string.no)
                .onNegative({dialog, which ->
                    dialog.dismiss()
                })
                .show()
        }
        // The super result is returned even when the dialog was shown.
        return super.onOptionsItemSelected(item)
    }
}
