/*
 * Runs a multi-page wizard for creating or editing a parts listing. SNCreatePartsModel supplies
 * the page sequence, which a ViewPager shows through MyPagerAdapter, and the pager is cut short at
 * the first required page that is not yet completed. Next validates the current page, saves a
 * draft and advances; on the last page it checks the profile and phone confirmation, then posts a
 * JSON command through api.submitParts. Model callbacks recompute the cut-off and refresh the
 * adapter and bottom bar. mCurrentPageSequence, the adapter's cutOffPage and the two review flags
 * are shared state read by nearly every method.
 */
package smf.kupiavto.mvp.sn.views.parts.create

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

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.tech.freak.wizardpager.model.AbstractWizardModel
import com.tech.freak.wizardpager.model.ModelCallbacks
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import com.tech.freak.wizardpager.ui.StepPagerStrip

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.math.min

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Car
import smf.kupiavto.model.Image
import smf.kupiavto.model.Parts
import smf.kupiavto.model.Post
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.common.AuthGuard
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.utils.myPager.MyPager

class SNCreatePartsActivity : SNBaseActivity(), ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {
    private lateinit var mWizardModel: SNCreatePartsModel
    private val model_key = "sn_create_parts_model"
    private var car: Car? = null
    private var post: Post? = null
    var postType = 3
    /**
     * Picks the title suffix in onCreate and is sent as the "carType" parameter on submit; values
     * other than the three matched in onCreate leave the title without a suffix.
     */
    var carType = "AUTOMOBILE"
    private var mPagerAdapter: MyPagerAdapter? = null
    private var mCurrentPageSequence: List<Page>? = null
    private var mStepPagerStrip: StepPagerStrip? = null
    private var mNextButton: TextView? = null
    private var mPrevButton: Button? = null
    private var mPager: ViewPager? = null
    /**
     * Set when the user jumps back to a page from the review screen; while true, Next returns
     * straight to the last available page instead of validating and advancing.
     */
    private var mEditingAfterReview = false
    /**
     * One-shot flag that makes the next onPageSelected skip resetting mEditingAfterReview, so a
     * programmatic jump from review is not treated as ordinary navigation.
     */
    private var mConsumePageSelectedEvent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        var title = AvtoVseApplication.cx.resources.getString(R.string.add_sklad)
        // The activity title gets the base string only; the suffix added below goes to the custom
        // toolbar text.
        setTitle(title)
        when (carType) {
            "MOTORBIKE" -> {
                title += AvtoVseApplication.cx.resources.getString(R.string.a__dlya_moto_transporta)
            }
            "AUTOMOBILE" -> {
                title += AvtoVseApplication.cx.resources.getString(R.string.a__dlya_avto)
            }
            "COMMERCIAL" -> {
                title += AvtoVseApplication.cx.resources.getString(R.string.a__dlya_komm_transporta)
            }
        }
        mWizardModel = SNCreatePartsModel(this)
        val app = application as AvtoVseApplication
        // Default currency comes from the signed-in profile's country; an edited listing overrides
        // it with its own city's country below.
        mWizardModel.currency.value = AuthGuard.currentProfile.city.country.currency
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wizard)

        val intent: Intent = getIntent()

        if (intent.hasExtra("parts")) {
            // The presence of this extra switches the screen into edit mode: the model takes the
            // passed Parts and the toolbar shows the edit title instead of the add title.
            val partsCreate = intent.getSerializableExtra("parts") as Parts
            mWizardModel.parts = partsCreate
            if (partsCreate.images != null) {
                if (partsCreate.images.isNotEmpty()) {
                    val photos = ArrayList<Value>()
                    for (it in partsCreate.images) {
                        // Each stored Image becomes a Value carrying the same code, big, small,
                        // filtered and normal fields, so the photo pages can work on the model's
                        // photos list.
                        val value = Value(it.code, "", it.big, it.small, it.filtered, it.normal)
                        photos.add(value)
                    }
                    mWizardModel.photos = photos
                }
            }

            mWizardModel.currency.value = partsCreate.city.country.currency

            title = AvtoVseApplication.cx.resources.getString(R.string.edit_post)
        }

        supportActionBar?.hide()
        findViewById<TextView>(R.id.toolbar_title).text = title
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
            saveOrExit()
        }

        if (savedInstanceState != null) {
            // Restores wizard answers written by onSaveInstanceState under model_key; the !!
            // throws if the bundle lacks that key.
            mWizardModel.load(savedInstanceState.getBundle(model_key)!!)
        }

        mWizardModel.registerListener(this)
        // The adapter must exist before onPageTreeChanged runs below, because that method and
        // recalculateCutOffPage dereference mPagerAdapter with !!.
        mPagerAdapter = MyPagerAdapter(supportFragmentManager)
        mPager = findViewById<View>(R.id.pager) as MyPager
        mPager!!.adapter = mPagerAdapter
        // Swiping between pages is disabled, navigation goes through the buttons only
        findViewById<View>(R.id.pager).setOnTouchListener { v, event -> true }
        mStepPagerStrip = findViewById(R.id.strip)
        mStepPagerStrip!!.setOnPageSelectedListener { position ->
            val pos = Math.min(mPagerAdapter!!.count - 1, position)
            if (mPager!!.currentItem != pos) {
                mPager!!.currentItem = pos
            }
        }
        mStepPagerStrip!!.visibility = View.GONE
        mNextButton = findViewById(R.id.next_button)
        mPrevButton = findViewById(R.id.prev_button)
        mPager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mStepPagerStrip!!.setCurrentPage(position)
                // A jump started by onEditScreenAfterReview consumes this event, keeping
                // mEditingAfterReview true and leaving the bottom bar as that method already set
                // it.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false
                    return
                }
                mEditingAfterReview = false
                updateBottomBar()
            }
        })
        mNextButton!!.setOnClickListener(View.OnClickListener {
            nextPage()
        })
        mPrevButton!!.setOnClickListener(View.OnClickListener { prevPage() })
        // Loads mCurrentPageSequence and the cut-off before updateBottomBar, which dereferences
        // the sequence with !!.
        onPageTreeChanged()
        updateBottomBar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                saveOrExit()
            }
        }
        // The home item opens the save-or-exit dialog and still passes the event on to the
        // superclass.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Extension declared inside the activity, so it is only callable within this class.
     */
    fun View.hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.windowToken, 0)
    }

    fun nextPage() {
        val currentItem = mPager!!.currentItem
        // The last index of the full sequence is the review/publish page, so Next there starts
        // submission instead of paging.
        if (currentItem == mCurrentPageSequence!!.size - 1) {
            // Submit action
            prepareSubmit()
        } else {
            if (mEditingAfterReview) {
                // Returns to the last page the adapter exposes, which is limited by the cut-off,
                // not necessarily the end of the sequence.
                mPager!!.currentItem = mPagerAdapter!!.count - 1
            } else {
                // Store the current state as a draft
                saveParts()

                val currentPage = mCurrentPageSequence!![mPager!!.currentItem]
                // getItem builds a fresh fragment through page.createFragment rather than
                // returning the one on screen; the cast throws if that fragment does not implement
                // KaskoPageInterface.
                val fragment: KaskoPageInterface = mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface
                BaseActivity.showLog("nextButton", "[" + currentPage.title + "] isCompleted: " + currentPage.isCompleted)

                // Check current page's completed status
                if (currentPage.isCompleted) {
                    // If it is, we can continue to new page
                    findViewById<ViewPager>(R.id.pager).hideKeyboard()
                    // Advancing by one can only reach pages below the adapter count, so an
                    // incomplete required page earlier in the sequence still blocks progress.
                    mPager!!.currentItem = mPager!!.currentItem + 1
                } else {
                    // Otherwise let the page show what is missing
                    fragment.validate()
                }
            }
        }
    }

    fun prepareSubmit() {
        val app = application as AvtoVseApplication

        val value: ProfileData? = app.commonDataRepository.authProfile.value

        // A null profile makes Next on the last page do nothing.
        if (value != null) {
            if (value.type == ProfileType.GUEST) {
                needRegister()
            } else {
                showPhoneNumberRequest(false, "post") {
                    // A null or empty result from the phone request means the number was not
                    // confirmed, so only an explanatory dialog is shown and nothing is posted.
                    if (it == null || (it as String).isEmpty()) {
                        val alertDialogBuilder = AlertDialog.Builder(this)
                        alertDialogBuilder.setTitle(AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_podtverdili_nomer_telefona))
                        alertDialogBuilder.setMessage(AvtoVseApplication.cx.resources.getString(R.string.a_bez_podtverzhdeniya_nomera_telefona_vy_ne_mozhete_podati_obiyavlenie))
                        alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, which ->
                        }
                        alertDialogBuilder.show()
                    } else {
                        triggerHud(true)

                        proceedSubmitPost()
                    }
                }
            }
        }
    }

    fun saveParts() {
        // Converts the model's Value photos back into Image objects so the stored draft carries
        // the current photo list.
        val list = ArrayList<Image>()
        for (it in mWizardModel.photos) {
            list.add(Image(it.code, it.big, it.small, it.filtered, it.normal))
        }
        mWizardModel.parts.images = list

        val app = (application as AvtoVseApplication)
        // Drafts are kept under the "parts" key, the same key deleted on discard and after a
        // successful submit.
        app.commonDataRepository.storeDraft("parts", mWizardModel.parts)
    }


    fun saveOrExit() {
        MaterialDialog.Builder(this)
                .title(AvtoVseApplication.cx.resources.getString(R.string.a_zakrytie_formy))
                .content(AvtoVseApplication.cx.resources.getString(R.string.a_sohraniti_obiyavlenie_kak_chernovik))
                .positiveText(R.string.yes)
                .onPositive { dialog, which ->
                    saveParts()
                    // Yes keeps a draft and closes; Cancel only dismisses; No deletes the draft
                    // and closes.
                    finish()
                    dialog.dismiss()
                }
                .neutralText(R.string.cancel2)
                .onNeutral { dialog, which -> dialog.dismiss() }
                .negativeText(R.string.no)
                .onNegative { dialog, which ->
                    dialog.dismiss()
                    val app = application as AvtoVseApplication
                    val commonDataRepository = app.commonDataRepository
                    commonDataRepository.deleteDraft("parts")
                    finish()
                }.show()
    }

    fun prevPage() {
        // No lower bound is checked here; updateBottomBar hides the Prev button at position 0.
        mPager!!.currentItem = mPager!!.currentItem - 1
    }

    fun proceedSubmitPost() {
        // Shows the spinner and hides Next so the post cannot be sent twice while the request
        // runs.
        onLoading(false)

        ReportStats.report("parts_create").send()
        val jsonCommand = JSONObject()
        val params = JSONObject()

        val generationsArray = JSONArray()
        for (generation in mWizardModel.parts.carGenerations) {
            generationsArray.put(generation.identifier)
        }
        params.put("carGenerationIds", generationsArray)
        params.put("city_id", mWizardModel.parts.city.identifier)
        params.put("title", mWizardModel.parts.title)
        val partsCategory = mWizardModel.parts.partsCategory
        partsCategory?.let {
            params.put("partsCategory_id", it.identifier)
        }
        params.put("description", mWizardModel.parts.description)
        params.put("price", mWizardModel.parts.price)

        val imagesArray = JSONArray()
        for (it in mWizardModel.photos) {
            imagesArray.put(it.code)
        }
        params.put("images", imagesArray)
        params.put("type", "SELL")
        params.put("carType", carType)

        try {
            // A non-empty code identifies an existing listing and selects "edit_parts" with the
            // code included; a null or empty code selects "create_parts".
            val code = mWizardModel.parts.code
            if (code != null) {
                if (code.isNotEmpty()) {
                    params.put("code", code)

                    jsonCommand.put(
                            "command",
                            "edit_parts")
                } else {
                    jsonCommand.put(
                            "command",
                            "create_parts")
                }
            } else {
                jsonCommand.put(
                        "command",
                        "create_parts")
            }

            jsonCommand.put(
                    "params",
                    params)
        } catch (e: JSONException) {
            // On a JSON error the command is still serialised and sent with whatever fields were
            // added before the failure.
            e.printStackTrace()
        }

        val data = jsonCommand.toString()

        // The request runs on the IO scheduler and both callbacks run on the main thread, where
        // they touch views and dialogs.
        AvtoVseApplication.api.submitParts(data).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val app = application as AvtoVseApplication
                    val commonDataRepository = app.commonDataRepository
                    // The draft is removed only after the server accepted the post; on failure it
                    // stays for another attempt.
                    commonDataRepository.deleteDraft("parts")
                    val text = AvtoVseApplication.cx.resources.getString(R.string.a_uspeshno_otpravleno)
                    onLoaded(text)
                    onLoading(true)
                }) {
                    val text = AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_poprobuyte_povtoriti_zapros_pozzhe)
                    onError(text)
                    onLoading(true)
                }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments = supportFragmentManager.fragments
        // Results are forwarded to every attached fragment, but only when the result carries data.
        if(data != null){
            for (fragment in fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        val fragments = supportFragmentManager.fragments

        // Permission results go to every attached fragment, which is how the page fragments
        // receive them.
        for (fragment in fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    fun onLoading(isDone: Boolean) {
        // true ends loading by hiding the progress bar and restoring Next; false does the reverse.
        if (isDone) {
            findViewById<ProgressBar>(R.id.kaskoProgressBar).visibility = View.GONE
            findViewById<TextView>(R.id.next_button).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.kaskoProgressBar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.next_button).visibility = View.GONE
        }
    }

    fun onLoaded(text: String) {
        val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
        toast.show()

        var message = getString(R.string.success_added_parts)

        showSuccessDialog(this, message) {
            // The activity finishes only when the success dialog reports 200; the cast throws if
            // the callback passes a non-Int.
            if (it as Int == 200) {
                finish()
            }
        }
    }

    fun onError(message: String) {
        val toast = Toast.makeText(this, getString(R.string.success_added_post), Toast.LENGTH_SHORT)
        toast.show()

        // The error dialog prefixes the passed message with the "whoops" string.
        showErrorDialog(this, getString(R.string.whoops) + " " + message)
    }


    override fun onPageDataChanged(page: Page) {
        // Only required pages affect the cut-off, so edits on optional pages skip the
        // recalculation and refresh.
        if (page.isRequired) {
            if (recalculateCutOffPage()) {
                mPagerAdapter!!.notifyDataSetChanged()
                updateBottomBar()
            }
        }
    }

    override fun onPageTreeChanged() {
        // The model's sequence can change length when answers change, so the strip count, cut-off
        // and adapter are all refreshed from it here.
        mCurrentPageSequence = mWizardModel.currentPageSequence
        recalculateCutOffPage()
        mStepPagerStrip!!.setPageCount(mCurrentPageSequence!!.size)
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
    }

    private fun updateBottomBar() {
        val position = mPager!!.currentItem
        val value = TypedValue()
        if (position == mCurrentPageSequence!!.size - 1) {
            mNextButton!!.text = AvtoVseApplication.cx.resources.getString(R.string.publish)
            mNextButton!!.setBackgroundResource(R.drawable.btn_green)
        } else {
            // While editing after review the button text switches to the prev string, matching
            // nextPage's jump back to the last page.
            mNextButton!!.setText(if (mEditingAfterReview) R.string.prev else R.string.next)
            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
            // Next is disabled when the current position equals the adapter's cut-off index.
            mNextButton!!.isEnabled = position != mPagerAdapter!!.cutOffPage
        }
        // Prev is hidden, not removed, on the first page so the bar layout stays fixed.
        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
    }

    override fun onGetPage(key: String): Page {
        return mWizardModel.findByKey(key)
    }

    override fun onFailure(e: Exception) {

    }

    override fun onGetModel(): AbstractWizardModel {
        return mWizardModel
    }

    override fun onEditScreenAfterReview(key: String) {
        // Searches the sequence from the end for the page with this key; an unknown key leaves the
        // pager and flags untouched.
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

    override fun onSaveInstanceState(out: Bundle) {
        super.onSaveInstanceState(out)
        // Writes the model under the same key that onCreate reads back on recreation.
        out.putBundle(model_key, mWizardModel.save())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity from the model so its callbacks stop arriving after destruction.
        mWizardModel.unregisterListener(this)
    }

    /**
     * Recalculates the cut-off page, the index of the first required page that isn't completed
     * (or the page count when there is none), and passes it to the pager adapter.
     *
     * @return true if the cut-off page has changed.
     */
    private fun recalculateCutOffPage(): Boolean {
        // Cut off the pager adapter at first required page that isn't completed
        var cutOffPage = mCurrentPageSequence!!.size
        // Example: pages [A required and completed, B required and not completed, C] give
        // cutOffPage 1, so the adapter exposes only page A.
        for (i in mCurrentPageSequence!!.indices) {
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
     * Pager adapter over mCurrentPageSequence whose count is trimmed by cutOffPage, so pages past
     * the first unfinished required page are not reachable.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private var mPrimaryItem: Fragment? = null
        var cutOffPage = 0
            set(cutOffPage) {
                // A negative cut-off means no limit and is stored as Int.MAX_VALUE; the initial 0
                // exposes no pages until recalculateCutOffPage sets it.
                field = if (cutOffPage < 0) {
                    Int.MAX_VALUE
                } else {
                    cutOffPage
                }
            }

        override fun getItemPosition(`object`: Any): Int {
            // Only the fragment on screen keeps its position; every other fragment reports
            // POSITION_NONE so notifyDataSetChanged rebuilds it from the current sequence.
            if (`object` === mPrimaryItem) {
                return POSITION_UNCHANGED
            }
            return POSITION_NONE
        }

        override fun getItem(i: Int): Fragment {
            val page = mCurrentPageSequence!![i]
            return page.createFragment()
        }

        override fun getCount(): Int {
            // With no sequence loaded the size defaults to 1; otherwise cut-off 4 and size 6 give
            // a count of 4.
            val size: Int = mCurrentPageSequence?.size ?: 1
            return min(cutOffPage, size)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            // Records the shown fragment so getItemPosition can keep it across data set changes.
            mPrimaryItem = `object` as Fragment
        }
    }
}
