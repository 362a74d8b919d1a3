/*
 * Runs a multi-page wizard for filling in and publishing a post. The wizard model supplies the
 * current page sequence, and a ViewPager shows one fragment per page, moved only by the Next and
 * Previous buttons. The model is built and seeded from an optional car extra before
 * super.onCreate, then restored from the saved bundle, and this activity listens to it so that
 * page-tree and page-data changes refresh the adapter and the bottom bar. Next advances only when
 * the current page reports itself complete. On the last page it sends one JSON command to the API
 * and shows a success or error dialog.
 */
package smf.kupiavto.mvp.post.wizard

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
import com.tech.freak.wizardpager.model.AbstractWizardModel
import com.tech.freak.wizardpager.model.ModelCallbacks
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Car
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface

// Мастер подачи объявления: type 0 — аукцион, 1 — куплю, 2 — обмен, 3 — продажа
class CreatePostActivity : BaseActivity(), ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {

    private lateinit var mWizardModel: CreatePostModel
    private var mPager: ViewPager? = null
    private var mPagerAdapter: MyPagerAdapter? = null
    private var mNextButton: TextView? = null
    private var mPrevButton: Button? = null
    /**
     * Snapshot of the model's page sequence, refreshed in onPageTreeChanged; the adapter's count
     * and items and every button handler read it, so it must be set before the first
     * updateBottomBar call.
     */
    private var mCurrentPageSequence: List<Page>? = null

    private val model_key = "create_post_model"
    private var postType = AvtoVseApplication.PRODAM
    private var carType = "AUTOMOBILE"

    fun getPostType(): Int = postType

    fun getCarType(): String = carType

    override fun onCreate(savedInstanceState: Bundle?) {
        postType = intent.getIntExtra("type", AvtoVseApplication.PRODAM)
        carType = intent.getStringExtra("carType") ?: "AUTOMOBILE"
        // Built before super.onCreate so that fragments restored there can already reach the model
        // through onGetModel and onGetPage; as a lateinit it would throw if read earlier.
        mWizardModel = CreatePostModel(this)
        if (intent.hasExtra("car")) {
            val car = intent.getSerializableExtra("car") as Car
            mWizardModel.post.car = car
            // Each car image becomes a Value with an empty second field, so editing an existing
            // car starts with its photos in place, and their codes are what submitPost sends.
            car.images?.forEach { mWizardModel.photos.add(Value(it.code, "", it.big, it.small, it.filtered, it.normal)) }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wizard)
        supportActionBar?.hide()

        findViewById<TextView>(R.id.toolbar_title).text = getString(when (postType) {
            AvtoVseApplication.AUCTION -> R.string.add_auction
            AvtoVseApplication.OBMEN -> R.string.add_obmen
            else -> R.string.add_prodam
        })
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }

        if (savedInstanceState != null) {
            // The !! assumes any saved state carries the model bundle written by
            // onSaveInstanceState under the same key.
            mWizardModel.load(savedInstanceState.getBundle(model_key)!!)
        }
        mWizardModel.registerListener(this)

        mPagerAdapter = MyPagerAdapter(supportFragmentManager)
        mPager = findViewById(R.id.pager)
        mPager!!.adapter = mPagerAdapter
        // Consuming every touch disables swiping, so pages change only through the buttons, Back
        // or a review edit, and Next's completion check cannot be skipped.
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

