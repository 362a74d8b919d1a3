/*
 * Runs the wizard that creates a "buy" post. SNCreateBuyPostModel holds the pages, and this
 * activity shows its current page sequence in a ViewPager that cannot be swiped. The Next and Prev
 * buttons and the back key move between pages, and Next also validates the current page. On the
 * last completed page, Next builds one JSON command from the model's post and generations and
 * sends it through AvtoVseApplication.api. The activity listens to the model, so any change to a
 * page or to the page tree rebuilds the pager and relabels the bottom bar.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tech.freak.wizardpager.model.AbstractWizardModel
import com.tech.freak.wizardpager.model.ModelCallbacks
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.modelData.mappers.CarMapper
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.SNBaseActivity

// Объявление «Куплю»: город, интересующие поколения, доп. параметры, цена, настройки → submitBuyPost
class SNCreateBuyPostActivity : SNBaseActivity(), ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {

    /**
     * Built in onCreate before super.onCreate. Fragments restored there can call onGetModel and
     * onGetPage, which read it at once.
     */
    private lateinit var mWizardModel: SNCreateBuyPostModel
    private var mPager: ViewPager? = null
    private var mPagerAdapter: MyPagerAdapter? = null
    private var mNextButton: TextView? = null
    private var mPrevButton: Button? = null
    /**
     * Snapshot of mWizardModel.currentPageSequence, refreshed only in onPageTreeChanged. The
     * adapter and the buttons index into it.
     */
    private var mCurrentPageSequence: List<Page>? = null

    /**
     * Bundle key under which onSaveInstanceState stores the model state and onCreate reads it
     * back.
     */
    private val model_key = "sn_create_buy_post_model"
    var postType: Int = 1
    var carType: String = "AUTOMOBILE"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to "AUTOMOBILE" when the caller passes no "carType" extra. The value is sent
        // unchanged as "car_type".
        carType = intent.getStringExtra("carType") ?: "AUTOMOBILE"
        mWizardModel = SNCreateBuyPostModel(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wizard)
        supportActionBar?.hide()

        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.a_interesting_generations)
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }

        if (savedInstanceState != null) {
            // This relies on onSaveInstanceState having stored the bundle, so every restored state
            // is expected to contain it.
            mWizardModel.load(savedInstanceState.getBundle(model_key)!!)
        }
        mWizardModel.registerListener(this)

        mPagerAdapter = MyPagerAdapter(supportFragmentManager)
        mPager = findViewById(R.id.pager)
        mPager!!.adapter = mPagerAdapter
        // Consuming every touch turns off swiping, so pages change only through nextPage, Prev or
        // back, and a page cannot be skipped without validation.
        mPager!!.setOnTouchListener { _, _ -> true }
        mPager!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateBottomBar()
            }
        })
        findViewById<View>(R.id.strip).visibility = View.GONE

        mNextButton = findViewById(R.id.next_button)
        mPrevButton = findViewById(R.id.prev_button)
        mNextButton!!.setOnClickListener { nextPage() }
        mPrevButton!!.setOnClickListener { mPager!!.currentItem = mPager!!.currentItem - 1 }

        // Runs last because it fills mCurrentPageSequence, which updateBottomBar dereferences, and
        // it needs the adapter and buttons created above.
        onPageTreeChanged()
    }

    override fun onPageDataChanged(page: Page) {
        // Only required pages trigger a rebuild. Their completion state is what nextPage checks.
        if (page.isRequired) {
            mPagerAdapter!!.notifyDataSetChanged()
            updateBottomBar()
        }
    }

    override fun onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.currentPageSequence
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
    }

    private fun updateBottomBar() {
        val position = mPager!!.currentItem
        // With 4 pages, position 3 shows "publish" on a green button and positions 0 to 2 show
        // "next" on a blue one.
        if (position == mCurrentPageSequence!!.size - 1) {
            mNextButton!!.setText(R.string.publish)
            mNextButton!!.setBackgroundResource(R.drawable.btn_green)
        } else {
            mNextButton!!.setText(R.string.next)
            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
        }
        // The Prev button keeps its space when hidden on the first page, so the layout does not
        // shift.
        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
    }

    fun nextPage() {
        val position = mPager!!.currentItem
        val page = mCurrentPageSequence!![position]
        // An incomplete page stays put. The visible fragment is asked to validate only if it
        // implements KaskoPageInterface, and other fragments get no feedback.
        if (!page.isCompleted) {
            (mPagerAdapter!!.primaryItem as? KaskoPageInterface)?.validate()
        } else if (position == mCurrentPageSequence!!.size - 1) {
            submitBuyPost()
        } else {
            hideKeyboard(this, mPager)
            mPager!!.currentItem = position + 1
        }
    }

    override fun onBackPressed() {
        // Steps back one page, and leaves the activity only from the first page.
        if (mPager!!.currentItem > 0) mPager!!.currentItem = mPager!!.currentItem - 1 else super.onBackPressed()
    }

    fun submitBuyPost() {
        ReportStats.report("buy_post_create").send()
        val post = mWizardModel.post
        val mainObject = JsonObject()
        val params = JsonObject()
        // Request shape: {"command":"submitBuyPost","params":{...}}. The generations come from
        // exchangePost and every other field comes from post.
        mainObject.addProperty("command", "submitBuyPost")
        mainObject.add("params", params)
        val generations = JsonArray()
        mWizardModel.exchangePost.generations.forEach { generations.add(it.identifier) }
        params.add("generations", generations)
        params.addProperty("car_type", carType)
        params.addProperty("city_id", post.city.identifier)
        params.addProperty("allowCalls", post.allowCalls)
        params.addProperty("allowWhatsapp", post.allowWhatsapp)
        params.addProperty("autoRenew", post.autoRenew)
        params.addProperty("tradeIn", post.tradeIn)
        params.addProperty("price", post.price)
        params.addProperty("description", post.descr)
        // The mapped car is serialized with Gson and parsed back into a JsonElement, so it nests
        // as an object rather than as a quoted string.
        params.add("car", JsonParser().parse(Gson().toJson(CarMapper.buildJson(post.car))))

        // The HUD stays up until either branch below hides it. The request runs on the io
        // scheduler and its results come back on the main thread, where the dialogs are shown.
        triggerHud(true)
        AvtoVseApplication.api.submitResponse(mainObject.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                triggerHud(false)
                // Only status 200 counts as success. The activity then closes from the success
                // dialog's callback, while any other status keeps the wizard open and shows the
                // server's message.
                if (response.status == 200) {
                    showSuccessDialog(this, getString(R.string.success_added_post)) { finish() }
                } else {
                    showErrorDialog(this, getString(R.string.whoops) + " " + response.message)
                }
            }, {
                triggerHud(false)
                showErrorDialog(this, getString(R.string.whoops) + " " + it.message)
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed to every fragment, and only when an Intent came back. Results without
        // data stop here.
        if (data != null) supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onGetModel(): AbstractWizardModel = mWizardModel

    override fun onGetPage(key: String): Page = mWizardModel.findByKey(key)

    override fun onEditScreenAfterReview(key: String) {
        // A key missing from the current sequence gives -1 and leaves the pager where it is.
        val i = mCurrentPageSequence!!.indexOfFirst { it.key == key }
        if (i >= 0) mPager!!.currentItem = i
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(model_key, mWizardModel.save())
    }

    override fun onDestroy() {
        super.onDestroy()
        mWizardModel.unregisterListener(this)
    }

    /**
     * Creates page fragments from mCurrentPageSequence and remembers the visible one as
     * primaryItem. nextPage uses primaryItem to validate.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        var primaryItem: Fragment? = null

        override fun getItem(i: Int): Fragment = mCurrentPageSequence!![i].createFragment()

        /**
         * Every fragment except the visible one reports POSITION_NONE, so notifyDataSetChanged
         * recreates them from the current sequence and keeps the visible page intact.
         */
        override fun getItemPosition(`object`: Any): Int = if (`object` === primaryItem) POSITION_UNCHANGED else POSITION_NONE

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            primaryItem = `object` as Fragment
        }

        /**
         * Reports 0 until onPageTreeChanged has set the sequence.
         */
        override fun getCount(): Int = mCurrentPageSequence?.size ?: 0
    }
}
