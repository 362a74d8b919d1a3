/*
 * Runs a multi-step wizard for writing or editing a car review, showing the pages of
 * CreateCarReviewWizardModel in a ViewPager and sending the collected fields to the server as one
 * JSON command. The activity registers as the model's listener, so onPageTreeChanged and
 * onPageDataChanged recompute a cut-off that limits the pages the adapter exposes, then refresh
 * the bottom bar. The next button advances, asks the current page to validate, or on the last page
 * calls prepareSubmit. prepareSubmit builds the request, shows a progress HUD and reports the
 * outcome in dialogs. If the intent carries a "feedPost" extra, the model is prefilled from it and
 * that post's code is added to the request.
 */
package smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard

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

import smf.kupiavto.AvtoVseApplication.Companion.api
import smf.kupiavto.AvtoVseApplication.Companion.cx
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.BaseActivity.Companion.showErrorDialog
import smf.kupiavto.activity.BaseActivity.Companion.showLog
import smf.kupiavto.activity.BaseActivity.Companion.showSuccessDialog
import smf.kupiavto.model.Car
import smf.kupiavto.model.Post
import smf.kupiavto.modelData.mappers.CarMapper
import smf.kupiavto.mvp.common.ReviewApi
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.utils.myPager.MyPager

/**
 * Serves as the model's listener, as the page fragments' source for the model and its pages, and
 * as the review fragment's callback target. mCurrentPageSequence must be set by onPageTreeChanged
 * before the adapter, the bottom bar or the button handlers read it, and onCreate does this near
 * its end.
 */
