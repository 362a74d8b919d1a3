/*
 * Shows the detail screen for one service company and the actions a user can take on it. The
 * company comes either as a ServiceCompany in the "object" extra or from the server through a
 * "common_getCompany" request built from the "company_url" extra; if neither is present the screen
 * closes. Once mServiceCompany holds a company, showCompany sets up the toolbar, the attribute and
 * working-hours lists (initRv) and then the text fields and click handlers (initView). Every
 * handler reads mServiceCompany when it is clicked, and the call, WhatsApp and share actions post
 * a StatsHelper event before starting their intent.
 */
package smf.kupiavto.activity.auto_club

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_avto_club.*

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.ReviewActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.adapter.ReviewsAdapter
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.model.AttributeTag
import smf.kupiavto.model.Review
import smf.kupiavto.model.ServiceCompany
import smf.kupiavto.mvp.companies.list.CompaniesListActivity
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileActivity
import smf.kupiavto.utils.CommonUtils
import smf.kupiavto.utils.WorkingDayDetector

/**
 * Implements CompanyAttributesAdapter.Listener so that taps on attribute rows, passed to the
 * adapter as this in initRv, come back to attributeClicked.
 */
class AvtoClubActivity : BaseActivity(), CompanyAttributesAdapter.Listener {
  lateinit var adapter: CompanyPagerAdapter

  private lateinit var mAdapter: ReviewsAdapter
  lateinit var workingHoursAdapter: CompanyWorkingHoursAdapter
  private lateinit var attributeAdapter: CompanyAttributesAdapter

  /**
   * Starts as an empty ServiceCompany and is replaced before showCompany runs. Click lambdas read
   * the field rather than a captured copy, so they use whatever company is current when clicked.
   */
  private var mServiceCompany = ServiceCompany()
  private val mReviewList: MutableList<Review> = ArrayList<Review>()
  /**
   * Holds the loadCompany subscription so onDestroy can dispose it and stop its callbacks from
   * touching views after the activity is gone.
   */
  private var companyDisposable: Disposable? = null

  override fun getContentView(): Int {
    return R.layout.activity_avto_club
  }

