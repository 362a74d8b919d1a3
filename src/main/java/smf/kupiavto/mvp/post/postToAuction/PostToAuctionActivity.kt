/*
 * Runs a multi-step wizard that places an existing post into an auction, then requests an invoice
 * and passes it to payment. onCreate loads the post from the intent into the PostToAuctionModel
 * and attaches a ViewPager whose adapter builds one fragment per page of the model's current page
 * sequence. The adapter's cutOffPage, taken from the first required but incomplete page, limits
 * how many pages are reachable. Model callbacks refresh the sequence, the cut-off and the bottom
 * bar. On the last page Next submits a "post_to_auction" command and calls PaymentApi.pay with the
 * returned invoice.
 */
package smf.kupiavto.mvp.post.postToAuction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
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

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Car
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.payments.PaymentApi
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.utils.myPager.MyPager

import ru.masterpass.fingerprint.AndroidFingerprint

class PostToAuctionActivity : AppCompatActivity(), ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {

    var carType: String = "AUTOMOBILE"
    var postType: Int = 3
    /**
     * Created lazily on the first triggerHud(true) and reused afterwards; every access is guarded
     * with isInitialized.
     */
    lateinit var hud: KProgressHUD

    /**
     * Bundle key under which onSaveInstanceState stores the model's state and onCreate restores
     * it, so both must use the same key.
     */
    private val model_key = "create_post_model"

    private var mPagerAdapter: MyPagerAdapter? = null
    private var mPager: ViewPager? = null

    private var mPrevButton: Button? = null
    private var mNextButton: TextView? = null

    /**
     * Snapshot of the model's page sequence, replaced in onPageTreeChanged; pager positions index
     * into it, so it must be set before getItem or updateBottomBar runs.
     */
    private var mCurrentPageSequence: List<Page>? = null
    private var mStepPagerStrip: StepPagerStrip? = null
    /**
     * True after the user jumps from review back to one page; Next then returns to the last
     * reachable page instead of advancing, and its label becomes R.string.prev.
     */
    private var mEditingAfterReview: Boolean = false

    private lateinit var mWizardModel: PostToAuctionModel

    /**
     * Set just before a programmatic page change so the resulting onPageSelected skips clearing
     * mEditingAfterReview.
     */
    private var mConsumePageSelectedEvent: Boolean = false

    private var post: Post? = null
    private var car: Car? = null

    /**
     * Forwards results to every attached fragment; when data is null nothing is forwarded at all.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val things = supportFragmentManager.fragments
        val t = data ?: return

        for (f in things) {
            f.onActivityResult(requestCode, resultCode, t)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val title = AvtoVseApplication.cx.resources.getString(R.string.a_razmestiti_avto_v_auktsion)

        // The model is built before super.onCreate so it already exists for any callback made
        // during that call.
        mWizardModel = PostToAuctionModel(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wizard)


        // Without a "post" extra finish() only schedules the close, and the rest of onCreate still
        // runs.
        if (intent.hasExtra("post")) {
            post = intent.getSerializableExtra("post") as Post
            mWizardModel.post = post!!
        } else {
            finish()
        }

        this.title = title

        //set back button
        if (supportActionBar != null)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        if (supportActionBar != null)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        // On recreation the model's page state is reloaded; the !! relies on onSaveInstanceState
        // having stored the bundle under model_key.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle(model_key)!!)
        }

        // From here on the model calls onPageDataChanged and onPageTreeChanged; onDestroy removes
        // the listener.
        mWizardModel.registerListener(this)

        mPagerAdapter = MyPagerAdapter(supportFragmentManager)
        mPager = findViewById<View>(R.id.pager) as MyPager
        mPager!!.adapter = mPagerAdapter

        mStepPagerStrip = findViewById(R.id.strip)

        // A tapped step is clamped to the last reachable page, count - 1; with count 2 a tap on
        // step 4 lands on index 1.
        mStepPagerStrip!!.setOnPageSelectedListener { position ->
            val position = Math.min(mPagerAdapter!!.count - 1, position)
            if (mPager!!.currentItem != position) {
                mPager!!.currentItem = position
            }
        }

        mStepPagerStrip!!.visibility = View.GONE

        mNextButton = findViewById(R.id.next_button)
        mPrevButton = findViewById(R.id.prev_button)



        mPager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mStepPagerStrip!!.setCurrentPage(position)

                // A page change caused by onEditScreenAfterReview is consumed here so that
                // review-editing mode survives it.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false
                    return
                }

                // Any other page change leaves review-editing mode, so Next advances normally
                // again.
                mEditingAfterReview = false
                updateBottomBar()
            }
        })



        mNextButton!!.setOnClickListener {
            // Next submits only on the last page of the sequence; otherwise it either returns to
            // the end or tries to advance.
            if (mPager!!.currentItem == mCurrentPageSequence!!.size - 1) {
                prepareSubmit()

            } else {

                if (mEditingAfterReview) {
                    mPager!!.currentItem = mPagerAdapter!!.count - 1

                } else {
                    val currentPageSequence = mCurrentPageSequence!![mPager!!.currentItem]
                    // getItem asks the page to createFragment rather than fetching the fragment on
                    // screen, and the cast requires every page's fragment to implement
                    // KaskoPageInterface.
                    val currentFragment = mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface

                    BaseActivity.showLog("nextButton", "[" + currentPageSequence.title + "] isCompleted: " + currentPageSequence.isCompleted)

                    // An incomplete page stays put and validate() is asked to show its problems;
                    // the pager advances only when isCompleted is true.
                    if (!currentPageSequence.isCompleted) {
                        //show errors here about validation

                        currentFragment.validate()


                    } else {
                        BaseActivity.hideKeyboard(this, findViewById<ViewPager>(R.id.pager))
                        mPager!!.currentItem = mPager!!.currentItem + 1
                    }
                }
            }
        }

        mPrevButton!!.setOnClickListener { mPager!!.currentItem = mPager!!.currentItem - 1 }

        onPageTreeChanged()
        updateBottomBar()
    }

    fun View.hideKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }


    /**
     * The HUD is shown before the request and is hidden again in both result branches of
     * submitPost.
     */
    fun prepareSubmit() {
        triggerHud(true)

        submitPost(mWizardModel.post)
    }