class CreateCarReviewWizardActivity : AppCompatActivity(),
        ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {

    /**
     * Bundle key that onSaveInstanceState writes the model's state under and onCreate reads it
     * back from.
     */
    private val model_key = "create_car_review_wizard_model"
    private lateinit var mPager: ViewPager
    private var mPagerAdapter: MyPagerAdapter? = null
    private lateinit var mWizardModel: CreateCarReviewWizardModel
    /**
     * Set by onEditScreenAfterReview so that the onPageSelected event caused by its own jump does
     * not clear mEditingAfterReview. That handler resets the flag the first time it sees it.
     */
    private var mConsumePageSelectedEvent: Boolean = false

    private lateinit var mNextButton: TextView
    private var mPrevButton: Button? = null

    private var mCurrentPageSequence: List<Page>? = null
    private var mStepPagerStrip: StepPagerStrip? = null
    /**
     * While true, the next button is labelled with the prev string and jumps back to the last
     * exposed page instead of moving forward one page.
     */
    private var mEditingAfterReview: Boolean = false

    /**
     * Copied into mWizardModel.type in onCreate before any page reads the model.
     */
    var postType = 3
    lateinit var hud: KProgressHUD
    private var post: Post? = null
    private var car: Car? = null
    var carType = "AUTOMOBILE"


    /**
     * The cut-off is the index of the first page that is required and not completed, or the
     * sequence size if there is no such page. With three pages where the second is required and
     * still empty, the cut-off is 1, and getCount then returns min(1, 3) = 1. The method returns
     * true only when the adapter's stored value changed, so callers refresh the pager only when
     * needed.
     */
    private fun recalculateCutOffPage(): Boolean {
        // Cut off the pager adapter at first required page that isn't completed
        var cutOffPage = mCurrentPageSequence!!.size
        for (i in mCurrentPageSequence!!.indices) {
            val page = mCurrentPageSequence!![i]
            if (page.isRequired() && !page.isCompleted()) {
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
     * The last index of the full sequence, not the adapter count, decides whether the button shows
     * the publish label on a green background. On other pages the button is disabled when the
     * position equals the cut-off.
     */
    private fun updateBottomBar() {
        val position = mPager.currentItem
        if (position == mCurrentPageSequence!!.size - 1) {
            mNextButton.text = cx.resources.getString(R.string.publish)
            mNextButton.setBackgroundResource(R.drawable.btn_green)
        } else {
            mNextButton.setText(if (mEditingAfterReview)
                R.string.prev
            else
                R.string.next)
            mNextButton.setBackgroundResource(R.drawable.blue_btn)
            val v = TypedValue()
            mNextButton.isEnabled = position != mPagerAdapter!!.cutOffPage
        }

        // Hidden rather than gone, so the bottom bar keeps its layout on the first page.
        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE

    }

    /**
     * Hides the soft keyboard using this view's window token, with no extra flags.
     */
    fun View.hideKeyboard() {
        val inputManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // hide the soft Keyboard
        inputManager.hideSoftInputFromWindow(this.windowToken, 0)
    }

    /**
     * Forwards the result to every attached fragment, but only when a data intent is present.
     * Results with null data reach no fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, dataIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, dataIntent)
        val fragments = this.supportFragmentManager.fragments
        if (dataIntent != null) {
            for (f in fragments) {
                f.onActivityResult(requestCode, resultCode, dataIntent)
            }
        }
    }

    /**
     * The model is created and prefilled before super.onCreate, so fragments restored by the
     * framework can already reach it through onGetModel and onGetPage.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        var title = cx.resources.getString(R.string.a_otzyv_ob_avto)
        mWizardModel = CreateCarReviewWizardModel(this)
        mWizardModel.type = postType
        // When editing an existing post, its text, ratings and car are copied into the model and
        // the title switches to the edit string.
        if (intent.hasExtra("feedPost")) {
            val feedPost = intent.getSerializableExtra("feedPost") as FeedPost
            mWizardModel.descriptionText = feedPost.text
            mWizardModel.plusText = feedPost.carReview.plusText
            mWizardModel.minusText = feedPost.carReview.minusText
            mWizardModel.repairText = feedPost.carReview.repairText
            mWizardModel.ratingExterior = feedPost.carReview.ratingExterior
            mWizardModel.ratingInterior = feedPost.carReview.ratingInterior
            mWizardModel.ratingReliability = feedPost.carReview.ratingReliability
            mWizardModel.ratingRoad = feedPost.carReview.ratingRoad
            mWizardModel.ratingSafety = feedPost.carReview.ratingSafety
            mWizardModel.post.car = feedPost.carReview.car
            title = cx.resources.getString(R.string.a_izmeniti_otzyv)

        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wizard)


        supportActionBar?.hide()
        findViewById<TextView>(R.id.toolbar_title).text = title
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }

        // Saved model state is loaded over the prefilled values. The !! makes a saved state
        // without this bundle throw.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle(model_key)!!)

        }


        // Paired with unregisterListener in onDestroy. From here on, model changes call
        // onPageDataChanged and onPageTreeChanged.
        mWizardModel.registerListener(this)

        mPagerAdapter = MyPagerAdapter(supportFragmentManager)
        this.mPager = findViewById(R.id.pager)
        mPager.adapter = mPagerAdapter
        // The listener consumes every touch, so swiping cannot change pages. Navigation happens
        // only through the buttons and the step strip.
        findViewById<MyPager>(R.id.pager).setOnTouchListener { v, event -> true }
        mStepPagerStrip = findViewById(R.id.strip)
        mStepPagerStrip!!.setOnPageSelectedListener(object : StepPagerStrip.OnPageSelectedListener {
            override fun onPageStripSelected(position: Int) {
                // Clamps a strip tap to the last exposed page. With a count of 3, a tap on
                // position 5 moves to index 2.
                val position = Math.min(mPagerAdapter!!.count - 1, position)
                if (mPager.currentItem != position) {
                    mPager.currentItem = position
                }
            }
        })

        // The strip still tracks the page count and current page, but stays hidden.
        mStepPagerStrip!!.visibility = View.GONE
        mNextButton = findViewById(R.id.next_button)
        mPrevButton = findViewById(R.id.prev_button)

        mPager.setOnPageChangeListener(
                object : ViewPager.SimpleOnPageChangeListener() {

                    override fun onPageSelected(position: Int) {
                        // Update the stepping indicator to reflect the updated location.
                        mStepPagerStrip!!.setCurrentPage(position)

                        // A jump started by onEditScreenAfterReview sets this flag. The event is
                        // swallowed once so that editing mode survives the page change.
                        if (mConsumePageSelectedEvent) {
                            mConsumePageSelectedEvent = false
                            return
                        }

                        mEditingAfterReview = false
                        updateBottomBar()
                    }
                }
        )

        mNextButton.setOnClickListener {
            // The adapter item is cast to KaskoPageInterface, so every page fragment must
            // implement it or this click throws.
            val page = mCurrentPageSequence!![mPager.currentItem]
            val currentPage = mPagerAdapter!!.getItem(mPager.currentItem) as KaskoPageInterface

            val position = mPager.currentItem


            // On the last page, a completed page hides the keyboard and submits. An incomplete
            // page asks its fragment to validate, which leaves the user on that page.
            if (position == mCurrentPageSequence!!.size - 1) {
                if (page.isCompleted) {
                    BaseActivity.hideKeyboard(this, findViewById(R.id.pager))
                    prepareSubmit()
                } else {


                    currentPage.validate()
                }
            } else {
                // While editing after review, the button returns to the last exposed page without
                // checking completion.
                if (mEditingAfterReview) {
                    mPager.currentItem = mPagerAdapter!!.count - 1
                } else {

                    showLog("nextButton", "[" + page.getTitle() + "] isCompleted: " + page.isCompleted)
                    if (page.isCompleted) {
                        BaseActivity.hideKeyboard(this, findViewById(R.id.pager))
                        mPager.currentItem = mPager.currentItem + 1
                    } else {
                        currentPage.validate()
                    }
                }
            }
        }


        // Needs no lower bound check because updateBottomBar hides this button on page 0.
        mPrevButton!!.setOnClickListener { mPager.currentItem = mPager.currentItem - 1 }

        // Loads the initial page sequence and cut-off. Everything above that reads
        // mCurrentPageSequence runs only later, from events.
        onPageTreeChanged()
        updateBottomBar()
        // Sends the same stats event that prepareSubmit sends again on each submit.
        ReportStats.report("post_create").param("type", "review").send()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWizardModel.unregisterListener(this)
    }

    /**
     * Searches from the end for the page with this key. Both flags are set before currentItem
     * changes so that the resulting onPageSelected keeps editing mode. If no page matches, nothing
     * happens.
     */
    override fun onEditScreenAfterReview(key: String) {
        for (i in mCurrentPageSequence!!.indices.reversed()) {
            if (mCurrentPageSequence!![i].getKey() == key) {
                mConsumePageSelectedEvent = true
                mEditingAfterReview = true
                mPager.currentItem = i
                updateBottomBar()
                break
            }
        }
    }

    /**
     * Shows a short toast and then an error dialog with the whoops text followed by the given
     * error.
     */
    fun onError(error: String) {
        val text = getString(R.string.success_added_post)
        val duration = Toast.LENGTH_SHORT

        val toast = Toast.makeText(this, text, duration) // in Activity
        toast.show()
        showErrorDialog(this, getString(R.string.whoops) + " " + error)
    }

    override fun onGetModel(): AbstractWizardModel {
        return mWizardModel
    }

    override fun onGetPage(key: String): Page {
        // Throws when no page in the model has this key.
        return mWizardModel.findByKey(key)!!
    }

    /**
     * Shows the data as a toast, then a success dialog. The activity finishes only when the dialog
     * callback passes the Int 200.
     */
    fun onLoaded(data: String) {


        val text = data
        val duration = Toast.LENGTH_SHORT

        val toast = Toast.makeText(this, text, duration) // in Activity
        toast.show()
        val successText = getString(R.string.success_added_parts)
        showSuccessDialog(this, successText) {
            if (it as Int == 200) finish()
        }
    }

    /**
     * true hides the progress bar and shows the next button, and false does the reverse.
     * prepareSubmit calls it with true after every response and every error.
     */
    fun onLoading(loading: Boolean) {
        if (loading) {

            findViewById<ProgressBar>(R.id.kaskoProgressBar).visibility = View.GONE
            findViewById<TextView>(R.id.next_button).visibility = View.VISIBLE

        } else {
            findViewById<ProgressBar>(R.id.kaskoProgressBar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.next_button).visibility = View.GONE

        }
    }

    /**
     * For the home item, asks for confirmation and leaves through onBackPressed on yes. The
     * superclass result is returned in every case, whatever the dialog outcome.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            MaterialDialog.Builder(this)
                    .title(cx.resources.getString(R.string.a_vashi_izmeneniya_budut_poteryany))
                    .content(cx.resources.getString(R.string.a_vy_deystitelino_hotite_vyyti_iz_podachi_obiyavleniya))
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
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only required pages take part in the cut-off, so changes on optional pages skip the
     * recalculation.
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
     * The sequence is fetched first because the cut-off, the strip count, the adapter and the
     * bottom bar all read it.
     */
    override fun onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence()
        recalculateCutOffPage()
        mStepPagerStrip!!.setPageCount(mCurrentPageSequence!!.size)
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
    }

    /**
     * Forwards permission results to every attached fragment without calling the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val fragments = this.supportFragmentManager.fragments
        for (f in fragments) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    /**
     * Saves the model under model_key so that onCreate can restore it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(model_key, mWizardModel.save())
    }


    /**
     * Builds {"command":"submitCarReview","params":{...}}. params is attached before it is filled,
     * and Gson's JsonObject keeps the same instance, so properties added later still appear in the
     * output.
     */
    fun prepareSubmit() {
        triggerHud(true)
        ReportStats.report("post_create").param("type", "review").send()
        val requestBody = JsonObject()
        val params = JsonObject()


        requestBody.addProperty("command", "submitCarReview")
        requestBody.add("params", params)

        params.addProperty("car_type", mWizardModel.carType)
        // Sends the edited post's code, so the request refers to that existing post.
        if (intent.hasExtra("feedPost")) params.addProperty("code", (intent.getSerializableExtra("feedPost") as FeedPost).code)
        // Only each photo's code is sent, as a JSON array under "images". The key is left out when
        // photos is null.
        if (mWizardModel.photos != null) {
            val photos = mWizardModel.photos!!
            val imageCodes = JsonArray()

            for (b64 in photos!!) {
                imageCodes.add(b64.code)
            }
            params.add("images", imageCodes)

        }
        val gson = Gson()

        // The car is mapped, serialized with Gson and parsed back, so that it is embedded as a
        // JSON object rather than as a string.
        if (mWizardModel.post.car != null) {
            params.add("car", JsonParser.parseString(gson.toJson(CarMapper.buildJson(mWizardModel.post.car!!))))
        }
        params.addProperty("descriptionText", mWizardModel.descriptionText)
        params.addProperty("plusText", mWizardModel.plusText)
        params.addProperty("minusText", mWizardModel.minusText)
        params.addProperty("repairText", mWizardModel.repairText)
        params.addProperty("ratingExterior", mWizardModel.ratingExterior)
        params.addProperty("ratingInterior", mWizardModel.ratingInterior)
        params.addProperty("ratingReliability", mWizardModel.ratingReliability)
        params.addProperty("ratingRoad", mWizardModel.ratingRoad)
        params.addProperty("ratingSafety", mWizardModel.ratingSafety)

        // The request runs on the IO scheduler and its result is handled on the main thread.
        // Status 200 shows the success dialog; any other status shows an error dialog with the
        // server message.
        val out = requestBody.toString()
        BaseActivity.showLog("DataStr", out)
        api.submitResponse(out)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    if (data.status == 200) {
                        triggerHud(false)

                        showSuccessDialog(this, getString(R.string.success_added_review))
                        {
                            // Once the user dismisses the success dialog, an in-app review is
                            // requested, and the activity finishes whether that request succeeds
                            // or fails.
                            ReviewApi
                                    .requestForReview(this)
                                    .addOnSuccessListener {
                                        finish()
                                    }
                                    .addOnFailureListener {
                                        finish()
                                    }


                        }
                    } else {
                        triggerHud(false)
                        showErrorDialog(this, getString(R.string.whoops) + " " + data.message)
                    }
                    onLoading(true)
                },
                        { error ->
                            try {
                                // Exceptions while dismissing the HUD or showing the dialog are
                                // swallowed, so onLoading still runs.
                                triggerHud(false)

                                showErrorDialog(this, getString(R.string.whoops) + " " + error.message)
                            } catch (e: Exception) {
                            }
                            onLoading(true)
                        })
    }

    /**
     * The HUD is built on first show and reused after that. Showing it disables the
     * buttonPenaltyIINCheck button and hiding it enables that button again. Any exception, such as
     * the one raised when that button is not in the layout, is caught and ignored.
     */
    fun triggerHud(show: Boolean) {
        try {

            if (show) {
                if (!this::hud.isInitialized) hud = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(cx.resources.getString(R.string.a_sohranyaem_vashe_obiyavlenie_i_avto))
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)


                hud.show()
                findViewById<Button>(R.id.buttonPenaltyIINCheck).isEnabled = false
            } else {
                if (this::hud.isInitialized) hud.dismiss()
                findViewById<Button>(R.id.buttonPenaltyIINCheck).isEnabled = true
            }
        } catch (e: Exception) {
        }

    }

    /**
     * A page adapter that only exposes the pages up to the first required page
     * that isn't completed.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Holds the fragment currently on screen. getItemPosition keeps only this one on
         * notifyDataSetChanged and marks all others for recreation.
         */
        private var mPrimaryItem: Fragment? = null
        var cutOffPage: Int = 0
            set(cutOffPage) {
                // A negative value is stored as Integer.MAX_VALUE, which removes the cut-off.
                field = if (cutOffPage < 0) Integer.MAX_VALUE else cutOffPage
            }

        /**
         * The count is the smaller of the cut-off and the sequence size, or 1 before any sequence
         * is loaded. A cut-off of MAX_VALUE with 4 pages gives 4, and a cut-off of 2 with 4 pages
         * gives 2.
         */
        override fun getCount(): Int {
            return Math.min(
                    cutOffPage,
                    if (mCurrentPageSequence == null)
                        1
                    else
                        mCurrentPageSequence!!.size
            )
        }

        override fun getItem(i: Int): Fragment {
            // Builds a new fragment from the page each time the adapter asks for one.
            return mCurrentPageSequence!![i].createFragment()
        }

        override fun getItemPosition(`object`: Any): Int {
            return if (`object` === mPrimaryItem)
                POSITION_UNCHANGED
            else
                POSITION_NONE
        }

        /**
         * Records the object the pager reports as primary, for use in getItemPosition.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            mPrimaryItem = `object` as Fragment
        }
    }


}
