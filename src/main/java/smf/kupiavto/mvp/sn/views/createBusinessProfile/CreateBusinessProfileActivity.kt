/*
 * Runs a wizard-pager flow over CreateBusinessProfileModel. A ViewPager shows one fragment for
 * each page of the model's current page sequence, and the bottom buttons move through it. The
 * activity listens to the model: onPageTreeChanged refreshes the cached sequence and the pager,
 * and onPageDataChanged refreshes the buttons. Next advances only past a completed page and
 * otherwise makes the page's fragment validate. On the last completed page it calls saveProfile,
 * which turns the model's profileData into an "sn_create_profile" call. Model state survives
 * recreation through the bundle kept under model_key.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.gson.JsonArray
import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.model.AbstractWizardModel
import com.tech.freak.wizardpager.model.ModelCallbacks
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.models.ProfileType

/** The business profile wizard (CreateBusinessProfileModel's pages); "isFromRegister" opens the app after it is saved. */
class CreateBusinessProfileActivity : AppCompatActivity(), ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {
    private lateinit var mWizardModel: CreateBusinessProfileModel
    private lateinit var mPagerAdapter: MyPagerAdapter
    private lateinit var mPager: ViewPager
    private lateinit var mNextButton: TextView
    private lateinit var mPrevButton: Button
    /**
     * Cached copy of the model's page sequence, read by the pager adapter and the bottom bar. Only
     * onPageTreeChanged replaces it, and it stays empty until then.
     */
    private var mCurrentPageSequence: List<Page> = listOf()
    private var isFromRegister = false

    /**
     * Created on the first loading(true) and reused afterwards.
     */
    lateinit var hud: KProgressHUD