        // The explicit first call fills mCurrentPageSequence and sets the button labels before any
        // page is shown.
        onPageTreeChanged()
    }

    override fun onPageDataChanged(page: Page) {
        if (page.isRequired) {
            // Only required pages trigger a refresh; notifyDataSetChanged then rebuilds every
            // fragment except the visible one (see getItemPosition), so the other pages pick up
            // the new data.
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
        // With 4 pages, position 3 shows Publish on green, positions 0 to 2 show Next on blue, and
        // Previous is hidden only at position 0.
        if (position == mCurrentPageSequence!!.size - 1) {
            mNextButton!!.setText(R.string.publish)
            mNextButton!!.setBackgroundResource(R.drawable.btn_green)
        } else {
            mNextButton!!.setText(R.string.next)
            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
        }
        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
    }

    fun nextPage() {
        val position = mPager!!.currentItem
        val page = mCurrentPageSequence!![position]
        // An incomplete page does not advance; the visible fragment is asked to validate only if
        // it implements KaskoPageInterface, otherwise the tap does nothing.
        if (!page.isCompleted) {
            (mPagerAdapter!!.primaryItem as? KaskoPageInterface)?.validate()
        } else if (position == mCurrentPageSequence!!.size - 1) {
            submitPost()
        } else {
            hideKeyboard(this, mPager)
            mPager!!.currentItem = position + 1
        }
    }

    override fun onBackPressed() {
        // Back steps one page back, and only leaves the activity from the first page.
        if (mPager!!.currentItem > 0) mPager!!.currentItem = mPager!!.currentItem - 1 else super.onBackPressed()
    }

    fun submitPost() {
        val post = mWizardModel.post
        val params = JSONObject()
        val command = JSONObject()
        // Any type other than the three listed, including the default, sends submitSellPost.
        command.put("command", when (postType) {
            AvtoVseApplication.AUCTION -> "submitPost"
            AvtoVseApplication.BUY -> "submitBuyPost"
            AvtoVseApplication.OBMEN -> "submitExchangePost"
            else -> "submitSellPost"
        })
        command.put("params", params)
        params.put("car_type", carType)
        // the details page keeps the profile's city in the car unless another is picked
        params.put("city_id", if (post.city.identifier != 0) post.city.identifier else post.car.city.identifier)
        params.put("allowCalls", post.allowCalls)
        params.put("allowWhatsapp", post.allowWhatsapp)
        params.put("autoRenew", post.autoRenew)
        params.put("tradeIn", post.tradeIn)
        // Exchange posts take their price from the separate exchange post rather than the main
        // post.
        params.put("price", if (postType == AvtoVseApplication.OBMEN) mWizardModel.exchangePost.price else post.price)
        params.put("description", post.descr)
        val images = JSONArray()
        mWizardModel.photos.forEach { images.put(it.code) }
        params.put("images", images)
        // The car goes through Gson and back into a JSONObject so that it nests as an object, not
        // as a quoted string.
        params.put("car", JSONObject(Gson().toJson(post.car)))
        // Generations are sent for buy and exchange posts, and for any other type when the
        // exchange post's status is 1.
        if (postType == AvtoVseApplication.BUY || postType == AvtoVseApplication.OBMEN || mWizardModel.exchangePost.status == 1) {
            val generations = JSONArray()
            mWizardModel.exchangePost.generations.forEach { generations.put(it.identifier) }
            params.put("generations", generations)
        }

        // The progress overlay is turned off in both the success and the error handler.
        triggerHud(true)
        AvtoVseApplication.api.submitResponse(command.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                triggerHud(false)
                // A reply with a non-200 status is shown as an error with the server message; only
                // a 200 finishes the activity after the dialog.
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
        // Results that carry data are passed to every attached fragment, whichever one started the
        // request; results without data stop here.
        if (data != null) supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onGetModel(): AbstractWizardModel = mWizardModel

    override fun onGetPage(key: String): Page = mWizardModel.findByKey(key)

    override fun onEditScreenAfterReview(key: String) {
        // A key not in the current sequence leaves the pager where it is.
        val i = mCurrentPageSequence!!.indexOfFirst { it.key == key }
        if (i >= 0) mPager!!.currentItem = i
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(model_key, mWizardModel.save())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the model from calling back into a destroyed activity.
        mWizardModel.unregisterListener(this)
    }

    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        var primaryItem: Fragment? = null

        /**
         * Each call creates a fresh fragment from the page at that position.
         */
        override fun getItem(i: Int): Fragment = mCurrentPageSequence!![i].createFragment()

        /**
         * Only the visible fragment keeps its place; every other one returns POSITION_NONE, so
         * each notifyDataSetChanged destroys and recreates it from the current sequence.
         */
        override fun getItemPosition(`object`: Any): Int = if (`object` === primaryItem) POSITION_UNCHANGED else POSITION_NONE

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            // Tracks the fragment on screen; nextPage casts it to ask for validation.
            primaryItem = `object` as Fragment
        }

        /**
         * Zero until onPageTreeChanged sets the sequence for the first time.
         */
        override fun getCount(): Int = mCurrentPageSequence?.size ?: 0
    }
}