    fun submitPost(post: Post) {

        ReportStats.report("sell_post_auction")
                .param("post_code", post.code)
                .send()

        // The body sent is {"command":"post_to_auction","params":{code, auction_price, allowCalls,
        // allowWhatsapp, fingerprint}}; params is added to data before it is filled, and the
        // filled values still appear in toString because data holds the same JsonObject.
        val params = JsonObject()

        val allowCalls = post.allowCalls
        val allowWhatsapp = post.allowWhatsapp
        val price = post.price

        val data = JsonObject()
        data.addProperty("command", "post_to_auction")
        data.add("params", params)

        params.addProperty("code", post.code)
        params.addProperty("auction_price", price)
        params.addProperty("allowCalls", allowCalls)
        params.addProperty("allowWhatsapp", allowWhatsapp)
        params.addProperty("fingerprint", AndroidFingerprint.GetFingerprint(this))

        val dataStr = data.toString()

        BaseActivity.showLog("DataStr", dataStr)

        // The request runs on the io scheduler and the result is handled on the main thread, where
        // the HUD and dialogs can touch views.
        AvtoVseApplication.api.getInvoice(dataStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->

                            if (result?.status == 200) {
                                triggerHud(false)
                                PaymentApi.pay(this, result.invoice) {
                                    //success
                                    finish()
                                }

                            } else {
                                triggerHud(false)
                                BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + result.message)
                            }

                            // Both result branches end by hiding the progress bar and showing Next
                            // again.
                            onLoading(true)
                        },
                        { error ->
                            try {

                                triggerHud(false)
                                BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + error.message)

                            } catch (ignore: Exception) {

                            }

