/*
 * Runs an onboarding wizard built on the WizardPager model: an OnboardingModel supplies the page
 * sequence, MyPagerAdapter turns each page into a fragment, and a ViewPager with Next and Prev
 * buttons moves through them. The activity registers as the model's listener, so changes to page
 * data or to the page tree recompute the cut-off page, refresh the adapter and relabel the
 * buttons. Next validates the current page or advances, and on the last page opens registration
 * once that page is complete. Prev on the first page signs in as a guest instead.
 * mCurrentPageSequence is shared by the adapter, the buttons and the callbacks, and is filled by
 * onPageTreeChanged, which initilizePager calls before anything reads it.
 */
package smf.kupiavto.mvp.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.model.AbstractWizardModel
import com.tech.freak.wizardpager.model.ModelCallbacks
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import com.tech.freak.wizardpager.ui.StepPagerStrip
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import ru.masterpass.fingerprint.AndroidFingerprint
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.common.showToast
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity
import smf.kupiavto.utils.myPager.MyPager

class OnboardingActivity : AppCompatActivity(), ModelCallbacks, PageFragmentCallbacks,
    ReviewFragment.Callbacks {
    private lateinit var mWizardModel: OnboardingModel

    /**
     * Set by onEditScreenAfterReview so that the next onPageSelected returns early instead of
     * clearing mEditingAfterReview; it is reset after consuming that one event.
     */
    private var mConsumePageSelectedEvent: Boolean = false

    /**
     * True while a page reached from the review screen is being edited; Next then jumps to the
     * last page instead of advancing, and any ordinary page selection clears it.
     */
    private var mEditingAfterReview: Boolean = false

    private var mPager: ViewPager? = null

    private var mPagerAdapter: MyPagerAdapter? = null

    private lateinit var mStepPagerStrip: StepPagerStrip

    private var mNextButton: TextView? = null

    private var mPrevButton: Button? = null

    /**
     * Bundle key under which onSaveInstanceState stores the model's saved state.
     */
    private val model_key = "vin_check_request_model"

    /**
     * Null until onPageTreeChanged runs; getCount reports 1 while it is null.
     */
    private var mCurrentPageSequence: List<Page>? = null

    lateinit var hud: KProgressHUD

    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * A negative cut-off is stored as Integer.MAX_VALUE, so getCount is then limited only by
         * the sequence size.
         */
        var cutOffPage: Int = 0
            set(cutOffPage) {
                var cutOffPage = cutOffPage
                if (cutOffPage < 0) {
                    cutOffPage = java.lang.Integer.MAX_VALUE
                }
                field = cutOffPage
            }
        override fun getCount(): Int {
            // Example: with 5 pages and a cut-off of 2, the count is 2, so the pager offers only
            // pages 0 and 1.
            return Math.min(cutOffPage, if (mCurrentPageSequence == null) 1 else mCurrentPageSequence!!.size)
        }

        private var mPrimaryItem: Fragment? = null

        override fun getItem(i: Int): Fragment {

            val cusPage = mCurrentPageSequence!![i]
            // Builds a new fragment from the page on every call rather than returning an existing
            // one.
            val fragment = cusPage.createFragment()
            return fragment


        }

        /**
         * Every fragment except the primary one reports POSITION_NONE, so notifyDataSetChanged
         * recreates the others while the visible page keeps its instance.
         */
        override fun getItemPosition(`object`: Any): Int {
            return if (`object` === mPrimaryItem) POSITION_UNCHANGED else POSITION_NONE
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            // Remembered so getItemPosition can tell the visible fragment apart from the rest.
            mPrimaryItem = `object` as Fragment
        }
    }

    /**
     * The cut-off is the index of the first required page that is not completed, or the sequence
     * size when there is none; example: pages [A required and done, B required and not done, C]
     * give 1. Returns true only when the value changed, so callers refresh the adapter only then.
     */
    private fun recalculateCutOffPage(): Boolean {
        var cutOffPage: Int? = mCurrentPageSequence!!.size
        for (i in 0 until mCurrentPageSequence!!.size) {
            val page = mCurrentPageSequence!![i]
            if (page.isRequired && !page.isCompleted) {
                cutOffPage = i
                break
            }
        }
        if (mPagerAdapter!!.cutOffPage != cutOffPage) {
            mPagerAdapter!!.cutOffPage = cutOffPage ?: 0
            return true
        }
        return false
    }

    private fun updateBottomBar() {
        val position = mPager!!.currentItem
        // On the last page the buttons switch to the join and guest-login labels; otherwise Next
        // shows the string prev while editing after review and the regular next label otherwise.
        val isLastPage = position === mCurrentPageSequence!!.size - 1
        if (isLastPage) {
            mNextButton!!.setText(AvtoVseApplication.cx.resources.getString(R.string.a_prisoedinitisya))
            mPrevButton!!.setText(AvtoVseApplication.cx.resources.getString(R.string.a_voyti_kak_gosti))
        } else {
            val is_editing = mEditingAfterReview
            val value: String = AvtoVseApplication.cx.resources.getString(R.string.perform_rate_company_next)
            mNextButton!!.setText(if (is_editing) AvtoVseApplication.cx.resources.getString(R.string.prev) else value)

            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
            val v = TypedValue()
            // Next is disabled when the current position equals the adapter's cut-off.
            mNextButton!!.setEnabled(position !== mPagerAdapter!!.cutOffPage)
        }
    }

    fun View.hideKeyboard() {
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Must run after setContentView, since it looks up the pager, strip and buttons; the listener
     * is registered before onPageTreeChanged so the model can call back from then on.
     */
    fun initilizePager() {
        setTitle(getTitle())
        if (supportActionBar != null)
            supportActionBar!!.setDisplayShowHomeEnabled(false)
        if (supportActionBar != null)
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        if (supportActionBar != null)
            supportActionBar!!.hide()

        // From here the model calls onPageDataChanged and onPageTreeChanged; onDestroy removes the
        // listener.
        mWizardModel.registerListener(this)

        val fm = supportFragmentManager
        mPagerAdapter = MyPagerAdapter(fm)
        mPager = findViewById(R.id.pager) as MyPager
        mPager!!.setAdapter(mPagerAdapter)
        mStepPagerStrip = findViewById(R.id.strip)
        mStepPagerStrip!!.setOnPageSelectedListener { position ->
            val position = Math.min(mPagerAdapter!!.count - 1, position)
            if (mPager!!.getCurrentItem() !== position) {
                mPager!!.setCurrentItem(position)
            }
        }

        // The strip stays hidden but still receives page counts and the current page.
        mStepPagerStrip!!.setVisibility(View.GONE)

        mNextButton = findViewById(R.id.next_button) as TextView
        mPrevButton = findViewById(R.id.prev_button) as Button


        mPager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mStepPagerStrip!!.setCurrentPage(position)

                // Swallows the single selection caused by onEditScreenAfterReview, which has
                // already updated the bottom bar itself.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false
                    return
                }


                mEditingAfterReview = false
                updateBottomBar()
            }
        })
        mNextButton!!.setOnClickListener(View.OnClickListener {// Get the current page
            val currentPage = mCurrentPageSequence!![mPager!!.getCurrentItem()]
            // The fragment for the current page must implement KaskoPageInterface, or this cast
            // throws.
            val cusPage = mPagerAdapter!!.getItem(mPager!!.getCurrentItem()) as KaskoPageInterface

            // On the last page an incomplete page does nothing; a complete one goes to
            // registration.
            if (mPager!!.getCurrentItem() == mCurrentPageSequence!!.size - 1) {
                if (currentPage.isCompleted)
                    prepareSubmit()
            } else {
                if (mEditingAfterReview) {
                    // In-place editing of previous page means we need to send the user to the
                    // the review screen (which is the last page).
                    mPager!!.setCurrentItem(mPagerAdapter!!.count - 1)
                } else {
                    BaseActivity.showLog("nextButton", "[" + currentPage.title + "] isCompleted: " + currentPage.isCompleted)

                    // A completed page hides the keyboard and advances; otherwise the fragment's
                    // validate is called.
                    if (currentPage.isCompleted){
                        BaseActivity.hideKeyboard(this,findViewById(R.id.pager))
                        mPager!!.setCurrentItem(mPager!!.getCurrentItem() + 1)
                    } else {
                        cusPage.validate()
                    }
                }
            }
        })
        mPrevButton!!.setOnClickListener {
            // On the first page Prev starts a guest sign-in after a toast instead of moving back.
            if (mPager!!.getCurrentItem() === 0) {
                showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_voyti_kak_gosti_clicked),Toast.LENGTH_LONG)
                signInAsGuest()
            } else
                mPager!!.setCurrentItem(mPager!!.getCurrentItem() - 1)
        }
        // Loads the page sequence and cut-off now that the adapter and buttons exist.
        onPageTreeChanged()
        updateBottomBar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val fragmentList = getSupportFragmentManager().getFragments()
        // Results without data are not passed on; with data, every fragment in the manager
        // receives them.
        if (data != null) {
            for (f in fragmentList) {
                f.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        setTitle("")
        // The layout and model are set up before super.onCreate; the saved bundle goes to super,
        // but the model is not restored from it here.
        setContentView(R.layout.activity_wizard)

        mWizardModel = OnboardingModel(this)


        var toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.visibility = View.GONE

        super.onCreate(savedInstanceState)
        initilizePager()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWizardModel.unregisterListener(this)
    }

    /**
     * Searches from the end for the page with this key; both flags are set before setCurrentItem
     * so the resulting onPageSelected keeps edit mode. An unknown key changes nothing.
     */
    override fun onEditScreenAfterReview(key: String) {
        for (i in mCurrentPageSequence!!.indices.reversed()) {
            if (mCurrentPageSequence!![i].key == key) {
                mConsumePageSelectedEvent = true
                mEditingAfterReview = true
                mPager!!.setCurrentItem(i)
                updateBottomBar()
                break
            }
        }
    }

    override fun onGetModel(): AbstractWizardModel {
        return mWizardModel
    }

    override fun onGetPage(key: String): Page {
        // Throws if no page has this key.
        return mWizardModel!!.findByKey(key)!!
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        if (item.itemId == android.R.id.home) {
            // Asks for confirmation before leaving; the super result is returned whether or not
            // the dialog was shown.
            MaterialDialog.Builder(this)
                .title(AvtoVseApplication.cx.resources.getString(R.string.a_vashi_izmeneniya_budut_poteryany))
                .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystitelino_hotite_vyyti))
                .positiveText(R.string.yes)
                .onPositive { dialog, _ ->
                    onBackPressed()
                    dialog.dismiss()
                }
                .negativeText(R.string.no)
                .onNegative { dialog, which -> dialog.dismiss() }
                .show()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPageDataChanged(page: Page) {
        // Only required pages can move the cut-off, so other pages skip the recalculation.
        if (page.isRequired) {
            if (recalculateCutOffPage()) {
                mPagerAdapter!!.notifyDataSetChanged()
                updateBottomBar()
            }
        }
    }

    override fun onPageTreeChanged() {
        // Called by the model when its page set changes and once from initilizePager; refreshes
        // the sequence, cut-off, strip count, adapter and buttons.
        mCurrentPageSequence = mWizardModel!!.getCurrentPageSequence()
        recalculateCutOffPage()
        mStepPagerStrip.setPageCount(mCurrentPageSequence!!.size)
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Forwards the permission result to every fragment in the manager.
        val fragmentList = getSupportFragmentManager().getFragments()
        for (f in fragmentList) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(model_key, mWizardModel!!.save())
    }

    private fun signInAsGuest() {
        val app = application as AvtoVseApplication
        // Only status 200 or 201 is handled; the user data is published, the identifier and token
        // saved to preferences, and the main screen started.
        app.commonDataRepository.signInAsGuest(AndroidFingerprint.GetFingerprint(this), 1).addOnSuccessListener { data ->
            if (data.status == 200 || data.status == 201) {
                app.commonDataRepository.userData.value = data.objectX
                val prefs = PreferenceHelper.defaultPrefs(this)
                prefs["userid"] = data.objectX.identifier
                prefs["token"] = data.objectX.token
                // NEW_TASK with CLEAR_TASK clears the back stack, so Back does not return to
                // onboarding.
                startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
        }
    }

    fun prepareSubmit() {
        startActivity(
            Intent(
                this,
                GenericRegisterActivity::class.java
            )
        )
    }

    /**
     * Creates the progress HUD once and reuses it, disabling buttonPenaltyIINCheck while it shows;
     * any exception thrown here is caught and ignored.
     */
    fun triggerHud(is_loading: Boolean) {
        try {
            if (is_loading) {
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
                findViewById<Button>(R.id.buttonPenaltyIINCheck).setEnabled(false)
            } else {
                if (::hud.isInitialized) hud.dismiss()
                findViewById<Button>(R.id.buttonPenaltyIINCheck).setEnabled(true)
            }


        } catch (e: Exception) {

        }
    }
}