    /**
     * Bundle key shared by onSaveInstanceState and the restore in onCreate.
     */
    private val model_key = "create_business_profile_model"

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Built before super.onCreate so the model already exists if fragments restored inside
        // super.onCreate call onGetModel or onGetPage.
        mWizardModel = CreateBusinessProfileModel(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kasko_wizard)
        isFromRegister = intent.getBooleanExtra("isFromRegister", false)

        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.a_biznes_profili)
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }

        if (savedInstanceState != null) {
            // The !! holds because onSaveInstanceState always stores this bundle.
            mWizardModel.load(savedInstanceState.getBundle(model_key)!!)
        }
        // Registered only after load, so any callback the model fires while restoring can't reach
        // updateBottomBar before mPager and the buttons exist.
        mWizardModel.registerListener(this)

        mPagerAdapter = MyPagerAdapter(supportFragmentManager)
        mPager = findViewById(R.id.pager)
        mPager.adapter = mPagerAdapter
        findViewById<View>(R.id.strip).visibility = View.GONE
        mNextButton = findViewById(R.id.next_button)
        mPrevButton = findViewById(R.id.prev_button)
        mPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateBottomBar()
            }
        })
        mNextButton.setOnClickListener { nextPage() }
        // The Prev button is invisible on page 0, so this only steps back from later pages.
        mPrevButton.setOnClickListener { mPager.currentItem = mPager.currentItem - 1 }

        // Fills the empty sequence and the adapter's count; without this call the pager would show
        // no pages.
        onPageTreeChanged()
    }

    public override fun onDestroy() {
        super.onDestroy()
        mWizardModel.unregisterListener(this)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(model_key, mWizardModel.save())
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that come with data are forwarded to every attached fragment; those with null
        // data are not passed on.
        data?.let { for (item in supportFragmentManager.fragments) item.onActivityResult(requestCode, resultCode, data) }
    }

    fun nextPage() {
        // On the last page an incomplete page does nothing, without calling validate; a completed
        // one saves.
        if (mPager.currentItem == mCurrentPageSequence.size - 1) {
            if (mCurrentPageSequence[mPager.currentItem].isCompleted) saveProfile()
            return
        }
        val page = mCurrentPageSequence[mPager.currentItem]
        // A completed page hides the keyboard and moves on. An incomplete one has its fragment,
        // which must implement KaskoPageInterface, validate; the adapter's cache returns that same
        // instance.
        if (page.isCompleted) {
            BaseActivity.hideKeyboard(this, mPager)
            mPager.currentItem = mPager.currentItem + 1
        } else {
            (mPagerAdapter.getItem(mPager.currentItem) as KaskoPageInterface).validate()
        }
    }

    fun saveProfile() {
        val profile = mWizardModel.profileData
        val phones = JsonArray()
        // Blank numbers are dropped. Example: phones "+7 900 000" and "  " send a one-element
        // array.
        profile.phones.filter { it.phone.isNotBlank() }.forEach { phones.add(it.phone) }
        val categories = JsonArray()
        // Only category identifiers are sent, not whole objects.
        profile.businessCategories.forEach { categories.add(it.identifier) }
        val payload = ApiCall("sn_create_profile")
            .addParameter("type", ProfileType.BUSINESS.toString())
            .addParameter("name", profile.name)
            .addParameter("address", profile.address)
            .addParameter("nickName", profile.nickname)
            .addParameter("cityId", profile.city.identifier)
            .addParameter("avatarCode", profile.avatar.code)
            .addParameter("phones", phones)
            .addParameter("businessCategories", categories)
            .payload()
        // Also disables Next, so a second tap can't submit again while the request is pending.
        loading(true)
        AvtoVseApplication.api.submitResponse(payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ serverResponse ->
                loading(false)
                // This is the status in the response body: the request itself succeeded, but the
                // server can still refuse with a message.
                if (serverResponse.status == 200) {
                    // After the success dialog, profile data is reloaded so the app sees the new
                    // profile. MainActivity opens only for the registration flow, then RESULT_OK
                    // is set and the screen closes.
                    BaseActivity.showSuccessDialog(this, getString(R.string.a_profili_uspeshno_sohranen)) {
                        (application as AvtoVseApplication).commonDataRepository.reloadProfileData()
                        if (isFromRegister) startActivity(Intent(this, MainActivity::class.java))
                        setResult(RESULT_OK)
                        finish()
                    }
                } else {
                    BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + serverResponse.message)
                }
            }, { error ->
                loading(false)
                // Transport or parsing errors show the throwable's message.
                BaseActivity.showErrorDialog(this, getString(R.string.whoops) + " " + error.message)
            })
    }

    private fun loading(isLoading: Boolean) {
        if (isLoading) {
            // Built once with its labels; later calls only show it again.
            if (!::hud.isInitialized)
                hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.a_pozhaluysta_podozhdite))
                    .setDetailsLabel(getString(R.string.a_sohranyaem_vash_profili))
            hud.show()
        } else if (::hud.isInitialized) hud.dismiss()
        // Runs on both paths, so Next is re-enabled when loading ends.
        mNextButton.isEnabled = !isLoading
    }

    override fun onGetModel(): AbstractWizardModel = mWizardModel

    override fun onGetPage(key: String): Page = mWizardModel.findByKey(key)

    override fun onEditScreenAfterReview(key: String) {
        // A key that is not in the current sequence gives -1 and is ignored.
        val i = mCurrentPageSequence.indexOfFirst { it.key == key }
        if (i >= 0) mPager.currentItem = i
    }

    override fun onPageDataChanged(page: Page) {
        updateBottomBar()
    }

    override fun onPageTreeChanged() {
        // The sequence can change length when the model rebuilds its tree; the adapter's count
        // follows it through getCount.
        mCurrentPageSequence = mWizardModel.currentPageSequence
        mPagerAdapter.notifyDataSetChanged()
        updateBottomBar()
    }

    private fun updateBottomBar() {
        val position = mPager.currentItem
        // The last page gets the finish label and green background, every other page the next
        // label. With an empty sequence, position 0 never equals -1.
        if (position == mCurrentPageSequence.size - 1) {
            mNextButton.setText(R.string.finish)
            mNextButton.setBackgroundResource(R.drawable.btn_green)
        } else {
            mNextButton.setText(R.string.next)
            mNextButton.setBackgroundResource(R.drawable.blue_btn)
        }
        mPrevButton.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Fragments are cached by position in a HashMap, so getItem returns one instance for each
     * index, and nextPage can call validate on it.
     */
    inner class MyPagerAdapter internal constructor(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private val fragments = HashMap<Int, Fragment>()
        private var mPrimaryItem: Fragment? = null

        override fun getItem(i: Int): Fragment = fragments.getOrPut(i) { mCurrentPageSequence[i].createFragment() }

        /**
         * Every fragment except the one on screen reports POSITION_NONE, so notifyDataSetChanged
         * drops and re-requests them while the visible page stays in place.
         */
        override fun getItemPosition(`object`: Any): Int =
            if (`object` === mPrimaryItem) PagerAdapter.POSITION_UNCHANGED else PagerAdapter.POSITION_NONE

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            // Records the fragment on screen for getItemPosition.
            mPrimaryItem = `object` as Fragment
        }

        override fun getCount(): Int = mCurrentPageSequence.size
    }
}
