/*
 * Runs a multi-step wizard, built on the wizard-pager library, that creates or edits a parts
 * listing. CreatePartsModel supplies the page sequence, a ViewPager shows one fragment per page,
 * and StepPagerStrip mirrors the current position. Model callbacks recalculate a cut-off index so
 * the pager cannot move past the first required page that is not completed, and then refresh the
 * bottom buttons. On the last page Next asks for phone confirmation, then sendRequest builds a
 * JSON command and submits it through an Rx call that ends in a success or error dialog. Model
 * state survives recreation under the "create_parts_model" bundle key.
 */
package smf.kupiavto.mvp.parts.create

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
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
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Parts
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface

class CreatePartsActivity : AppCompatActivity(), ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {

    private var mPager: ViewPager? = null
    private var mPagerAdapter: MyPagerAdapter? = null

    /**
     * Created before super.onCreate, so it is already set when fragments restored by
     * super.onCreate reach onGetModel or onGetPage.
     */
    private lateinit var mWizardModel: CreatePartsModel

    /**
     * When true, the next onPageSelected only moves the strip and keeps mEditingAfterReview.
     * onEditScreenAfterReview sets it so that jumping back from review stays in editing mode.
     */
    private var mConsumePageSelectedEvent: Boolean = false

    private var mNextButton: TextView? = null
    private var mPrevButton: Button? = null

    /**
     * True while a page opened from the review screen is being edited. Next then jumps to the last
     * page instead of advancing one step.
     */
    private var mEditingAfterReview: Boolean = false

    /**
     * Snapshot of the model's page sequence, refreshed in onPageTreeChanged. The adapter, buttons
     * and listeners all index into it, so it must be set before updateBottomBar or getItem run.
     */
    private var mCurrentPageSequence: List<Page>? = null
    private var mStepPagerStrip: StepPagerStrip? = null

    /**
     * Replaced by the "carType" intent extra when present, and sent as the "carType" request
     * parameter.
     */
    var carType: String = "AUTOMOBILE"

    /**
     * Kept so that a new submission disposes the previous request and onDestroy disposes a pending
     * one.
     */
    private var mSubmitDisposable: Disposable? = null

    /**
     * Finds the first page that is required but not completed; its index becomes the cut-off, or
     * the sequence size if there is none. Example: with 4 pages and page 2 required but
     * incomplete, the cut-off is 2, so the adapter count is min(2, 4) = 2 and only pages 0 and 1
     * can be reached. Returns true only when the value changed, so callers can skip a refresh.
     */
    private fun recalculateCutOffPage(): Boolean {
        // Cut off the pager adapter at first required page that isn't completed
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

    private fun updateBottomBar() {
        val position = mPager!!.currentItem
        // On the last page the button reads "finish" and turns green; its click then submits
        // instead of advancing.
        if (position == mCurrentPageSequence!!.size - 1) {
            mNextButton!!.setText(R.string.finish)
            mNextButton!!.setBackgroundResource(R.drawable.btn_green)
        } else {
            mNextButton!!.text = if (mEditingAfterReview)
                getString(R.string.prev)
            else
                getString(R.string.next)

            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
            val v = TypedValue()
            // Next is disabled only when the current position equals the cut-off index.
            mNextButton!!.isEnabled = position != mPagerAdapter!!.cutOffPage
        }

        // INVISIBLE rather than GONE keeps the layout space of Prev on the first page.
        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is passed to each attached fragment, and each fragment must check the
        // request code itself.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override public fun onCreate(savedInstanceState: Bundle?) {
        mWizardModel = CreatePartsModel(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_kasko_wizard)

        var title = AvtoVseApplication.cx.resources.getString(R.string.add_sklad)
        setTitle(title)

        supportActionBar?.hide()

        // Printing title
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = title

        val backView = findViewById<ImageView>(R.id.toolbar_back_image)
        backView.setOnClickListener { finish() }

        // Edit mode: the passed Parts goes into the model, and its images are converted into Value
        // objects with an empty second field.
        if (intent.hasExtra("parts")) {
            var parts = intent.getSerializableExtra("parts") as Parts
            mWizardModel.parts = parts

            if (parts.images != null && !parts.images.isEmpty()) {
                var images: MutableList<Value> = ArrayList<Value>()

                for (img in parts.images) {
                    images.add(Value(img.code, "", img.big, img.small, img.filtered, img.normal))
                }
                mWizardModel.photos = images
            }

            title = AvtoVseApplication.cx.resources.getString(R.string.edit_post)
        }

        if (intent.hasExtra("carType")) {
            val carType = intent.getStringExtra("carType")
            this.carType = carType ?: ""
        }

        // Restored before the listener is registered and the adapter is built, so the first
        // onPageTreeChanged reads the restored sequence.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle("create_parts_model")!!)
        }

        mWizardModel.registerListener(this)

        mPagerAdapter = MyPagerAdapter(supportFragmentManager)
        mPager = findViewById(R.id.pager)
        mPager!!.setAdapter(mPagerAdapter)
        mStepPagerStrip = findViewById(R.id.strip)
        mStepPagerStrip!!.setOnPageSelectedListener { position ->
            var position = position
            // Clamps a strip tap to the last reachable page. Example: with count 3, a tap on step
            // 5 selects position 2.
            position = Math.min(mPagerAdapter!!.count - 1, position)
            if (mPager!!.currentItem != position) {
                mPager!!.setCurrentItem(position)
            }
        }

        mNextButton = findViewById(R.id.next_button)
        mPrevButton = findViewById(R.id.prev_button)

        mPager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mStepPagerStrip!!.setCurrentPage(position)

                // Swallows exactly one selection event, the one caused by onEditScreenAfterReview,
                // so the editing flag survives it.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false
                    return
                }

