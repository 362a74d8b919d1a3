/*
 * Runs a multi-step profile wizard: pages from CreateProfileModel are shown in a ViewPager, and
 * the Next button moves forward, jumps back to the review page, asks a page to validate, or, on
 * the last page, posts the collected ProfileData to the server. The model calls back through
 * onPageTreeChanged and onPageDataChanged. These refresh mCurrentPageSequence and the adapter's
 * cutOffPage, so the pager never shows pages past the first required page that is not yet
 * completed. Saving builds a JSON command, runs the request on the IO scheduler and handles the
 * reply on the main thread. On success it reloads profile data, then finishes or routes a newly
 * registered user on. Most members use the pager, adapter, strip and buttons through !!, so they
 * depend on onCreate having set all of them first.
 */
package smf.kupiavto.mvp.sn.views.createProfile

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
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.mvp.base.Navigator
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarActivity
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.ProfileType

class CreateProfileActivity : AppCompatActivity(), ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {
    /**
     * Created in onCreate before super.onCreate, so the model already exists when anything reaches
     * it through onGetModel or onGetPage.
     */
    private lateinit var mWizardModel: CreateProfileModel
    private var mPagerAdapter: MyPagerAdapter? = null
    /**
     * Set by onEditScreenAfterReview so that the next onPageSelected returns early and does not
     * clear mEditingAfterReview.
     */
    private var mConsumePageSelectedEvent = false

    private var mNextButton: TextView? = null
    private var mPrevButton: Button? = null

    /**
     * Bundle key under which the wizard model's state is saved and restored.
     */
    private val model_key = "create_profile_model"

    /**
     * Sent as the "command" field of the save request; onCreate switches it to "sn_save_profile"
     * when the intent carries an existing profile.
     */
    private var commandName = "sn_create_profile"

    private var mCurrentPageSequence: List<Page>? = null

    /**
     * While true, Next jumps to the last page the adapter exposes instead of advancing, and its
     * label reads "prev".
     */
    private var mEditingAfterReview: Boolean = false

    private var mStepPagerStrip: StepPagerStrip? = null

    lateinit var hud: KProgressHUD

    /**
     * Set from the intent extra; it hides the back arrow and, after a successful save, sends the
     * user to car picking instead of just finishing.
     */
    private var isFromRegister = false

    private var mPager: ViewPager? = null

    /**
     * Holds the pending save request so onDestroy can dispose it.
     */
    private var saveDisposable: Disposable? = null

