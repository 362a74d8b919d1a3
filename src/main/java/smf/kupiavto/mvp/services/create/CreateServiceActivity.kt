/*
 * Runs a wizard for a service listing on a ViewPager whose pages come from CreateServiceModel's
 * current page sequence. An optional service extra preloads the model with that service and its
 * images, and a carType extra replaces the default AUTOMOBILE. The next button validates an
 * incomplete page, moves forward otherwise, and on the last page builds a JSON command sent
 * through getServerResult. The model calls back onPageDataChanged and onPageTreeChanged, which
 * refresh the adapter and the bottom bar. The model's state goes through the instance bundle under
 * model_key.
 */
package smf.kupiavto.mvp.services.create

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
import com.google.gson.JsonObject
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
import smf.kupiavto.model.Service
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface

// Мастер объявления об услуге: рубрика, обслуживаемые марки, описание, фото -> create_service (edit_service для "service")
class CreateServiceActivity : AppCompatActivity(), ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {

    private val model_key = "create_service_model"

    private lateinit var mWizardModel: CreateServiceModel
    private lateinit var mPager: ViewPager
    private lateinit var mPagerAdapter: MyPagerAdapter
    private lateinit var mNextButton: TextView
    private lateinit var mPrevButton: Button
    /**
     * Copy of the model's page sequence, taken in onPageTreeChanged; the adapter, both buttons and
     * onEditScreenAfterReview all index into it.
     */
    private var mCurrentPageSequence: List<Page> = listOf()

    var carType: String = "AUTOMOBILE"

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getStringExtra("carType")?.let { carType = it }
        setContentView(R.layout.activity_kasko_wizard)
        // Because the model exists before super.onCreate, fragments restored during that call can
        // already reach it through onGetPage.
        mWizardModel = CreateServiceModel(this)
        (intent.getSerializableExtra("service") as Service?)?.let { service ->
            mWizardModel.service = service
            // Each image becomes a Value built from its code, an empty string and its big, small,
            // filtered and normal fields; only the codes are sent later.
            mWizardModel.photos = ArrayList(service.images.map { Value(it.code, "", it.big, it.small, it.filtered, it.normal) })
        }
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.toolbar_title).text = AvtoVseApplication.cx.resources.getString(R.string.a_dobaviti_uslugu)
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }
        supportActionBar?.hide()

        // Saved state replaces whatever the extras put into the model; onSaveInstanceState always
        // writes this bundle.
        if (savedInstanceState != null) mWizardModel.load(savedInstanceState.getBundle(model_key)!!)
        mWizardModel.registerListener(this)

        mPagerAdapter = MyPagerAdapter(supportFragmentManager)
        mPager = findViewById(R.id.pager)
        mPager.adapter = mPagerAdapter
        findViewById<StepPagerStrip>(R.id.strip).visibility = View.GONE
        mNextButton = findViewById(R.id.next_button)
        mPrevButton = findViewById(R.id.prev_button)

        mPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateBottomBar()
            }
        })
        mNextButton.setOnClickListener {
            // Next acts on the page being shown: an incomplete page gets validate, the last
            // complete page submits, and any other page moves forward.
            val page = mCurrentPageSequence[mPager.currentItem]
            if (!page.isCompleted()) {
                (mPagerAdapter.getItem(mPager.currentItem) as KaskoPageInterface).validate()
            } else if (mPager.currentItem == mCurrentPageSequence.size - 1) {
                submitService()
            } else {
                nextPage()
            }
        }
        mPrevButton.setOnClickListener { mPager.currentItem = mPager.currentItem - 1 }

        onPageTreeChanged()
    }

    fun nextPage() {
        BaseActivity.hideKeyboard(this, mPager)
        // The bound check keeps the pager on the last page instead of moving past it.
        if (mPager.currentItem < mCurrentPageSequence.size - 1) mPager.currentItem = mPager.currentItem + 1
    }

    private fun submitService() {
        val service = mWizardModel.service
        val params = JsonObject()
        // A non-empty code means an existing service: the code is sent along, and the command
        // becomes edit_service instead of create_service.
        if (service.code.isNotEmpty()) params.addProperty("code", service.code)
        // An empty title falls back to the rubric's title.
        params.addProperty("title", service.title.ifEmpty { service.rubric.title })
        params.addProperty("description", service.description)
        params.addProperty("rubric_id", service.rubric.id)
        params.addProperty("carType", carType)
        params.addProperty("allBrands", service.allBrands)
        // Brands are sent as their identifiers and photos as their codes, both in list order.
        params.add("brands", JsonArray().apply { service.brands.forEach { add(it.identifier) } })
        params.add("images", JsonArray().apply { mWizardModel.photos.forEach { add(it.code) } })
        val command = JsonObject()
        command.addProperty("command", if (service.code.isNotEmpty()) "edit_service" else "create_service")
        command.add("params", params)

        AvtoVseApplication.api.getServerResult(command.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.status == 200) {
                    BaseActivity.showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_uspeshno))
                    setResult(RESULT_OK)
                    finish()
                } else BaseActivity.showToast(this, response.message)
            }, { e -> BaseActivity.showToast(this, e.message) })
    }

    override fun onDestroy() {
        super.onDestroy()
        mWizardModel.unregisterListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(model_key, mWizardModel.save())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every fragment currently in the support fragment manager receives each result, whatever
        // its request code.
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onPageDataChanged(page: Page) {
        // notifyDataSetChanged makes the pager ask getItemPosition, which rebuilds every page
        // fragment except the primary one.
        mPagerAdapter.notifyDataSetChanged()
        updateBottomBar()
    }

    override fun onPageTreeChanged() {
        // The sequence is copied before notifying, since getCount and getItem read it.
        mCurrentPageSequence = mWizardModel.currentPageSequence
        mPagerAdapter.notifyDataSetChanged()
        updateBottomBar()
    }

    override fun onGetModel(): AbstractWizardModel = mWizardModel

    override fun onGetPage(key: String): Page = mWizardModel.findByKey(key)

    override fun onEditScreenAfterReview(key: String) {
        // An unknown key leaves the pager where it is.
        val i = mCurrentPageSequence.indexOfFirst { it.key == key }
        if (i >= 0) mPager.currentItem = i
    }

    private fun updateBottomBar() {
        val position = mPager.currentItem
        mNextButton.setText(if (position == mCurrentPageSequence.size - 1) R.string.finish else R.string.next)
        // INVISIBLE rather than GONE keeps the previous button's space on the first page, so the
        // bar does not shift.
        mPrevButton.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
    }

    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private var mPrimaryItem: Fragment? = null

        override fun getItem(i: Int): Fragment = mCurrentPageSequence[i].createFragment()

        /**
         * POSITION_NONE for every fragment but the primary one makes the pager destroy and
         * recreate those fragments on each data change, while the visible fragment keeps its
         * state.
         */
        override fun getItemPosition(`object`: Any): Int =
            if (`object` === mPrimaryItem) PagerAdapter.POSITION_UNCHANGED else PagerAdapter.POSITION_NONE

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            mPrimaryItem = `object` as Fragment
        }

        override fun getCount(): Int = mCurrentPageSequence.size
    }
}