                mEditingAfterReview = false
                updateBottomBar()
            }
        })

        // On the last page Next submits. While editing after review it returns to the last page.
        // Otherwise it advances only when the current page is completed; if not, the fragment from
        // getItem is asked to validate.
        mNextButton!!.setOnClickListener {
            if (mPager!!.currentItem == mCurrentPageSequence!!.size - 1) {
                submitParts()
            } else {
                if (mEditingAfterReview) {
                    mPager!!.setCurrentItem(mPagerAdapter!!.count - 1)
                } else {
                    val currentPage = mCurrentPageSequence!![mPager!!.currentItem]
                    val fragment = mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface

                    BaseActivity.showLog("nextButton", "[" + currentPage.title + "] isCompleted: " + currentPage.isCompleted)

                    if (currentPage.isCompleted) {
                        mPager!!.setCurrentItem(mPager!!.currentItem + 1)
                    } else {
                        fragment.validate()
                    }

                }
            }
        }

        mPrevButton!!.setOnClickListener { mPager!!.setCurrentItem(mPager!!.currentItem - 1) }

        // Loads the initial sequence, cut-off, strip count and button state once all views are
        // wired.
        onPageTreeChanged()
        updateBottomBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering and disposing keep model and network callbacks from reaching a destroyed
        // activity.
        mWizardModel!!.unregisterListener(this)
        mSubmitDisposable?.dispose()
    }

    override fun onEditScreenAfterReview(key: String) {
        // Searches from the end for the page with the given key; if no page matches, nothing
        // changes. Both flags are set before currentItem changes, so the onPageSelected this
        // triggers is consumed.
        var i = mCurrentPageSequence!!.size - 1
        while (i >= 0) {
            val page = mCurrentPageSequence!![i]
            if (page.key == key) {
                mConsumePageSelectedEvent = true
                mEditingAfterReview = true
                mPager!!.currentItem = i
                updateBottomBar()
                break
            }

            i--
        }
    }

    fun onError(message: String) {
        val messageOk = getString(R.string.success_added_post)

        var toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.show()

        // Shows the message twice: as a short toast and inside an error dialog after the "whoops"
        // prefix.
        BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + message)
    }

    override fun onGetModel(): AbstractWizardModel {
        return mWizardModel
    }

    override fun onGetPage(key: String): Page {
        val page = mWizardModel!!.findByKey(key)

        return page
    }

    /**
     * Shows a toast and a success dialog. The activity closes only when the dialog callback passes
     * the Int 200.
     */
    fun onLoaded(text: String) {
        var toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
        toast.show()

        val message = getString(R.string.success_added_parts)
        BaseActivity.showSuccessDialog(this, message) { winner ->
            if (winner as Int == 200) {
                finish()
            }
        }
    }

    /**
     * Passing false shows the progress bar and hides Next, so a second submit cannot start while a
     * request is pending. Passing true restores both.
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

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button first asks for confirmation; only the positive answer calls
        // onBackPressed. super still receives every item.
        if (item.itemId == android.R.id.home) {
            val builder = MaterialDialog.Builder(this)
            builder.title(AvtoVseApplication.cx.getResources().getString(R.string.a_vashi_izmeneniya_budut_poteryany))
                    .content(AvtoVseApplication.cx.getResources().getString(R.string.a_vy_deystitelino_hotite_vyyti))
                    .positiveText(R.string.yes)
                    .onPositive { dialogQuestion, which ->
                        this@CreatePartsActivity.onBackPressed()
                        dialogQuestion.dismiss()
                    }
                    .negativeText(R.string.no)
                    .onNegative { dialogNo, which -> dialogNo.dismiss() }.show()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPageDataChanged(page: Page) {
        // Only required pages can move the cut-off, and the adapter and buttons refresh only when
        // it actually changed.
        if (page.isRequired) {
            if (recalculateCutOffPage()) {
                mPagerAdapter!!.notifyDataSetChanged()
                updateBottomBar()
            }
        }
    }

    override fun onPageTreeChanged() {
        // Called when the model's branching changes. It re-reads the sequence, then updates the
        // cut-off, strip count, pager and buttons in that order, because updateBottomBar depends
        // on the new adapter count.
        mCurrentPageSequence = mWizardModel!!.currentPageSequence
        recalculateCutOffPage()
        mStepPagerStrip!!.setPageCount(mCurrentPageSequence!!.size)
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        for (fragment in supportFragmentManager.fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle("create_parts_model", mWizardModel!!.save())
    }

    /**
     * Builds {"command": ..., "params": {...}} from the model. "edit_parts" is used, with "code"
     * included, when the parts code is non-empty; otherwise "create_parts" is used. A
     * JSONException is only printed, and whatever was built is still sent.
     */
    fun sendRequest() {
        onLoading(false)

        val rootObject = JSONObject()
        val params = JSONObject()

        val ids = JSONArray()
        // Each selected car generation contributes its identifier to "carGenerationIds". An empty
        // selection sends an empty array.
        for (generation in mWizardModel.parts.carGenerations) {
            ids.put(generation.identifier)
        }
        params.put("carGenerationIds", ids)

        params.put("city_id", mWizardModel.parts.city.identifier)
        params.put("title", mWizardModel.parts.title)

        // The category is optional and is omitted when null.
        if (mWizardModel.parts.partsCategory != null) {
            params.put("partsCategory_id", mWizardModel.parts.partsCategory!!.identifier)
        }

        params.put("description", mWizardModel.parts.description)
        params.put("price", mWizardModel.parts.price)

        val imgs = JSONArray()
        // Only the photo codes are sent, in model order.
        for (photoCode in mWizardModel.photos) {
            imgs.put(photoCode.code)
        }
        params.put("images", imgs)

        params.put("type", "SELL")
        params.put("carType", carType)

        try {
            val code = mWizardModel.parts.code
            if (code != null && code.length != 0) {
                params.put("code", code)
                rootObject.put("command", "edit_parts")
            } else {
                rootObject.put("command", "create_parts")
            }

            rootObject.put("params", params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val data = rootObject.toString()
        mSubmitDisposable?.dispose()
        // The request runs on the io scheduler and its result arrives on the main thread. Both
        // success and error call onLoading(true), so Next reappears either way.
        mSubmitDisposable = AvtoVseApplication.api.submitParts(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ parts ->
                    val success = AvtoVseApplication.cx.getResources().getString(R.string.a_uspeshno_otpravleno)
                    onLoaded(success)

                    // Turn off main progress bar
                    onLoading(true)
                }) { throwable ->
                    val error = AvtoVseApplication.cx.getResources().getString(R.string.a_oshibka_poprobuyte_povtoriti_zapros_pozzhe)
                    onError(error)

                    // Turn off main progress bar
                    onLoading(true)
                }
    }

    fun submitParts() {
        // A null or empty confirmation result shows an explanatory alert and sends nothing; any
        // other string sends the request.
        BaseActivity.showPhoneNumberRequest(this, false, "parts") { winner ->
            if (winner == null || (winner as String).length == 0) {
                val builder = AlertDialog.Builder(this@CreatePartsActivity)
                builder.setTitle(AvtoVseApplication.cx.getResources().getString(R.string.a_vy_ne_podtverdili_nomer_telefona))
                builder.setMessage(AvtoVseApplication.cx.getResources().getString(R.string.a_bez_podtverzhdeniya_nomera_telefona_vy_ne_mozhete_podati_obiyavlenie))
                builder.setPositiveButton(android.R.string.ok) { dialog, which -> }
                builder.show()
            } else {
                // Send request to server && turn on main progress bar
                sendRequest()
            }
        }
    }

    /**
     * Pager adapter whose page count is limited by cutOffPage, so swiping stops at the first
     * unfinished required page.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        var cutOffPage: Int = 0
            set(cutOffPage) {
                // A negative value is stored as Integer.MAX_VALUE, meaning no limit. The initial 0
                // gives a count of 0 until recalculateCutOffPage runs.
                field = if (cutOffPage < 0) Integer.MAX_VALUE else cutOffPage
            }

        private var mPrimaryItem: Fragment? = null

        override fun getItemPosition(`object`: Any): Int {
            // Only the visible fragment keeps its position. All others report POSITION_NONE, so
            // notifyDataSetChanged recreates them from the current sequence.
            return if (`object` === mPrimaryItem) POSITION_UNCHANGED else POSITION_NONE
        }

        override fun getItem(i: Int): Fragment {
            return mCurrentPageSequence!![i].createFragment()
        }

        override fun getCount(): Int {
            // Falls back to 1 while the sequence is still null, then takes the smaller of the
            // cut-off and the sequence size.
            return Math.min(cutOffPage, if (mCurrentPageSequence == null) 1 else mCurrentPageSequence!!.size)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            // Remembers the shown fragment so getItemPosition can keep it across refreshes.
            mPrimaryItem = `object` as Fragment
        }
    }

}