    /**
     * The HUD is built once on first use and reused after that. Dismissing only happens if it was
     * ever created, so onDestroy can call this even when nothing was shown.
     */
    fun loadingGrnzIndicator(isIndicate: Boolean) {
        if (isIndicate) {
            if (!::hud.isInitialized)
                hud = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_sohranyaem_vash_profili))
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
            hud.show()
        } else {
            if (::hud.isInitialized)
                hud.dismiss()
        }
    }


    fun View.hideKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Example with three pages: on index 2 the profile is saved; on index 0 a completed page
     * advances to 1; an incomplete page calls validate() instead of moving.
     */
    public fun nextPage() {
        if (mPager!!.currentItem == mCurrentPageSequence!!.size - 1) {
            saveProfile(mWizardModel.profileData)

        } else {
            if (mEditingAfterReview) {
                // Goes to the last page the adapter exposes, count - 1. Because of cutOffPage,
                // this can be lower than the last page in the sequence.
                mPager!!.currentItem = mPagerAdapter!!.count - 1
            } else {
                val page = mCurrentPageSequence!![mPager!!.currentItem]
                // getItem builds a fragment through createFragment. That fragment must implement
                // KaskoPageInterface, or this cast throws ClassCastException.
                val baseFrag = (mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface)
                BaseActivity.showLog("nextButton", "[" + page.title + "] isCompleted: " + page.isCompleted)

                if (page.isCompleted) {
                    BaseActivity.hideKeyboard(this, findViewById<ViewPager>(R.id.pager))
                    mPager!!.currentItem = mPager!!.currentItem + 1
                } else {
                    baseFrag.validate()
                }
            }
        }
    }


    /**
     * Forwards the result to every attached fragment, but only when data is non-null; a result
     * with no intent reaches no fragment.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.fragments
        data?.let {
            for (item in fragment) {
                item.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        val title = AvtoVseApplication.cx.resources.getString(R.string.a_nastroyka_profilya)
        // Name and avatar are prefilled from the cached user data when they are present; a missing
        // user value leaves the model defaults.
        mWizardModel = CreateProfileModel(this)

        (application as AvtoVseApplication).commonDataRepository.userData.value?.let {
            if (it.name != null)
                mWizardModel.profileData.name = it.name!!
            if (it.avatar.isNotDefault())
                mWizardModel.profileData.avatar = it.avatar
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kasko_wizard)

        // The registration flow hides the back arrow and shifts the title left to fill the space.
        if (this.intent.hasExtra("isFromRegister")) {
            isFromRegister = true
            findViewById<ImageView>(R.id.toolbar_back_image).visibility = View.GONE
            findViewById<TextView>(R.id.toolbar_title).setPadding(24,0,0,0)

        }

        supportActionBar?.hide()
        findViewById<TextView>(R.id.toolbar_title).text = title

        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
            this.finish()
        }

        if (savedInstanceState != null) {
            // The !! assumes any saved state came from onSaveInstanceState, which always writes
            // this bundle.
            mWizardModel.load(savedInstanceState.getBundle(model_key)!!)
        }
        // This runs after the restore and the prefill, so a profile passed in the intent replaces
        // profileData entirely. It also switches the request to the save command.
        if (intent.hasExtra("profile")){
            val data = intent.getSerializableExtra("profile")
            mWizardModel.profileData = data as ProfileData
            commandName = "sn_save_profile"
        }

        // The activity is registered as listener before onPageTreeChanged below, so later model
        // changes reach it.
        mWizardModel.registerListener(this)

        mPagerAdapter = MyPagerAdapter(supportFragmentManager)
        mPager = findViewById<View>(R.id.pager) as ViewPager
        mPager!!.adapter = mPagerAdapter
        mStepPagerStrip = findViewById<View>(R.id.strip) as StepPagerStrip
        mStepPagerStrip!!.setOnPageSelectedListener(object : StepPagerStrip.OnPageSelectedListener {
            override fun onPageStripSelected(position: Int) {
                // Keeps strip taps inside the reachable pages. Example: count 2, tap at position
                // 4, target page 1.
                var currentPage = Math.min(mPagerAdapter!!.count - 1, position)
                if (mPager!!.currentItem != currentPage) {
                    mPager!!.currentItem = currentPage
                }
            }
        })
        // The strip stays hidden but still receives the page count and the current page.
        mStepPagerStrip!!.visibility = View.GONE

        mNextButton = findViewById<View>(R.id.next_button) as TextView
        mPrevButton = findViewById<View>(R.id.prev_button) as Button

        mPager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mStepPagerStrip!!.setCurrentPage(position)

                // A page change caused by onEditScreenAfterReview is consumed here, so the editing
                // flag it set survives this one event.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false
                    return
                }

                mEditingAfterReview = false
                updateBottomBar()
            }
        })

        mNextButton!!.setOnClickListener { nextPage() }

        mPrevButton!!.setOnClickListener { prevPage() }

        // Fills the sequence, cut-off and strip count, then sets the buttons. This needs the
        // adapter, pager, strip and buttons assigned above.
        onPageTreeChanged()
        updateBottomBar()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the save callbacks from touching this activity after it is destroyed;
        // the HUD is dismissed and the model listener removed.
        saveDisposable?.dispose()
        loadingGrnzIndicator(false)
        mWizardModel.unregisterListener(this)
    }

    /**
     * Searches from the last page backwards for the key. If no page matches, nothing changes.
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
     * Shows a toast with a fixed string resource, then an error dialog that appends the given
     * message.
     */
    fun onError(error: String) {
        val text = getString(R.string.success_added_post)
        val duration = Toast.LENGTH_SHORT

        val toast = Toast.makeText(this, text, duration)
        toast.show()

        BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + error)
    }


    override fun onGetModel(): AbstractWizardModel {
        return mWizardModel
    }

    override fun onGetPage(key: String): Page {
        return mWizardModel.findByKey(key)
    }

    /**
     * The activity finishes only if the success dialog's callback delivers the Int 200.
     */
    fun onLoaded(text: String) {
        val duration = Toast.LENGTH_SHORT
        val toast = Toast.makeText(this, text, duration)
        toast.show()
        val okStatus = getString(R.string.success_added_parts)
        BaseActivity.showSuccessDialog(this, okStatus) {
            if (it as Int == 200) {
                this@CreateProfileActivity.finish()
            }
        }
    }

    /**
     * true shows the Next button and hides the progress bar; false does the reverse.
     */
    fun onLoading(nextLoader: Boolean) {
        if (nextLoader) {
            findViewById<ProgressBar>(R.id.kaskoProgressBar).visibility = View.GONE
            findViewById<TextView>(R.id.next_button).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.kaskoProgressBar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.next_button).visibility = View.GONE
        }
    }

    /**
     * After the confirmation dialog is set up, the call still falls through to
     * super.onOptionsItemSelected.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            MaterialDialog.Builder(this)
                    .title(AvtoVseApplication.cx.resources.getString(R.string.a_vashi_izmeneniya_budut_poteryany))
                    .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystitelino_hotite_vyyti))
                    .positiveText(R.string.yes)
						.onPositive { dialog, which ->
							onBackPressed()
							dialog.dismiss() }
                    .negativeText(R.string.no) .onNegative { dialog, which ->
						dialog.dismiss() }

                    .show()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Only required pages can move the cut-off. The adapter and bottom bar are refreshed only when
     * the cut-off actually changed.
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
     * Reloads the page sequence from the model, then recomputes the cut-off, strip count, adapter
     * contents and buttons in that order.
     */
    override fun onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.currentPageSequence

        recalculateCutOffPage()
        mStepPagerStrip!!.setPageCount(mCurrentPageSequence!!.size)
        mPagerAdapter!!.notifyDataSetChanged()

        updateBottomBar()
    }

    /**
     * Hands permission results to every attached fragment; super is not called.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val fragment = supportFragmentManager.fragments
        for (item in fragment) {
            item.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(model_key, mWizardModel.save())
    }

    /**
     * There is no lower-bound check here; the Prev button is made invisible on page 0 by
     * updateBottomBar.
     */
    public fun prevPage() {
        mPager!!.currentItem = mPager!!.currentItem - 1
    }

    /**
     * Next is disabled until a reply or an error arrives, so the request is not sent twice. The
     * body is {"command": commandName, "params": {type, cityId, avatarCode, nickName}}.
     */
    fun saveProfile(profile: ProfileData) {
        loadingGrnzIndicator(true)
        this.mNextButton!!.isEnabled = false
        val jsonObj = JsonObject()
        val jsonObjWidhParams = JsonObject()
        jsonObj.addProperty("command", commandName)
        // Gson's JsonObject.add keeps a reference to the params object, so the properties added
        // afterwards still appear in the output.
        jsonObj.add("params", jsonObjWidhParams)
        jsonObjWidhParams.addProperty("type", ProfileType.PERSONAL.toString())
        jsonObjWidhParams.addProperty("cityId", profile.city.identifier)
        jsonObjWidhParams.addProperty("avatarCode", profile.avatar.code)
        jsonObjWidhParams.addProperty("nickName", profile.nickname)


        val dataStr = jsonObj.toString()
        BaseActivity.showLog("DataStr", dataStr)
        saveDisposable = AvtoVseApplication.getApi().submitResponse(dataStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ serverResponse ->
                    loadingGrnzIndicator(false)
                    this.mNextButton!!.isEnabled = true
                    // A 200 status shows success and reloads the profile, a 202 shows the server
                    // message alone, and any other status prefixes the message with the "whoops"
                    // string.
                    if (serverResponse.status == 200) {
                        val status = AvtoVseApplication.cx.resources.getString(R.string.a_profili_uspeshno_sohranen)
                        BaseActivity.showSuccessDialog(this, status) {
                            if (it as Int == 200) {
                                (application as AvtoVseApplication).commonDataRepository.reloadProfileData().addOnSuccessListener {

                                    // The result carries status 200 with RESULT_OK for whichever
                                    // activity started this one.
                                    val resultIntent = Intent()
                                    resultIntent.putExtra("status", 200)
                                    setResult(RESULT_OK, resultIntent)
                                    // Navigator.pickCar gets two callbacks: one opens
                                    // SNCreateCarActivity with the registration flag, the other
                                    // opens MainActivity; both finish this activity.
                                    if (isFromRegister) {
                                        Navigator.pickCar(this@CreateProfileActivity, {
                                            this@CreateProfileActivity.finish()

                                            val intent = Intent(this@CreateProfileActivity, SNCreateCarActivity::class.java)

                                            intent.putExtra("isFromRegister", true)
                                            startActivity(intent)
                                            this@CreateProfileActivity.finish()
                                        }, {
                                            startActivity(Intent(this@CreateProfileActivity, MainActivity::class.java))
                                            this@CreateProfileActivity.finish()

                                        })

                                    } else {
                                        finish()
                                    }
                                }
                            }
                        }
                    } else if (serverResponse.status == 202) {
                        BaseActivity.showErrorDialog(this, serverResponse.message)
                    } else
                        BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + serverResponse.message)
                }, { error ->
                    loadingGrnzIndicator(false)
                    this.mNextButton!!.isEnabled = true
                    // Any exception thrown while showing the dialog, for example when the activity
                    // is already finishing, is swallowed.
                    try {
                        BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + error.message)
                    } catch (e: Exception) {
                    }
                })
    }

    // Check page at empty field
    private fun recalculateCutOffPage(): Boolean {
        // Cut off the pager adapter at first required page that isn't completed
        var cutOffPage = mCurrentPageSequence!!.size
        // Example: pages [required+completed, required+incomplete, optional] give cutOffPage 1, so
        // the adapter shows only page 0. If none blocks, cutOffPage equals the sequence size.
        for (i in 0 until mCurrentPageSequence!!.size) {
            val page = mCurrentPageSequence!![i]
            if (page.isRequired && !page.isCompleted) {
                cutOffPage = i
                break
            }
        }

        // Returns true only when the cut-off moved, which lets callers skip needless adapter
        // refreshes.
        if (mPagerAdapter!!.cutOffPage != cutOffPage) {
            mPagerAdapter!!.cutOffPage = cutOffPage
            return true
        }

        return false
    }

    /**
     * The last page of the sequence shows a green "finish". Other pages show "next" or "prev" and
     * are disabled when the position equals cutOffPage. Prev is hidden on page 0.
     */
    private fun updateBottomBar() {
        val position = mPager!!.currentItem
        if (position == mCurrentPageSequence!!.size - 1) {
            mNextButton!!.setText(R.string.finish)
            mNextButton!!.setBackgroundResource(R.drawable.btn_green)
        } else {
            mNextButton!!.setText(if (mEditingAfterReview) R.string.prev else R.string.next)
            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
            val v = TypedValue()
            mNextButton!!.isEnabled = position != mPagerAdapter!!.cutOffPage
        }

        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
    }


    // Change screen by swipe
    inner class MyPagerAdapter internal constructor(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * The fragment currently shown, recorded in setPrimaryItem and used by getItemPosition.
         */
        private var mPrimaryItem: Fragment? = null

        var cutOffPage: Int = 0
            set(cutOffPage) {
                // A negative value is stored as Integer.MAX_VALUE. Because getCount takes the
                // minimum with the sequence size, this means no limit.
                field = if (cutOffPage < 0) java.lang.Integer.MAX_VALUE else cutOffPage
            }
        override fun getItem(i: Int): Fragment {
            return this@CreateProfileActivity.mCurrentPageSequence!![i].createFragment()
        }

        /**
         * Returning POSITION_NONE for every other fragment makes notifyDataSetChanged rebuild them
         * from the current sequence, while the visible one is kept.
         */
        override fun getItemPosition(`object`: Any): Int {
            return if (`object` === mPrimaryItem)
            // Re-use the current fragment (its position never changes)
                PagerAdapter.POSITION_UNCHANGED
            else
                PagerAdapter.POSITION_NONE
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            mPrimaryItem = `object` as Fragment
        }

        override fun getCount(): Int {
            // Before any sequence is loaded the adapter reports a single page; otherwise it
            // reports min(cutOffPage, size).
            return if (mCurrentPageSequence === null) 1 else Math.min(cutOffPage, mCurrentPageSequence!!.size)
        }
    }
}