                            onLoading(true)
                        }
                )
    }

    /**
     * Shows or hides the HUD and disables or enables the payment button. Any exception thrown
     * inside is ignored, so a failure after hud.show() leaves the HUD visible and the button
     * unchanged.
     */
    fun triggerHud(loading: Boolean) {
        try {
            if (loading) {

                if (!this::hud.isInitialized) {
                    hud = KProgressHUD.create(this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                            .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_sohranyaem_vashe_obiyavlenie_i_avto))
                            .setCancellable(true)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                }

                hud.show()

                val paymentButton = findViewById<Button>(R.id.buttonPenaltyIINCheck)
                paymentButton.isEnabled = false

            } else {
                // Hiding before any show skips the dismiss, since reading an unset lateinit would
                // throw.
                if (this::hud.isInitialized)
                    hud.dismiss()

                val paymentButton = findViewById<Button>(R.id.buttonPenaltyIINCheck)
                paymentButton.isEnabled = true
            }
        } catch (ignore: Exception) {
        }

    }

    /**
     * true hides kaskoProgressBar and shows the Next button; false does the reverse.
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
     * The activity closes only when the success dialog reports 200 to its callback.
     */
    fun onLoaded(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

        BaseActivity.showSuccessDialog(this, getString(R.string.success_added_parts)
        ) { `object` ->
            if ((`object` as Int) == 200) {
                finish()
            }
        }
    }

    fun onError(message: String) {
        val toastText = getString(R.string.success_added_post)
        val toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT)
        toast.show()

        BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + message)
    }

    override fun onDestroy() {
        super.onDestroy()
        mWizardModel.unregisterListener(this)
    }

    /**
     * Only changes to required pages can move the cut-off. The adapter and bottom bar refresh only
     * when recalculateCutOffPage reports that the cut-off actually moved.
     */
    override fun onPageDataChanged(page: Page) {
        if (page.isRequired) {
            if (recalculateCutOffPage()) {
                mPagerAdapter!!.notifyDataSetChanged()
                updateBottomBar()
            }
        }
    }

    override fun onGetModel(): AbstractWizardModel {
        return mWizardModel
    }

    /**
     * Searches from the end, so the last page with a matching key wins; when no key matches,
     * nothing changes. Both flags are set before currentItem changes so that onPageSelected sees
     * them.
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
     * Order matters: the sequence is refreshed before the cut-off is recomputed, and the cut-off
     * is set before notifyDataSetChanged so getCount uses the new value.
     */
    override fun onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.currentPageSequence
        recalculateCutOffPage()
        mStepPagerStrip!!.setPageCount(mCurrentPageSequence!!.size)
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
    }

    private fun updateBottomBar() {
        val position = mPager!!.currentItem
        // The last page turns Next into a green publish button, and its click then goes to
        // prepareSubmit.
        if (position == mCurrentPageSequence!!.size - 1) {

            mNextButton!!.text = AvtoVseApplication.cx.resources.getString(R.string.publish)
            mNextButton!!.setBackgroundResource(R.drawable.btn_green)

        } else {
            mNextButton!!.setText(if (mEditingAfterReview)
                R.string.prev
            else
                R.string.next)
            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
            val v = TypedValue()
            // Next is disabled only when the current position equals the adapter's cutOffPage.
            mNextButton!!.isEnabled = position != mPagerAdapter!!.cutOffPage
        }

        // INVISIBLE rather than GONE keeps Prev's space on the first page, so the bar layout
        // doesn't shift.
        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Page fragments resolve their Page by key through this callback, which delegates to the
     * model's findByKey.
     */
    override fun onGetPage(key: String): Page {

        val data = mWizardModel.findByKey(key)

        return data
    }

    /**
     * Permission results are forwarded to every attached fragment, so the page that asked can
     * handle them.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val things = supportFragmentManager.fragments
        for (f in things) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow asks for confirmation first; only a "yes" answer calls onBackPressed.
            android.R.id.home -> {

                MaterialDialog.Builder(this)
                        .title(AvtoVseApplication.cx.resources.getString(R.string.a_vashi_izmeneniya_budut_poteryany))
                        .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystitelino_hotite_vyyti_iz_podachi_obiyavleniya))
                        .positiveText(R.string.yes)
                        .onPositive { dialog, _ ->
                            onBackPressed()
                            dialog.dismiss()
                        }
                        .negativeText(R.string.no)
                        .onNegative { dialog, _ ->
                            dialog.dismiss()
                        }.show()
            }

            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The model's state is saved under model_key after super saves the fragments, for onCreate
        // to reload.
        outState.putBundle(model_key, mWizardModel.save())
    }

    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private var mPrimaryItem: Fragment? = null

        /**
         * A negative value becomes Integer.MAX_VALUE, meaning no limit: -1 makes getCount fall
         * back to the sequence size.
         */
        var cutOffPage: Int = 0
            set(cutOffPage) {
                field = if (cutOffPage < 0) {
                    Integer.MAX_VALUE
                } else {
                    cutOffPage
                }
            }

        override fun getItem(i: Int): Fragment {
            return mCurrentPageSequence!![i].createFragment()
        }

        /**
         * Only the fragment on screen reports POSITION_UNCHANGED. Every other one returns
         * POSITION_NONE, so notifyDataSetChanged rebuilds it from the current page sequence.
         */
        override fun getItemPosition(`object`: Any): Int {
            return if (`object` === mPrimaryItem)
                PagerAdapter.POSITION_UNCHANGED
            else
                PagerAdapter.POSITION_NONE
        }

        /**
         * With 5 pages and cutOffPage 2, count is 2 and indices 0–1 are reachable. Before the
         * sequence is set, the size falls back to 1.
         */
        override fun getCount(): Int {
            return Math.min(cutOffPage, mCurrentPageSequence?.size ?: 1)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            // Remembered so that getItemPosition can keep the displayed fragment alive across
            // notifyDataSetChanged.
            mPrimaryItem = `object` as Fragment
        }
    }

    /**
     * Returns true only when the cut-off changed. Example: pages [required done, optional
     * incomplete, required incomplete, required] give 2, and all complete give the sequence size.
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

}
