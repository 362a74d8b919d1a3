/*
 * Runs a step-by-step wizard for adding or editing a garage car, then sends the car to the server.
 * onCreate builds the wizard model from intent extras and any saved state, and registers the
 * activity as the model's listener. It then wires a pager whose page count stops at the first
 * required page not yet completed. Model callbacks recompute that cut-off and refresh the bottom
 * bar. The Next button moves forward only from a completed page, and on the last page it hands the
 * model's car to saveCar, which posts an addCar command.
 */
package smf.kupiavto.mvp.garage.modificationWizard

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
import com.google.gson.Gson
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

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.model.Car
import smf.kupiavto.model.Image
import smf.kupiavto.model.Value
import smf.kupiavto.modelData.mappers.CarMapper
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.utils.myPager.MyPager

class SNCreateCarActivity : AppCompatActivity(),
  ModelCallbacks,
  PageFragmentCallbacks,
  ReviewFragment.Callbacks {

  private var mPager: ViewPager? = null
  /**
   * Set in onCreate only from the presence of the isFromRegister extra. When true, leaving the
   * wizard or saving successfully also opens MainActivity.
   */
  var isFromRegister = false
  private var mPagerAdapter: MyPagerAdapter? = null
  /**
   * Created at the start of onCreate, before anything reads it; holds the post, photos and page
   * tree.
   */
  private lateinit var mWizardModel: SNCreateCarModel
  /**
   * Set by onEditScreenAfterReview so the page-selected event caused by its own jump is skipped
   * once and does not clear mEditingAfterReview.
   */
  private var mConsumePageSelectedEvent: Boolean = false
  /**
   * While true, the Next button is labelled with the prev string and nextPage jumps straight to
   * the adapter's last page.
   */
  private var mEditingAfterReview: Boolean = false
  /**
   * Snapshot of the model's current page list, refreshed in onPageTreeChanged; the adapter, bottom
   * bar and navigation all index into it.
   */
  private var mCurrentPageSequence: List<Page>? = null
  private var mStepPagerStrip: StepPagerStrip? = null
  private var mNextButton: TextView? = null
  private var mPrevButton: Button? = null
  var postType: Int = 3
  var carType: String = "AUTOMOBILE"
  private var car: Car? = null
  /**
   * Bundle key under which onSaveInstanceState stores the model and onCreate reads it back.
   */
  private val model_key: String = "sn_create_car_model"
  /**
   * Built lazily on the first triggerHud(true) and reused afterwards; isInitialized guards every
   * access.
   */
  lateinit var hud: KProgressHUD
  fun View.hideKeyboard() {
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(this.windowToken, 0)
  }

  /**
   * The result is forwarded to every fragment in the support fragment manager, but only when data
   * is non-null.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    val fragmentList = supportFragmentManager.fragments
    if (data != null) {
      fragmentList.forEach {
        it.onActivityResult(requestCode, resultCode, data)
      }
    }
  }

  /**
   * Steps the pager forward one page at a time until index 8 or the adapter's last page, then sets
   * index 8 directly.
   */
  fun jumpToManualPage() {
    BaseActivity.hideKeyboard(this, findViewById<ViewPager>(R.id.pager))

    mPager?.let { pager ->
      while (pager.currentItem < 8 && pager.currentItem < mPagerAdapter!!.count - 1) { // manual item
        val page = this.mCurrentPageSequence!![pager.currentItem]
        val fragment = mPagerAdapter!!.getItem(pager.currentItem) as KaskoPageInterface
        pager.currentItem += 1
      }
    }
    mPager!!.currentItem = 8
  }

  /**
   * Back moves one wizard page back. Only on the first page does it close the wizard, returning to
   * MainActivity when the wizard was opened from registration.
   */
  override fun onBackPressed() {
    if (mPager!!.currentItem > 0) {
      prevPage()
    } else {
      finish()
      if (isFromRegister) startActivity(Intent(this@SNCreateCarActivity, MainActivity::class.java))
    }
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    mWizardModel = SNCreateCarModel(this)
    setContentView(R.layout.activity_wizard)
    super.onCreate(savedInstanceState)
    var toolbarTitle = AvtoVseApplication.cx.resources.getString(R.string.a_dobaviti_)

    if (intent.hasExtra("isFromRegister")) {
      isFromRegister = true
    }

    if (intent.hasExtra("carType")) {
      carType = intent.getSerializableExtra("carType") as String
      if (carType != "AUTOMOBILE") {
        postType = 3
      }
    }
    mWizardModel.type = postType

    // An incoming car switches the wizard to edit mode. Its images are copied into the model as
    // Value entries, which saveCar turns back into Image objects.
    if (intent.hasExtra("car")) {
      car = intent.getSerializableExtra("car") as Car
      mWizardModel.post.car = car!!
      if (car!!.images != null) {
        if (car!!.images.isNotEmpty()) {
          val photos = ArrayList<Value>()
          car!!.images.forEach {
            photos.add(
              Value(
                it.code,
                "",
                it.big,
                it.small,
                it.filtered,
                it.normal
              )
            )
          }
          mWizardModel.photos = photos
        }
      }
      toolbarTitle = AvtoVseApplication.cx.resources.getString(R.string.a_izmeniti_)
    }

    // Appends a vehicle-kind suffix to the add or edit title; a carType outside these three leaves
    // the title without a suffix.
    when (carType) {
      "MOTORBIKE" -> {
        toolbarTitle = "$toolbarTitle ${AvtoVseApplication.cx.resources.getString(R.string.a__moto_transport)}"
      }
      "AUTOMOBILE" -> {
        toolbarTitle = "$toolbarTitle ${AvtoVseApplication.cx.resources.getString(R.string.a__avto)}"
      }
      "COMMERCIAL" -> {
        toolbarTitle = "$toolbarTitle ${AvtoVseApplication.cx.resources.getString(R.string.a__komm_transport)}"
      }
    }

    supportActionBar?.hide()
    findViewById<TextView>(R.id.toolbar_title).text = toolbarTitle
    findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
      finish()
    }

    // Restores model answers saved by onSaveInstanceState; the !! requires that bundle to be
    // present whenever state exists.
    if (savedInstanceState != null) {
      mWizardModel.load(savedInstanceState.getBundle(model_key)!!)
    }

    // The listener is registered before the pager and strip exist, and onPageTreeChanged
    // dereferences both. So model callbacks must not fire until the end of onCreate, which calls
    // onPageTreeChanged itself.
    mWizardModel.registerListener(this)
    mPagerAdapter = MyPagerAdapter(supportFragmentManager)

    mPager = findViewById<View>(R.id.pager) as MyPager
    mPager!!.adapter = mPagerAdapter
    // Swiping is disabled; pages change only through the buttons
    findViewById<View>(R.id.pager).setOnTouchListener { _, _ ->  true }
    mStepPagerStrip = findViewById(R.id.strip) as StepPagerStrip
    // Strip taps are clamped to the adapter's last page, so the strip cannot select a page past
    // the cut-off. For example, with a count of 3, a tap on step 5 selects page 2.
    mStepPagerStrip!!.setOnPageSelectedListener { position ->
      val position = Math.min(mPagerAdapter!!.count - 1, position)
      if (mPager!!.currentItem != position) {
        mPager!!.currentItem = position
      }
    }
    mStepPagerStrip!!.visibility = View.GONE

    mNextButton = findViewById(R.id.next_button) as TextView
    mPrevButton = findViewById(R.id.prev_button) as Button

    // Every selection keeps the hidden strip in sync. A normal selection ends review editing and
    // refreshes the buttons.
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

    mNextButton!!.setOnClickListener {
      nextPage()
    }
    mPrevButton!!.setOnClickListener {
      prevPage()
    }

    // Called once by hand so the page list, cut-off and adapter count exist before the first
    // layout.
    onPageTreeChanged()
    updateBottomBar()
  }

  /**
   * Showing the HUD also disables buttonPenaltyIINCheck, and hiding it enables that button again.
   * Any exception is caught, so callers continue either way.
   */
  fun triggerHud(loading: Boolean) {
    try {
      if (loading) {
        if (!this::hud.isInitialized) hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
          .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
          .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_sohranyaem_vashe_obiyavlenie_i_avto))
          .setCancellable(true)
          .setAnimationSpeed(2)
          .setDimAmount(.5f)
        hud.show()
        findViewById<Button>(R.id.buttonPenaltyIINCheck).isEnabled = false
      } else {
        if (this::hud.isInitialized) hud.dismiss()
        findViewById<Button>(R.id.buttonPenaltyIINCheck).isEnabled = true
      }
    } catch (e: Exception) {
    }
  }
  override fun onDestroy() {
    super.onDestroy()
    mWizardModel.unregisterListener(this)
  }

  /**
   * Only required pages affect the cut-off. The adapter and buttons are refreshed only when the
   * cut-off actually moved.
   */
  override fun onPageDataChanged(page: Page) {
    if (page.isRequired) {
      if (recalculateCutOffPage()) {
        mPagerAdapter!!.notifyDataSetChanged()
        updateBottomBar()
      }
    }
  }

  override fun onPageTreeChanged() {
    mCurrentPageSequence = mWizardModel.currentPageSequence
    recalculateCutOffPage()
    mStepPagerStrip!!.setPageCount(mCurrentPageSequence!!.size)
    mPagerAdapter!!.notifyDataSetChanged()
    updateBottomBar()
  }

  override fun onGetPage(key: String): Page {
    return mWizardModel.findByKey(key)
  }

  /**
   * Returns true only if the cut-off changed. Example: five pages where index 2 is the first
   * required, incomplete page give a cut-off of 2, so getCount returns min(2, 5) = 2. With every
   * required page complete, the cut-off equals the size, 5.
   */
  private fun recalculateCutOffPage(): Boolean {
    // Cut off the pager adapter at first required page that isn't completed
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
   * The last page shows a green finish button. Any other page shows next, or prev while editing
   * after review, and the button is disabled when the position equals the cut-off. Prev uses
   * INVISIBLE on the first page, so the layout keeps its space.
   */
  private fun updateBottomBar() {
    val position = mPager!!.currentItem
    if (position == mCurrentPageSequence!!.size - 1) {
      mNextButton!!.setText(R.string.finish)
      mNextButton!!.setBackgroundResource(R.drawable.btn_green)
    } else {
      mNextButton!!.setText(if (mEditingAfterReview)
        R.string.prev
      else
        R.string.next)
      mNextButton!!.setBackgroundResource(R.drawable.blue_btn)
      val v = TypedValue()
      mNextButton!!.isEnabled = position != mPagerAdapter!!.cutOffPage
    }

    mPrevButton!!.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBundle(model_key, mWizardModel.save())
  }

  override fun onGetModel(): AbstractWizardModel {
    return mWizardModel
  }

  /**
   * Searches backward for the page with the given key and jumps to it in review-edit mode. If no
   * page has that key, nothing changes.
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
   * getItem builds a new fragment from the page on every call. getItemPosition keeps only the
   * primary fragment and reports all others as POSITION_NONE, so notifyDataSetChanged recreates
   * them.
   */
  inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private var mPrimaryItem: Fragment? = null
    var cutOffPage: Int = 0
      set(value) {
        var cutOffPage = value
        if (value < 0) {
          cutOffPage = Integer.MAX_VALUE
        }
        field = cutOffPage
      }

    override fun getItem(i: Int): Fragment {
      val page = mCurrentPageSequence!![i]
      val fragment = page.createFragment()
      return fragment
    }

    override fun getItemPosition(obj: Any): Int {
      if (obj === mPrimaryItem) {
        return PagerAdapter.POSITION_UNCHANGED
      }

      return PagerAdapter.POSITION_NONE
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
      super.setPrimaryItem(container, position, obj)
      mPrimaryItem = obj as Fragment
    }

    override fun getCount(): Int {
      // Before the sequence is loaded, the count is min(cutOffPage, 1).
      return Math.min(cutOffPage, if (mCurrentPageSequence == null) {
        1
      } else mCurrentPageSequence!!.size)

    }
  }

  /**
   * Permission results are forwarded to every attached fragment.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    for (fragment in supportFragmentManager.fragments)
      fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The home button asks for confirmation. Yes goes through onBackPressed, which steps back one
    // page unless the wizard is on its first page.
    if (item.itemId == android.R.id.home) {
      MaterialDialog.Builder(this)
          .title(AvtoVseApplication.cx.resources.getString(R.string.a_vashi_izmeneniya_budut_poteryany))
          .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystitelino_hotite_vyyti_iz_podachi_obiyavleniya))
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
   * Builds {"command":"addCar","params":{...}} with code only when non-empty, city_id and the
   * mapped car. params is filled after being added to data, and the later additions still show
   * because data holds the same JsonObject. The request runs on the io scheduler and its result is
   * handled on the main thread.
   */
  fun saveCar(car: Car) {
    triggerHud(true)
    ReportStats.report("garage_add_car").send()
    val data = JsonObject()
    val params = JsonObject()
    data.addProperty("command", "addCar")
    if (car.code.isNotEmpty()) params.addProperty("code", car.code)
    data.add("params", params)
    params.addProperty("city_id", car.city.identifier)

    // The model's photos replace car.images before mapping, so the sent car carries the wizard's
    // current photo list.
    if (mWizardModel.photos !=null){
      val photos = ArrayList<smf.kupiavto.model.Image>()
      mWizardModel.photos.forEach {
        photos.add(smf.kupiavto.model.Image(
          code = it.code
          , big = it.big
          , small = it.small
          , filtered = it.filtered
          , normal = it.normal
        ))
      }
      car.images = photos
    }
    // The car is mapped and serialized, then parsed back into a JsonElement so it nests as an
    // object rather than as an escaped string.
    val carJson = Gson().toJson(CarMapper.buildJson(car))
    params.add("car", JsonParser().parse(carJson))

    val str = data.toString()
    BaseActivity.showLog("DataStr", str)


    AvtoVseApplication.api.submitResponse(str)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ data ->
        triggerHud(false)
        // Status 200 reloads the garage cars and shows a success dialog whose confirmation closes
        // the wizard. Any other status shows a retry toast and keeps the wizard open.
        if (data.status == 200) {
          (application as AvtoVseApplication).garageDataRepository.loadCars()
          val successMSG = AvtoVseApplication.cx.resources.getString(R.string.a_avto_uspeshno_sohraneno)
          BaseActivity.showSuccessDialog(this, successMSG, onPositive = { _ ->
                if (data.status == 200) {
                  finish()
                  if (isFromRegister) startActivity(Intent(this@SNCreateCarActivity, MainActivity::class.java))
                }
              })
        } else {
          val errorMSG = AvtoVseApplication.cx.resources.getString(R.string.a_proizoshla_oshibka_poprobuyte_esche_raz)
          BaseActivity.showToast(this@SNCreateCarActivity, errorMSG)
        }
      }, { t: Throwable? ->
        triggerHud(false)
        val str = AvtoVseApplication.cx.resources.getString(R.string.a_proizoshla_oshibka_poprobuyte_esche_raz)
        BaseActivity.showToast(this@SNCreateCarActivity, str)
        triggerHud(false)
      })
  }

  /**
   * The message is shown in an error dialog, prefixed with the whoops string.
   */
  fun onError(message: String) {

    Toast.makeText(this, getString(R.string.success_added_post), Toast.LENGTH_SHORT).show()
    BaseActivity.showErrorDialog(this, "${getString(R.string.whoops)} $message")
  }

  fun onLoaded(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
  }

  /**
   * Swaps the progress bar and the Next button, so only one of them is visible at a time.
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
   * Sends the car held in the model's post, which onCreate filled from the car extra in edit mode.
   */
  fun prepareSubmit() {
    saveCar(mWizardModel.post.car)
  }

  fun prevPage() {
    mPager!!.currentItem = mPager!!.currentItem - 1

  }

  /**
   * On the last page, Next submits the car. After a review edit it jumps to the adapter's last
   * page. Otherwise it advances only from a completed page, else calls validate on the
   * KaskoPageInterface fragment built by getItem. Each page fragment must implement that interface
   * or the cast throws.
   */
  fun nextPage() {
    if (mPager!!.currentItem == mCurrentPageSequence!!.size - 1) {
      prepareSubmit()
    } else {
      if (mEditingAfterReview) {
        mPager!!.currentItem = mPagerAdapter!!.count - 1
      } else {
        val fragmentView = this.mCurrentPageSequence!![mPager!!.currentItem]
        val fragment = mPagerAdapter!!.getItem(mPager!!.currentItem) as KaskoPageInterface
        BaseActivity.showLog("nextButton", "[${fragmentView.title}] isCompleted: ${fragmentView.isCompleted}")
        if (fragmentView.isCompleted) {
          BaseActivity.hideKeyboard(this, findViewById<ViewPager>(R.id.pager))
          mPager!!.currentItem += 1
        } else {
          fragment.validate()
        }
      }
    }

  }
}
