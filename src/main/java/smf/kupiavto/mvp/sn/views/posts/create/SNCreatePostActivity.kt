/*
 * Runs a step-by-step wizard that creates or edits a vehicle post and submits it to the server.
 * SNCreatePostModel supplies the page sequence, the post, its photos and the exchange data, and
 * calls back through ModelCallbacks whenever page data or the page tree changes. Those callbacks
 * recompute the cut-off page, which MyPagerAdapter uses to limit how many pages the pager can
 * show. Next saves a draft and moves forward. On the last page the flow is: phone check, then an
 * optional addCar request, then a submit command chosen by postType. onCreate builds the model
 * before calling super.onCreate and must run onPageTreeChanged before any page navigation.
 */
package smf.kupiavto.mvp.sn.views.posts.create

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tech.freak.wizardpager.model.AbstractWizardModel
import com.tech.freak.wizardpager.model.ModelCallbacks
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment
import com.tech.freak.wizardpager.ui.StepPagerStrip

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Car
import smf.kupiavto.model.Image
import smf.kupiavto.model.Post
import smf.kupiavto.model.Value
import smf.kupiavto.modelData.mappers.CarMapper
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.vinCheck.PostVinCheckActivity
import smf.kupiavto.utils.myPager.MyPager

class SNCreatePostActivity : SNBaseActivity(), ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {

    /**
     * Holds the page tree, the post, its photos and the exchange data that every save and submit
     * reads. It is rebuilt in each onCreate and refilled from the bundle stored under model_key.
     */
    private lateinit var mWizardModel: SNCreatePostModel
    /**
     * One-shot flag. onEditScreenAfterReview sets it, and the next onPageSelected clears it
     * instead of resetting mEditingAfterReview.
     */
    private var mConsumePageSelectedEvent: Boolean = false
    /**
     * While true, Next jumps straight back to the last page and its label reads prev.
     */
    private var mEditingAfterReview: Boolean = false

    private var mPager: ViewPager? = null
    private var car: Car? = null
    private var post: Post? = null

    private var mPagerAdapter: MyPagerAdapter? = null

    private var mStepPagerStrip: StepPagerStrip? = null
    private var mNextButton: TextView? = null
    private var mPrevButton: Button? = null

    /**
     * Snapshot of the model's current pages, refreshed in onPageTreeChanged. While it is null, the
     * adapter reports a single page.
     */
    private var mCurrentPageSequence: List<Page>? = null

    private val model_key = "sn_create_post_model"
    var postType: Int = AvtoVseApplication.PRODAM
    var carType: String = "AUTOMOBILE"
    /**
     * Recomputed in onCreate as "post_" plus carType, so each vehicle type keeps its own draft
     * slot in the repository.
     */
    var draftKey: String = "post_"

    /**
     * Shows a short toast, then an error dialog whose text is the whoops string followed by
     * message.
     */
    fun onError(message: String) {
        val text = getString(R.string.success_added_post)
        val duration = Toast.LENGTH_SHORT

        val toast = Toast.makeText(this, text, duration)
        toast.show()
        showErrorDialog(this, getString(R.string.whoops) + " " + message)
    }

    /**
     * The success dialog closes the activity only when its callback value, cast to Int, equals
     * 200.
     */
    fun onLoaded(text: String) {
        val duration = Toast.LENGTH_SHORT

        val toast = Toast.makeText(this, text, duration)
        toast.show()
        showSuccessDialog(this, this.getString(R.string.success_added_parts)) {
            if ((it as Int) == 200)
                finish()
        }
    }