  /**
   * "object" is checked first, so an intent carrying both extras shows the passed company and
   * never hits the network. A null intent, or one with neither extra, finishes immediately.
   */
  override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
    supportActionBar?.hide()
    if (intent != null) {
      if (intent.hasExtra("object")) {
        // hasExtra only proves the key exists; if the stored value is not a ServiceCompany this
        // cast throws.
        val company = intent.getSerializableExtra("object") as ServiceCompany
        mServiceCompany = company
        showCompany()
      } else if (intent.hasExtra("company_url")) {
        // A null "company_url" value becomes an empty string, which is still sent as the url
        // parameter.
        loadCompany(intent.getStringExtra("company_url")
          ?: "")
      } else {
        finish()
      }
    } else{
      finish()
    }
  }

  private fun loadMapPreview() {
  }

  private fun initRv() {
    //attribute
    attributesView.layoutManager =
        LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    // Both adapters read data from mServiceCompany as it is now, so initRv has to run after the
    // company has been assigned.
    attributeAdapter = CompanyAttributesAdapter(
        this,
        mServiceCompany.attributes
    )
    attributesView.adapter = attributeAdapter

    //working hours
    recyclerViewWorkingHours.layoutManager =
        LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    workingHoursAdapter =
        CompanyWorkingHoursAdapter(mServiceCompany)
    recyclerViewWorkingHours.adapter = workingHoursAdapter

  }

  @SuppressLint("SetTextI18n")
  private fun initView() {

    //logo
    when (mServiceCompany.partnerType) {
      0 -> imgLogo.visibility = View.GONE
      else -> {
        imgLogo.visibility = View.VISIBLE
        if (mServiceCompany.logo.normal.isNotEmpty()){
          Glide.with(this).load(mServiceCompany.logo.normal).into(imgLogo)
        }else{
          Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.ic_company_placeholder)).into(imgLogo)

        }
      }
    }

    titleF.text = mServiceCompany.title
    titleF2.text = mServiceCompany.title
    titleEx.text = mServiceCompany.titleEx
    rating.rating = mServiceCompany.rating.toFloat()
    address.text = mServiceCompany.address
    // Label is the resource text followed by the count and a closing parenthesis; for example, a
    // reviewsCount of 12 appends "12)".
    reviewsTab.text = AvtoVseApplication.cx.resources.getString(R.string.a_otzyvy_) + "${mServiceCompany.reviewsCount})"

    // The divider and the whole social row are hidden only when all four links are null or empty.
    // Each icon is also hidden on its own below when its link is missing.
    if (mServiceCompany.website.isNullOrEmpty() && mServiceCompany.instagram.isNullOrEmpty() && mServiceCompany.facebook.isNullOrEmpty() && mServiceCompany.vkontakte.isNullOrEmpty()) {
      viewSocialLine.visibility = View.GONE
      linearLayoutSocial.visibility = View.GONE
    }

    //set web
    if (mServiceCompany.website.isNullOrEmpty()){
      web.visibility = View.GONE
    }else{
      web.setOnClickListener {
        if ((!mServiceCompany.website.startsWith("http://")) && (!mServiceCompany.website.startsWith("https://"))){
          startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://" + mServiceCompany.website)))
        }else{
          startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mServiceCompany.website)))
        }
      }
    }
    //set facebook
    if (mServiceCompany.facebook.isNullOrEmpty()){
      facebook.visibility = View.GONE
    }else{
      facebook.setOnClickListener {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mServiceCompany.facebook)))
      }
    }
    //set instagram
    if (mServiceCompany.instagram.isNullOrEmpty()){
      instagram.visibility = View.GONE
    }else{
      instagram.setOnClickListener {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mServiceCompany.instagram)))
      }
    }
    //set vkontakte
    if (mServiceCompany.vkontakte.isNullOrEmpty()){
      vkontakte.visibility = View.GONE
    }else{
      vkontakte.setOnClickListener {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mServiceCompany.vkontakte)))
      }
    }
    // Distance is shown as the raw string; an empty string hides the view.
    if (mServiceCompany.distance.isEmpty()){
      textViewServiceCompanyDistance.visibility = View.GONE
    }else{
      textViewServiceCompanyDistance.text = mServiceCompany.distance
    }

    // The literal text "null" is treated the same as an empty description, hiding both the text
    // and its toggle.
    if (mServiceCompany.descr.isEmpty() || mServiceCompany.descr == "null") {
      tvDescription.visibility = View.GONE
      tvDescriptionMore.visibility = View.GONE
    } else {
      tvDescription.text = mServiceCompany.descr
      // length() counts characters, not lines, so the expand toggle appears only when the
      // description is longer than 60 characters.
      val descrLineCount = tvDescription.length()

      if (descrLineCount > 60) {
        tvDescriptionMore.visibility = View.VISIBLE
        // The expanded flag is local to this initView call and captured by the click lambda. Each
        // tap flips maxLines between 2 and 1000, swaps the toggle label and shows or hides the
        // gradient overlay.
        var isDescrExpanded = false
        tvDescriptionMore.setOnClickListener {
          if (isDescrExpanded) {
            tvDescription.maxLines = 2
            tvDescriptionMore.text = AvtoVseApplication.cx.resources.getString(R.string.review_more)
            flDescrGradient.visibility = View.VISIBLE
            isDescrExpanded = false
          } else {
            tvDescription.maxLines = 1000
            tvDescriptionMore.text = AvtoVseApplication.cx.resources.getString(R.string.a_svernuti)
            flDescrGradient.visibility = View.GONE
            isDescrExpanded = true
          }
        }
      } else {
        tvDescriptionMore.visibility = View.GONE
        flDescrGradient.visibility = View.GONE
      }
    }

    if (mServiceCompany.attributes.isEmpty()){
      llExpandTags.visibility = View.GONE
    }

    if (mServiceCompany.rubrics.isNotEmpty()) {
      tagsRubricsFull.visibility = View.VISIBLE
      tagsRubricsFull.setTags(mServiceCompany.rubrics.map { it.title })

      tagsRubricsFull.setOnTagClickListener {
        // The tag view reports the clicked title, which is matched back to a rubric. With
        // duplicate titles the first match wins, and first() throws if no rubric has that title.
        val rubric = mServiceCompany.rubrics.filter { rb -> rb.title == it }.first()
        intent = Intent(this@AvtoClubActivity, CompaniesListActivity::class.java)
        intent.putExtra("rubric", rubric)
        startActivity(intent)
      }
    } else {
      tagsRubricsFull.visibility = View.GONE
    }

    // The detected state is applied only when workingTitle is non-null and not blank; otherwise
    // the working-hours header keeps its layout defaults.
    val state = WorkingDayDetector.detect(mServiceCompany, this)
    if (state.workingTitle?.isNotBlank() == true) {
      workingTitle.text = state.workingTitle
      workingDinner.text = state.workingDinner
      workingStatus.setTextColor(state.workingStatusColor)
      workingStatus.text = state.workingStatusStr
    }

    // Chooses the arrow animation that matches the direction of the change, then starts it. The
    // cast assumes both arrow resources inflate to AnimatedVectorDrawable.
    llExpandTags.setOnClickListener {
      if (elTags.isExpanded) {
        elTags.collapse()
        imgTagsState.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_arrow_up_to_down))
        val mAnimatable: Any = imgTagsState.drawable
        (mAnimatable as AnimatedVectorDrawable).start()
      } else {
        elTags.expand()
        imgTagsState.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_arrow_down_to_up))
        val mAnimatable: Any = imgTagsState.drawable
        (mAnimatable as AnimatedVectorDrawable).start()
      }
    }

    // Same expand and collapse pattern as the tags section, applied to the working-hours block and
    // its toggle icon.
    workingToggle.setOnClickListener {
      if (elWorkingHours.isExpanded) {
        elWorkingHours.collapse()
        workingToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_arrow_up_to_down))
        val mAnimatable2: Any = workingToggle.drawable
        (mAnimatable2 as AnimatedVectorDrawable).start()
      } else {
        elWorkingHours.expand()
        workingToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.anim_arrow_down_to_up))
        val mAnimatable2: Any = workingToggle.drawable
        (mAnimatable2 as AnimatedVectorDrawable).start()
      }
    }

    // The dialog lists every phone, and the chosen position indexes back into phones. The CALL
    // stat is posted before dialing, so it is recorded even if dialing fails. ACTION_DIAL only
    // opens the dialer with the number filled in, and any exception shows a toast asking the user
    // to dial manually.
    btnCall.setOnClickListener {
      if (mServiceCompany.phones.isNotEmpty()) {
        MaterialDialog.Builder(this)
            .title(R.string.choose_phone_number)
            .items(mServiceCompany.phones)
            .itemsCallback { dialog, itemView, position, text ->
              val phone = mServiceCompany.phones[position]
              StatsHelper.postStatEvent(
                  StatsHelper.ViewTarget.ServiceCompany,
                  mServiceCompany.code,
                  phone,
                  StatsHelper.ViewEvent.CALL
              )
              try {
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:${CommonUtils.formatPhoneForDial(phone)}")
                )
                itemView.context.startActivity(intent)
              } catch (e: Exception) {
                Toast.makeText(
                    itemView.context,
                    AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_nabore_nomera_poprobuyte_vruchnuyu),
                    Toast.LENGTH_SHORT
                ).show()
              }
            }
            .show()
      } else {
        // Reached when the company has no phones; no dialog is shown.
        Toast.makeText(
          this@AvtoClubActivity,
          AvtoVseApplication.cx.resources.getString(R.string.a_postavschik_ne_ukazal_nomer_telefona),
          Toast.LENGTH_SHORT
        ).show()
      }
    }

    // Uses the same phone picker as the call button but posts a WHATSAPP stat and opens a WhatsApp
    // send link built from the number as reformatted by formatPhoneForWhatsapp.
    btnWrite.setOnClickListener {
      if (mServiceCompany.phones.isNotEmpty()) {
        MaterialDialog.Builder(this)
            .title(R.string.choose_phone_number)
            .items(mServiceCompany.phones)
            .itemsCallback { dialog, itemView, position, text ->
              val phone = mServiceCompany.phones[position]
              StatsHelper.postStatEvent(
                  StatsHelper.ViewTarget.ServiceCompany,
                  mServiceCompany.code,
                  phone,
                  StatsHelper.ViewEvent.WHATSAPP
              )
              try {
                // Shadows the outer phone, so the stat event above gets the unformatted number and
                // the link gets the formatted one.
                val phone = CommonUtils.formatPhoneForWhatsapp(phone)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$phone")))
              } catch (e: Exception) {
                Toast.makeText(
                  itemView.context,
                  AvtoVseApplication.cx.resources.getString(R.string.a_whatsapp_ne_ustanovlen),
                  Toast.LENGTH_SHORT
                ).show()
              }
            }
            .show()
      } else {
        Toast.makeText(
          this@AvtoClubActivity,
          AvtoVseApplication.cx.resources.getString(R.string.a_postavschik_ne_ukazal_nomer_telefona),
          Toast.LENGTH_SHORT
        ).show()
      }
    }

    btnShare.setOnClickListener {
      onShare()
    }

    btnShowOnMap.setOnClickListener {
      val intent = Intent(this, AvtoClubMapboxActivity::class.java)
      intent.putExtra("company", mServiceCompany)
      startActivity(intent)
    }

    btnErrorReport.setOnClickListener {
      // A user id of 0 is sent when no "userid" preference is stored. Both the company code and
      // the user id go into the query string of the page opened in WebViewActivity.
      val userId = PreferenceHelper.defaultPrefs(this).getInt("userid", 0)
      intent = Intent(this@AvtoClubActivity, WebViewActivity::class.java)
      intent.putExtra("type", "url")
      intent.putExtra("url", "https://api.company-portal.example/company/error?code=${mServiceCompany.code}&userId=${userId}&source=webview")
      startActivity(intent)
    }

    btnMyCompany.visibility = View.GONE
    // Confirming opens CreateBusinessProfileActivity with this company and then finishes this
    // screen; cancelling only dismisses the dialog.
    btnMyCompany.setOnClickListener {
      val builder = MaterialDialog.Builder(this)
      builder
          .title(AvtoVseApplication.cx.resources.getString(R.string.a_vy_uvereny_chto_eto_vasha_kompaniya))
          .content(mServiceCompany.title + AvtoVseApplication.cx.resources.getString(R.string.a__adres_) + mServiceCompany.address)
          .positiveText(R.string.yes)
          .negativeText(R.string.no)
          .onNegative { dialog, which ->
            dialog.dismiss()
          }
          .onPositive { dialog, which ->
            val intent = Intent(this@AvtoClubActivity, CreateBusinessProfileActivity::class.java)
            intent.putExtra("company", mServiceCompany)
            startActivity(intent)
            dialog.dismiss()
            finish()
          }
          .show()
    }

    btnAds.visibility = View.GONE
    // Opens the company ads page in WebViewActivity, building the query the same way as the
    // error-report button.
    btnAds.setOnClickListener {
      val userId = PreferenceHelper.defaultPrefs(this).getInt("userid", 0)
      intent = Intent(this@AvtoClubActivity, WebViewActivity::class.java)
      intent.putExtra("type", "url")
      intent.putExtra("url", "https://api.company-portal.example/company/ads?code=${mServiceCompany.code}&userId=${userId}&source=webview")
      startActivity(intent)
    }

  }

  /**
   * Shared by btnShare and the toolbar share menu item. The text is the title shown in titleF plus
   * a newline and shareUrl, so it depends on initView having filled titleF.
   */
  private fun onShare() {
    StatsHelper.postStatEvent(
        StatsHelper.ViewTarget.ServiceCompany,
        mServiceCompany.code,
        StatsHelper.ViewEvent.SHARE
    )
    val text =
        "${titleF.text}\n${mServiceCompany.shareUrl}"
    val sendIntent: Intent = Intent().apply {
      action = Intent.ACTION_SEND
      type = "text/plain"
      putExtra(
        Intent.EXTRA_SUBJECT,
        AvtoVseApplication.cx.resources.getString(R.string.a_avto_vse)
      )
      putExtra(Intent.EXTRA_TEXT, text)
    }
    // Wrapping the send intent in a chooser always shows the app picker with the given title
    // instead of using a default app.
    startActivity(
        Intent.createChooser(
          sendIntent,
          AvtoVseApplication.cx.resources.getString(R.string.a_podelitisya_s_pomoschiyu)
        )
    )
  }

  /**
   * Runs once per company, either straight from onViewReady or after a successful load. initRv
   * comes before initView, and the VIEW stat is posted on each call.
   */
  private fun showCompany() {

    toolbar_title.text = mServiceCompany.title
    toolbar_back_image.setOnClickListener { finish() }
    loadMapPreview()
    initRv()
    initView()
    // The optional "id" extra is only logged and does not affect what is shown.
    if (intent.hasExtra("id")) {
      Log.i("Company Code is", intent.getIntExtra("id", 0).toString())
    }
    StatsHelper.postStatEvent(
        StatsHelper.ViewTarget.ServiceCompany,
        mServiceCompany.code,
        StatsHelper.ViewEvent.VIEW
    )
    reviewsTab.setOnClickListener{
      val intent = Intent(this, ReviewActivity::class.java)
      intent.putExtra("code", mServiceCompany.code)
      startActivity(intent)
    }
  }

  /**
   * The progress HUD is shown before the request and hidden in both the success and error
   * callbacks.
   */
  private fun loadCompany(url: String) {
    triggerHud(
      true,
      AvtoVseApplication.cx.resources.getString(R.string.a_zagruzhaem_dannye)
    )

    val jsonCommand = JSONObject()
    val jsonParams = JSONObject()

    try {
      jsonCommand.put("command", "common_getCompany")
      // jsonParams is put into the command before url is added, which still works because the
      // command holds a reference to the same object. The serialized request is
      // {"command":"common_getCompany","params":{"url":...}}.
      jsonCommand.put("params", jsonParams)
      jsonParams.put("url", url)
    } catch (e: JSONException) {
      e.printStackTrace()
    }

    // The request runs on a new thread and results are delivered on the main thread, where views
    // can be updated.
    companyDisposable = AvtoVseApplication.api.getCompany(jsonCommand.toString())
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ response ->
          triggerHud(false)
          // A null response or any status other than 200 just hides the HUD and leaves the screen
          // empty. Only a network or parse error closes the activity.
          if (response != null && response.status == 200) {
            mServiceCompany = response.serviceCompany
            showCompany()
          }
        }, {
          triggerHud(false)
          finish()
        })
  }

  override fun onDestroy() {
    // The subscription is disposed before super.onDestroy so a pending response cannot call
    // showCompany on a destroyed activity.
    companyDisposable?.dispose()
    super.onDestroy()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // Inflates the share menu; returning true makes the menu visible.
    menuInflater.inflate(R.menu.menu_share, menu)
    return true
  }

  /**
   * Home acts as back and shareMenu reuses onShare. true is returned for every item, including ids
   * this method does not handle.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val id = item.itemId
    when (id) {
      android.R.id.home -> {
        onBackPressed()
      }
      R.id.shareMenu -> onShare()
    }
    return true
  }

  private fun getReviews(code: String) {

    onLoadingReviews(false)

    val jsonCommand = JSONObject()
    val jsonParams = JSONObject()

    try { // data
      jsonParams.put("code", code)
    } catch (e: JSONException) {
      e.printStackTrace()
    }

    try { // jsonOut
      jsonCommand.put("params", jsonParams)
      jsonCommand.put("command", "getPlaceReviews")
    } catch (e: JSONException) {
      e.printStackTrace()
    }

    AvtoVseApplication.api.getReviews(jsonCommand.toString())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ reviewGetResult ->
          onLoadingReviews(true)
          if (reviewGetResult != null) {
            if (reviewGetResult.status == 200) {
              if (reviewGetResult.reviews.isEmpty()) {
                onSuccessReviews(true)
              } else {
                onSuccessReviews(false)
                if (reviewGetResult.reviews.size < 4) {
                  mAdapter.addItems(reviewGetResult.reviews)
                } else {
                  mAdapter.addItems(
                    reviewGetResult.reviews.subList(0, 3)
                  )
                }

              }
            }
          }
        }, { e ->
          onLoadingReviews(true)
        })

  }

  private fun onLoadingReviews(isDone: Boolean) {
  }

  private fun onSuccessReviews(empty: Boolean) {
  }

  private fun submitFeedback(code: String, rating: Float, message: String) {
  }

  private fun onLoadingSubmit(done: Boolean) {
  }

  private fun onSuccessSubmit(error: Boolean) {

  }

    /**
     * A tapped attribute opens the company list with the attribute's title as the search text, so
     * the list searches by that label.
     */
    override fun attributeClicked(attributeTag: AttributeTag) {
        intent = Intent(this@AvtoClubActivity, CompaniesListActivity::class.java)
        intent.putExtra("searchText", attributeTag.title)
        startActivity(intent)
    }
}