    /**
     * isDone true hides the progress bar and shows the next button; false does the reverse.
     * submitPost calls it with true after every response or error.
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
     * Only required pages can move the cut-off. The adapter and bottom bar are refreshed only when
     * recalculateCutOffPage reports a change.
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
     * The order matters: the sequence is stored first because recalculateCutOffPage, the strip
     * count and the adapter count all read it.
     */
    override fun onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.currentPageSequence
        recalculateCutOffPage()
        mStepPagerStrip!!.setPageCount(mCurrentPageSequence!!.size)
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
    }

    /**
     * On the last index the button reads publish on a green background. Otherwise it reads next or
     * prev and is disabled only while the current position equals the adapter's cutOffPage. For
     * example, with 12 pages, position 11 shows publish.
     */
    private fun updateBottomBar() {
        val position = mPager!!.currentItem
        val last = mCurrentPageSequence!!.size - 1
        if (position == last) {

            mNextButton!!.setText(AvtoVseApplication.cx.resources.getString(R.string.publish))
            mNextButton!!.setBackgroundResource(R.drawable.btn_green)

        } else {
            mNextButton!!.setText(if (mEditingAfterReview) R.string.prev else R.string.next)

            mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
            val v = TypedValue()
            mNextButton!!.isEnabled = position != mPagerAdapter!!.cutOffPage
        }

        // INVISIBLE rather than GONE keeps the layout space, so the next button does not shift on
        // the first page.
        mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
    }

    override fun onGetModel(): AbstractWizardModel {
        return mWizardModel
    }

    override fun onGetPage(key: String): Page {
        return mWizardModel.findByKey(key)
    }

    /**
     * Searches from the end for the page whose key matches. If nothing matches, the pager and
     * flags stay unchanged.
     */
    override fun onEditScreenAfterReview(key: String) {

        var i = mCurrentPageSequence!!.size - 1
        while (i >= 0) {
            if (mCurrentPageSequence!![i].key == key) {
                // The flag is set before setCurrentItem so that the resulting onPageSelected
                // leaves mEditingAfterReview true. The button then offers a return to the review
                // page.
                mConsumePageSelectedEvent = true
                mEditingAfterReview = true
                mPager!!.setCurrentItem(i)
                updateBottomBar()
                break
            }
            i--
        }
    }

    /**
     * Extras are read as Serializable. For example, carType "MOTORBIKE" forces postType to PRODAM
     * and gives the title a_prodazha plus the motorbike suffix.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        var toolbarTitle = AvtoVseApplication.cx.resources.getString(R.string.a_prodazha)

        if (intent.hasExtra("carType")) {
            carType = intent.getSerializableExtra("carType") as String

            // Every non-automobile type is treated as a sale, whatever was passed as "type".
            if (carType != "AUTOMOBILE") {
                postType = AvtoVseApplication.PRODAM
            }
        }

        if (carType == "AUTOMOBILE") {

            // The "type" extra is honoured only for automobiles. PRODAM and unmatched values keep
            // the default sale title.
            if (intent.hasExtra("type")) {
                postType = intent.getSerializableExtra("type") as Int
                when (postType) {
                    AvtoVseApplication.AUCTION -> toolbarTitle = AvtoVseApplication.cx.resources.getString(R.string.a_srochnaya_prodazha_auktsion)
                    AvtoVseApplication.BUY -> toolbarTitle = AvtoVseApplication.cx.resources.getString(R.string.select_company)
                    AvtoVseApplication.OBMEN -> toolbarTitle = AvtoVseApplication.cx.resources.getString(R.string.onboarding_obmen)
                }
            }
        }

        when (carType) {
            "AUTOMOBILE" -> toolbarTitle += " " + AvtoVseApplication.cx.resources.getString(R.string.a__avto)
            "MOTORBIKE" -> toolbarTitle += " " + AvtoVseApplication.cx.resources.getString(R.string.a__moto_transporta)
            "COMMERCIAL" -> toolbarTitle += " " + AvtoVseApplication.cx.resources.getString(R.string.a__komm_transporta)
        }

        draftKey = "post_" + carType
        // The model is built before super.onCreate, so it already exists if onGetModel or
        // onGetPage are called during that call.
        mWizardModel = SNCreatePostModel(this)
        mWizardModel.type = postType
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wizard)

        mPagerAdapter = MyPagerAdapter(supportFragmentManager)
        // The view must be a MyPager, or the cast throws.
        mPager = findViewById<View>(R.id.pager) as MyPager
        mPager!!.adapter = mPagerAdapter

        // The car's images become Value entries with an empty second field and seed the model's
        // photos.
        if (intent.hasExtra("car")) {
            car = intent.getSerializableExtra("car") as Car
            mWizardModel.post.car = car!!

            if (car!!.images != null) {
                if (!car!!.images.isEmpty()) {
                    val currentPhotos = ArrayList<Value>()
                    for (image in car!!.images) {
                        currentPhotos.add(Value(image.code, "", image.big, image.small, image.filtered, image.normal))
                    }
                    mWizardModel.photos = currentPhotos
                }
            }

        }

        // The post extra replaces the model's post object outright. With both extras present, the
        // car assigned above is dropped in favour of the post's own car. Its photos are replaced
        // only if the post has images.
        if (intent.hasExtra("post")) {
            post = intent.getSerializableExtra("post") as Post
            mWizardModel.post = post!!

            if (post!!.images != null) {
                if (!post!!.images.isEmpty()) {
                    val currentPhotos = ArrayList<Value>()
                    for (image in post!!.images) {
                        currentPhotos.add(Value(image.code, "", image.big, image.small, image.filtered, image.normal))
                    }

                    mWizardModel.photos = currentPhotos
                }
            }

            toolbarTitle = AvtoVseApplication.cx.resources.getString(R.string.edit_post)
        }

        val ab = supportActionBar
        ab?.hide()

        val toolbar_title = findViewById<TextView>(R.id.toolbar_title)
        toolbar_title.setText(toolbarTitle)
        val back_button = findViewById<ImageView>(R.id.toolbar_back_image)
        back_button.setOnClickListener { exitOrSave() }

        // The !! relies on onSaveInstanceState always writing the model bundle under model_key.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle(model_key)!!)
        }

        // The matching unregisterListener call is in onDestroy.
        mWizardModel.registerListener(this)

        // Returning true consumes every touch, so swipes never change pages. Only the buttons, the
        // strip and code move the pager.
        findViewById<View>(R.id.pager).setOnTouchListener { v, event -> true }

        mStepPagerStrip = findViewById(R.id.strip)
        // Clamps a tapped step to the last reachable page. For example, with a count of 3, tapping
        // step 5 selects index 2.
        mStepPagerStrip!!.setOnPageSelectedListener { position ->
            var position = position
            position = Math.min(mPagerAdapter!!.count - 1, position)
            if (mPager!!.currentItem != position) {
                mPager!!.currentItem = position
            }
        }

        mStepPagerStrip!!.setVisibility(View.GONE)
        mNextButton = findViewById(R.id.next_button)
        mPrevButton = findViewById(R.id.prev_button)

        // Any page change that is not consumed clears the edit-after-review mode and relabels the
        // buttons.
        mPager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mStepPagerStrip!!.setCurrentPage(position)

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

        // Builds the sequence, cut-off and counts before any setCurrentItem below. The adapter
        // count is 0 until the cut-off is first computed.
        onPageTreeChanged()
        updateBottomBar()

        if (carType == "AUTOMOBILE") {

            // the last unfilled step wins
            var position = 21

            // A car that already has a code goes straight to index 10. Otherwise, an edited
            // automobile post opens on its first missing field.
            val preferredCarCode = mWizardModel.post.car.code.length > 0
            if (preferredCarCode) {
                mPager?.setCurrentItem(10, true)
            } else {
                // Example: a post with brand and color identifiers of 0 and everything else set
                // ends at position 11. A post with nothing missing goes to 21, which the pager
                // clamps to its count.
                if (intent.hasExtra("post") && post != null && post!!.carType == "AUTOMOBILE") {

                    if (post!!.car.brand.identifier == 0) {
                        position = 1
                    }
                    if (post!!.car.model.id == 0) {
                        position = 2
                    }
                    if (post!!.car.generation.identifier == 0) {
                        position = 3
                    }
                    if (post!!.car.year == 0) {
                        position = 4
                    }

                    if (post!!.car.carBody.identifier == 0) {
                        position = 5
                    }
                    if (post!!.car.gasolineType.identifier == 0) {
                        position = 6
                    }
                    if (post!!.car.wheelType.identifier == 0) {
                        position = 7
                    }

                    if (post!!.car.transmissionType.identifier == 0) {
                        position = 8
                    }
                    if (post!!.car.modification.identifier == 0) {
                        position = 9
                    }

                    if (post!!.car.equipment.identifier == 0) {
                        position = 10
                    }

                    if (post!!.car.color.identifier == 0) {
                        position = 11
                    }

                    if (post!!.city.identifier == 0) {
                        position = 18
                    }

                    mPager?.setCurrentItem(position, true)
                }
            }
        }

    }

    /**
     * Returns the index of the first required, incomplete page, or the sequence size if there is
     * none. For pages [required done, required not done, optional], it returns 1. It returns true
     * only when the stored value changed.
     */
    private fun recalculateCutOffPage(): Boolean {
        var cutOffPage = mCurrentPageSequence!!.size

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
     * Forwards the result to every attached fragment and does not call super.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val fragments = supportFragmentManager.fragments
        for (f in fragments) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Fragments receive the result only when data is non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        val fragments = supportFragmentManager.fragments
        if (data != null)
            for (f in fragments) {
                f.onActivityResult(requestCode, resultCode, data)
            }

    }

    /**
     * The home button opens the exit dialog but still returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val i = item.itemId

        if (i == android.R.id.home) {
            exitOrSave()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Back steps through the wizard pages first. Only on the first page does it offer the
     * save-draft dialog.
     */
    override fun onBackPressed() {
        if (mPager!!.currentItem > 0) {
            prevPage()
        } else {
            exitOrSave()
        }
    }

    /**
     * Yes saves the draft and then finishes. Cancel only closes the dialog. No deletes the draft
     * under draftKey and finishes.
     */
    fun exitOrSave() {

        val dialogQuestion = MaterialDialog.Builder(this)
        val act = this
        dialogQuestion.title(AvtoVseApplication.cx.resources.getString(R.string.a_zakrytie_formy))
                .content(AvtoVseApplication.cx.resources.getString(R.string.a_sohraniti_obiyavlenie_kak_chernovik))
                .positiveText(R.string.yes)
                .onPositive { dialogQuestion, which ->
                    act.savePost()
                    act.finish()
                    dialogQuestion.dismiss()
                }
                .neutralText(R.string.cancel2)
                .onNeutral { dialog, which -> dialog.dismiss() }
                .negativeText(R.string.no)
                .onNegative { dialogNo, which ->
                    dialogNo.dismiss()
                    (act.application as AvtoVseApplication).getCommonDataRepository().deleteDraft(act.draftKey)
                    act.finish()
                }
                .show()


    }

    /**
     * Uses the input method service to hide the keyboard for this view's window.
     */
    fun View.hideKeyboard() {
        val imm = context.getSystemService("input_method") as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Advances the pager one index at a time until it reaches 8, then sets 8, which also moves
     * back a pager that is past 8.
     */
    fun jumpToManualPage() {
        BaseActivity.hideKeyboard(this, findViewById<ViewPager>(R.id.pager))

        if (mPager != null) {
            while (mPager!!.currentItem < 8) {
                val page = mCurrentPageSequence!![mPager!!.currentItem]
                val fragment = mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface
                mPager!!.currentItem = mPager!!.currentItem + 1
            }
        }
        mPager!!.currentItem = 8
    }

    /**
     * On the last page it starts submission. In edit-after-review mode it returns to the last
     * page. Otherwise it saves a draft and advances only if the page is completed.
     */
    fun nextPage() {
        val currentItem = mPager!!.currentItem
        if (currentItem == mCurrentPageSequence!!.size - 1) {
            prepareSubmit()

        } else if (mEditingAfterReview) {
            mPager!!.currentItem = mPagerAdapter!!.count - 1
        } else {

            savePost()

            val page = mCurrentPageSequence!![mPager!!.currentItem]
            // Each page fragment must implement KaskoPageInterface, or this cast throws. getItem
            // builds the fragment from the page.
            val fragment = mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface
            showLog("nextButton", "[" + page.title + "] isCompleted: " + page.isCompleted)
            if (page.isCompleted) {
                hideKeyboard(this, findViewById<ViewPager>(R.id.pager))
                mPager!!.currentItem = mPager!!.currentItem + 1

            } else {
                // An incomplete page stays put, and validate is asked to flag what is missing.
                fragment.validate()
            }

        }
    }

    fun prevPage() {
        // On index 0 the pager clamps the -1 to 0.
        mPager!!.currentItem = mPager!!.currentItem - 1
    }

    /**
     * A null or empty phone number shows an explanation and submits nothing. Otherwise the HUD is
     * shown, and BUY posts skip saving the car.
     */
    fun prepareSubmit() {

        val act = this

        showPhoneNumberRequest(this, false, "post") { phoneNumber ->

            if (phoneNumber == null || (phoneNumber as String).length == 0) {
                val builder = AlertDialog.Builder(act)
                builder.setTitle(AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_podtverdili_nomer_telefona))
                builder.setMessage(AvtoVseApplication.cx.resources.getString(R.string.a_bez_podtverzhdeniya_nomera_telefona_vy_ne_mozhete_podati_obiyavlenie))
                builder.setPositiveButton(android.R.string.ok) { dialog, which -> }

                builder.show()
            } else {
                act.triggerHud(true)

                val model = mWizardModel
                val post = model.post

                if (postType != AvtoVseApplication.BUY) {
                    saveCar(post)
                } else {
                    proceedSubmitPost(post)
                }
            }
        }
    }

    /**
     * A car without a code goes straight to submission. Otherwise an addCar request is sent first,
     * and submission follows only if it succeeds.
     */
    fun saveCar(post: Post) {

        val code = post.car.code

        if (code == null || code.length == 0) {
            proceedSubmitPost(post)
        } else {

            val mainObject = JsonObject()
            val params = JsonObject()

            mainObject.addProperty("command", "addCar")
            params.addProperty("code", post.car.code)
            mainObject.add("params", params)

            params.addProperty("city_id", post.city.identifier)

            // Sets the images on the same car object that submitPost later reads from the model,
            // so the post's car JSON carries them too.
            if (mWizardModel.photos != null) {
                val images = ArrayList<Image>()
                for (v in mWizardModel.photos) {
                    images.add(Image(v.code, v.big, v.small, v.filtered, v.normal))
                }
                post.car.images = images
            }
            val gson = Gson()
            val gen: String

            if (post.car != null) {
                gen = gson.toJson(CarMapper.buildJson(post.car))
                // Parsing the Gson string back into a JsonElement nests the car as an object
                // rather than as a quoted string.
                val jsonGen = JsonParser().parse(gen)
                params.add("car", jsonGen)
            }

            params.addProperty("description", post.descr)

            val DataStr = mainObject.toString()
            showLog("DataStr", DataStr)
            AvtoVseApplication.api.submitResponse(DataStr)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { response ->
                                if (response.status == 200) {
                                    showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_avto_uspeshno_sohraneno))
                                    proceedSubmitPost(post)
                                } else {
                                    // On failure the HUD is hidden and the post is not submitted.
                                    triggerHud(false)
                                    showErrorDialog(this, this.getString(R.string.whoops) + " " + response.message)
                                }
                            }, { throwable ->
                        showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_proizoshla_oshibka_poprobuyte_esche_raz))
                        triggerHud(false)
                    }
                    )
        }

    }

    /**
     * Submits the model's post with the activity's postType and silent set to false.
     */
    fun proceedSubmitPost(post: Post) {
        val model = mWizardModel
        submitPost(model.post, postType, false)
    }

    /**
     * Converts the model photos to Image entries on the post, then stores the whole post as the
     * draft under draftKey.
     */
    fun savePost() {

        val currentPhotos = ArrayList<Image>()
        for (v in mWizardModel.photos) {
            currentPhotos.add(Image(v.code, v.big, v.small, v.filtered, v.normal))
        }
        mWizardModel.post.images = currentPhotos
        (application as AvtoVseApplication).getCommonDataRepository().storeDraft(draftKey, mWizardModel.post)

    }

    @SuppressLint("CheckResult")
    fun submitPost(post: Post, postType: Int, silent: Boolean) {


        // The analytics event is sent only for posts that have no code yet.
        if (post.code.length == 0) ReportStats.report("sell_post_create").param("post_code", post.code).send()

        val mainObject = JsonObject()
        val params = JsonObject()

        val car = mWizardModel.post.car

        // Starts from the post's price. Only OBMEN replaces it with the exchange price.
        var price = post.price

        if (postType == AvtoVseApplication.PRODAM) {
            mainObject.addProperty("command", "submitSellPost")

            // A sale sends generations only when the exchange status is 1. BUY and OBMEN always
            // send them.
            if (mWizardModel.exchangePost.status == 1) {
                val gens = mWizardModel.exchangePost.generations
                val exchange = JsonArray()
                for (g in gens) {
                    exchange.add(g.identifier)
                }

                params.add("generations", exchange)

            }


        } else if (postType == AvtoVseApplication.BUY) {
            mainObject.addProperty("command", "submitBuyPost")
            val gens = mWizardModel.exchangePost.generations
            val exchange = JsonArray()
            for (g in gens) {
                exchange.add(g.identifier)
            }

            params.add("generations", exchange)

        } else if (postType == AvtoVseApplication.OBMEN) {
            mainObject.addProperty("command", "submitExchangePost")
            price = mWizardModel.exchangePost.price

            val gens = mWizardModel.exchangePost.generations
            val exchange = JsonArray()
            for (g in gens) {
                exchange.add(g.identifier)
            }

            params.add("generations", exchange)

        } else if (postType == AvtoVseApplication.AUCTION) {
            mainObject.addProperty("command", "submitPost")
        }

        // A post with a code is an edit. The command becomes post_edit, and any generations
        // already added stay in params.
        if (mWizardModel.post.code != null)
            if (mWizardModel.post.code.length != 0) {
                params.addProperty("code", mWizardModel.post.code)
                mainObject.addProperty("command", "post_edit")
            }

        mainObject.add("params", params)

        params.addProperty("car_type", carType)
        params.addProperty("city_id", post.city.identifier)
        // Calls are always allowed, whatever the post holds.
        params.addProperty("allowCalls", true)
        params.addProperty("allowWhatsapp", post.allowWhatsapp)
        params.addProperty("autoRenew", post.autoRenew)
        params.addProperty("tradeIn", post.tradeIn)

        // Only the photo codes are sent; the size variants stay local.
        if (mWizardModel.photos != null) {
            val images = JsonArray()
            for (v in mWizardModel.photos) {
                images.add(v.code)
            }

            params.add("images", images)
        }

        params.addProperty("price", price)

        var gen: String

        val gson = Gson()

        if (car != null) {
            gen = gson.toJson(CarMapper.buildJson(car))
            val jsonGen = JsonParser().parse(gen)
            params.add("car", jsonGen)
        }

        params.addProperty("description", post.descr)

        gen = mainObject.toString()
        showLog("DataStr", gen)
        // The request runs on the IO scheduler, and results are handled on the main thread.
        AvtoVseApplication.api.submitResponse(gen)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->

                            if (response.status == 200) {

                                (application as AvtoVseApplication).getCommonDataRepository().deleteDraft(draftKey)

                                // The draft is deleted on any 200 response, silent or not. The HUD
                                // and dialogs are handled only when not silent.
                                if (!silent) {

                                    triggerHud(false)
                                    val title = this.getString(R.string.success_added_post)
                                    // After the dialog, an automobile post with a returned post
                                    // opens PostVinCheckActivity. The finish below runs on every
                                    // 200 response, so the wizard closes behind it.
                                    showSuccessDialog(this, title) { action ->

                                        if (response.status == 200) {
                                            if (response.post != null) {
                                                Log.i("post", "post_code: " + response.post.code)

                                                if (mWizardModel.carType == "AUTOMOBILE") {
                                                    val intent = Intent(this, PostVinCheckActivity::class.java)
                                                    intent.putExtra("post", response.post)
                                                    intent.putExtra("post_code", response.post.code)
                                                    startActivity(intent)
                                                } else {
                                                    finish()
                                                }

                                            }
                                            finish()
                                        }
                                    }
                                }
                            } else {
                                // Errors are shown only when not silent. The status message is
                                // appended to the whoops text.
                                if (!silent) {
                                    triggerHud(false)
                                    showErrorDialog(this, this.getString(R.string.whoops) + " " + response.message)
                                }
                            }

                            // Runs for every response, success or error, so the next button
                            // reappears.
                            onLoading(true)
                        }
                        , { err ->
                    if (!silent)
                        // Any exception thrown while hiding the HUD or showing the dialog is
                        // swallowed.
                        try {
                            triggerHud(false)
                            showErrorDialog(this, this.getString(R.string.whoops) + " " + err.message)
                        } catch (er: Exception) {

                        }
                    onLoading(true)

                }
                )

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under model_key, which onCreate reads back with a non-null assertion.
        outState.putBundle(model_key, mWizardModel.save())
    }

    override fun onDestroy() {
        super.onDestroy()
        mWizardModel.unregisterListener(this)
    }

    override fun onFailure(exception: Exception) {

    }

    /**
     * State-saving fragment adapter whose page count is capped by cutOffPage, so pages after the
     * first required, incomplete page cannot be reached.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private var mPrimaryItem: Fragment? = null

        /**
         * A negative value is stored as Integer.MAX_VALUE, so the count falls back to the sequence
         * size.
         */
        var cutOffPage: Int = 0
            set(cutOffPage) {

                var cutOffPage = cutOffPage
                if (cutOffPage < 0) {
                    cutOffPage = Integer.MAX_VALUE
                }

                field = cutOffPage
            }

        override fun getItem(i: Int): Fragment {

            // Each call creates a new fragment from the page at index i of the current sequence.
            val resultPage = mCurrentPageSequence!![i].createFragment()

            return resultPage
        }

        /**
         * Only the fragment in front is kept in place. All others report POSITION_NONE, so
         * notifyDataSetChanged recreates them from the current page tree.
         */
        override fun getItemPosition(`object`: Any): Int {
            return if (`object` === mPrimaryItem) {
                POSITION_UNCHANGED
            } else POSITION_NONE

        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            // Remembers the fragment in front for getItemPosition.
            mPrimaryItem = `object` as Fragment
        }

        /**
         * Reports 1 while the sequence is null. Otherwise it reports the smaller of cutOffPage and
         * the size: 12 pages with a cut-off of 4 show 4, and a cut-off of 12 shows all 12.
         */
        override fun getCount(): Int {
            var size: Int

            if (mCurrentPageSequence == null) {
                size = 1
            } else {
                size = mCurrentPageSequence!!.size
            }


            return Math.min(cutOffPage, size)
        }
    }

}
