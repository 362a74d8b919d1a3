/*
 * Shows one part listing passed in by the launching intent. It fills a detail screen with the
 * title, price, location, car data, description, seller profile and an image gallery, and lets the
 * viewer reach the seller through the dialer or WhatsApp. onCreate must read the Part from the
 * "object" extra before anything else runs, because the profile filler, the menu callbacks and the
 * delete request all read mPart. When the user id stored in preferences equals the part creator's
 * identifier, the contact block is hidden and the options menu is inflated. Deleting sends a
 * "delete_parts" command through the application API, and a 200 status closes the screen with
 * RESULT_OK.
 */
package smf.kupiavto.activity.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.rd.PageIndicatorView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.ImagesViewPagerAdapter
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.model.Part
import smf.kupiavto.utils.CommonUtils

@Suppress("NAME_SHADOWING")
class RecommendedPartActivity : AppCompatActivity() {

    /**
     * Read from the "type" extra, defaulting to 0; the category title is shown only when it is 0.
     */
    var type: Int = 0
    /**
     * Holds the subscription of the most recent delete request; each call to deleteSklad replaces
     * it.
     */
    private var disposable: Disposable? = null
    /**
     * Assigned in onCreate; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var mPart : Part

    /**
     * Builds {"command":"delete_parts","params":{"code":code}} and posts it as one JSON string.
     */
    private fun deleteSklad(code: String?) {
        val jsonCommand = JSONObject()
        val params = JSONObject()
        try {
            jsonCommand.put("command", "delete_parts")
            jsonCommand.put("params", params)
            // Filling params after it was put into jsonCommand still works because the outer
            // object keeps the same instance, so toString includes the code. With org.json,
            // putting a null code removes the key, which leaves params empty.
            params.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json = jsonCommand.toString()

        // The request runs on a new thread, and results are observed on the main thread so that
        // setResult, finish and the toasts touch the UI safely.
        disposable = AvtoVseApplication.getApi().getServerResult(json)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.status == 200) {
                        // The caller can read status 200 from this result intent in its activity
                        // result callback.
                        val intent = Intent()
                        intent.putExtra("status", 200)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        BaseActivity.showToast(this, getString(R.string.success_deleted))
                    } else {
                        // For any non-200 status the server's code and message are shown, and the
                        // activity stays open.
                        BaseActivity.showToast(this, result.status.toString() + " " + result.message)
                    }
                }, {

                    // A network or parsing failure only shows a generic retry toast; exceptions
                    // thrown while showing it are logged, not rethrown.
                    try {
                        BaseActivity.showToast(this, getString(R.string.try_again))
                    } catch (e: NullPointerException) {
                        Log.e("ErrorNull", e.toString())
                    } catch (e: Exception) {
                        Log.e("Error", e.toString())
                    }
                })

    }

    /**
     * Loads the creator's avatar, name and phone and wires the call and WhatsApp rows. It is
     * called from onCreate after mPart is set.
     */
    fun fillProfile()
    {
        Glide.with(this).load(mPart.creator.avatar.big).into(findViewById<RoundedImageView>(R.id.avatarSklad))
        findViewById<TextView>(R.id.nameSklad).setText(mPart.creator.name)
        findViewById<TextView>(R.id.phoneSklad).setText(mPart.creator.phone)

        findViewById<LinearLayout>(R.id.layoutCreatorGetCallParts).setOnClickListener { view: View? ->
            val phone = mPart.creator.phone
            // ACTION_DIAL opens the dialer with the number filled in, so no call permission is
            // needed.
            startActivity(Intent("android.intent.action.DIAL", Uri.parse("tel:" + CommonUtils.formatPhoneForDial(phone))))
        }

        findViewById<LinearLayout>(R.id.layoutCreatorGetWhatsappParts).setOnClickListener { view: View? ->
            val phone = mPart.creator.phone.toString()
            // Builds a WhatsApp click-to-chat URL and opens it with ACTION_VIEW, so WhatsApp or a
            // browser handles it.
            val url = "https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(phone)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    /**
     * Maps status codes to a badge. 0 (published) and 1 (closed) use green with a check, 2
     * (moderation) and 4 (timeout) use yellow with a wait icon. Any other code, such as 3, uses
     * red with an attention icon and leaves the text unchanged.
     */
    fun fillStatus()
    {
        when (mPart.status) {
            0 -> {
                val drawable = resources.getDrawable(R.drawable.green_application)
                findViewById<RelativeLayout>(R.id.statusSklad).background = drawable
                findViewById<ImageView>(R.id.statusImageSklad).setImageResource(R.drawable.ic_checked)
                findViewById<TextView>(R.id.statusTextSklad).setText(R.string.published)
            }
            1 -> {
                val drawable = resources.getDrawable(R.drawable.green_application)
                findViewById<RelativeLayout>(R.id.statusSklad).background = drawable
                findViewById<ImageView>(R.id.statusImageSklad).setImageResource(R.drawable.ic_checked)
                findViewById<TextView>(R.id.statusTextSklad).setText(R.string.closed)
            }
            2 -> {
                val drawable = resources.getDrawable(R.drawable.yellow_application)
                findViewById<RelativeLayout>(R.id.statusSklad).background = drawable
                findViewById<ImageView>(R.id.statusImageSklad).setImageResource(R.drawable.ic_wait)
                findViewById<TextView>(R.id.statusTextSklad).setText(R.string.on_moderation)
            }
            4 -> {
                val drawable = resources.getDrawable(R.drawable.yellow_application)
                findViewById<RelativeLayout>(R.id.statusSklad).background = drawable
                findViewById<ImageView>(R.id.statusImageSklad).setImageResource(R.drawable.ic_wait)
                findViewById<TextView>(R.id.statusTextSklad).setText(R.string.timeout)
            }
            else -> {
                val drawable = resources.getDrawable(R.drawable.red_application)
                findViewById<RelativeLayout>(R.id.statusSklad).background = drawable
                findViewById<ImageView>(R.id.statusImageSklad).setImageResource(R.drawable.ic_attention)
            }
        }
    }

    /**
     * Suppressed because the volume text is built by string concatenation.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sklad_view)
        setSupportActionBar(findViewById(R.id.toolbarSklad))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The extra must hold a serialized Part; if it is missing or of another type, the cast
        // throws and the activity fails to open.
        mPart = intent.getSerializableExtra("object") as Part
        type = intent.getIntExtra("type", 0)

        supportActionBar?.setTitle(mPart.title)
        findViewById<TextView>(R.id.titleSklad).text = mPart.title

        // For other types, or when there is no category title, the layout's own text stays.
        if (type == 0 && mPart.partsCategory?.title != null) {
            findViewById<TextView>(R.id.categorySklad).text = mPart.partsCategory?.title
        }
        findViewById<TextView>(R.id.tvPrice).text = mPart.priceStr

        val sp = PreferenceHelper.defaultPrefs(this)
        // Falls back to 0 when no user id is stored.
        val creatorId = sp.getInt("userid", 0)

        // An owner viewing their own part gets no contact block.
        if (mPart.creator.identifier == creatorId) {
            findViewById<LinearLayout>(R.id.linearLayoutContactSklad).visibility = View.GONE
        }

        // The listener is still set when the block is gone, but a GONE view cannot be tapped.
        findViewById<LinearLayout>(R.id.linearLayoutContactSklad).setOnClickListener { view: View? ->
            // Let the user pick between a phone call and WhatsApp
            MaterialDialog.Builder(this)
                    .title(R.string.contact_types)
                    .items(R.array.contact_types)
                    .itemsCallback { dialog: MaterialDialog, itemView: View?, position: Int, text: CharSequence? ->
                        when (position) {
                            // Positions follow the order of R.array.contact_types: 0 dials and 1
                            // opens WhatsApp. Any other position does nothing.
                            0 -> {
                                val phone = mPart.creator.phone
                                startActivity(Intent("android.intent.action.DIAL", Uri.parse("tel:" + CommonUtils.formatPhoneForDial(phone))))
                            }
                            1 -> {
                                val url = "https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(mPart.creator.phone)
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            }
                        }
                    }
                    .show()
        }

        if (mPart.city != null) {
            findViewById<TextView>(R.id.citySklad).text = mPart.city?.title
            // The region comes from the city's parent; a null parent sets null text, which shows
            // as empty.
            findViewById<TextView>(R.id.regionSklad).text = mPart.city?.parent?.title
        }

        if (mPart.cars?.isNotEmpty() == true) {
            // Only the first car in the list feeds the year and volume fields.
            findViewById<TextView>(R.id.yearSklad).text = mPart.cars?.get(0)?.year.toString()
            // Appending "" forces string concatenation around the volume value.
            findViewById<TextView>(R.id.volumeSklad).text = mPart.cars?.get(0)?.volume.toString() + ""
        }

        findViewById<TextView>(R.id.descriptionSklad).text = mPart.descr
        findViewById<Switch>(R.id.switchShowPhoneSklad).isChecked = mPart.allowCalls

        fillProfile()

        // The status, address and response sections are always hidden on this screen, whatever the
        // part's status.
        findViewById<RelativeLayout>(R.id.statusSklad).visibility = View.GONE
        findViewById<LinearLayout>(R.id.addressRelativeSklad).visibility = View.GONE
        findViewById<LinearLayout>(R.id.responseLayoutSklad).visibility = View.GONE

        // Toolbar navigation closes the screen, the same as the home item in
        // onOptionsItemSelected.
        findViewById<Toolbar>(R.id.toolbarSklad)?.setNavigationOnClickListener {
            finish()
        }

        // Each image contributes its big URL as one gallery page; for example, three images give
        // three pages and three indicator dots.
        if (!mPart.images.isEmpty()) {
            val lengthPhoto = mPart.images.size
            val urls = arrayOfNulls<String>(lengthPhoto)
            for (i in 0 until lengthPhoto) {
                urls[i] = mPart.images[i].big
            }
            findViewById<ViewPager>(R.id.viewPagerAuctionViewImageSklad).adapter =
                    ImagesViewPagerAdapter(this@RecommendedPartActivity, urls)

            findViewById<PageIndicatorView>(R.id.pageIndicatorViewSklad).visibility = View.VISIBLE
            findViewById<PageIndicatorView>(R.id.pageIndicatorViewSklad).setViewPager(findViewById(R.id.viewPagerAuctionViewImageSklad))
        } else {
            // With no images, a one-page gallery shows the category icon instead; the URL is null
            // when the part has no category or icon.
            val lengthPhoto = 1
            val urls = arrayOfNulls<String>(lengthPhoto)
            for (i in 0 until lengthPhoto) {
                urls[i] = mPart.partsCategory?.icon?.big
            }
            findViewById<ViewPager>(R.id.viewPagerAuctionViewImageSklad).adapter =
                    ImagesViewPagerAdapter(this@RecommendedPartActivity, urls)

            findViewById<PageIndicatorView>(R.id.pageIndicatorViewSklad).visibility = View.VISIBLE
            findViewById<PageIndicatorView>(R.id.pageIndicatorViewSklad).setViewPager(findViewById(R.id.viewPagerAuctionViewImageSklad))
        }

        // A transparent expanded title keeps the title hidden over the gallery, so it appears only
        // in white once the toolbar collapses.
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarSklad).setExpandedTitleColor(
                ContextCompat.getColor(this, android.R.color.transparent))
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarSklad).setCollapsedTitleTextColor(Color.rgb(255, 255, 255))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater

        val sp = PreferenceHelper.defaultPrefs(this)
        val usersId = sp.getInt("userid", 0)

        // The menu is inflated only for the owner; returning true still shows an empty menu to
        // everyone else.
        if (mPart.creator.identifier == usersId) {
            menuInflater.inflate(R.menu.menu_sklad_view, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            // Asks for confirmation first. deleteSklad closes the activity only after the server
            // answers 200, so dismissing here does not leave the screen.
            R.id.menuDelete -> {
                MaterialDialog.Builder(this)
                        .title(R.string.delete)
                        .content(R.string.finish_post)
                        .positiveText(R.string.yes)
                        .onPositive { dialog: MaterialDialog, which: DialogAction ->
                            deleteSklad(mPart.code)
                            dialog.dismiss()
                        }
                        .negativeText(R.string.no)
                        .onNegative { dialog: MaterialDialog, which: DialogAction -> dialog.dismiss() }
                        .show()
            }
            // Shares the part's shareUrl as plain text through ACTION_SEND; the system then
            // resolves which app handles it.
            R.id.shareButton -> {

                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, mPart.shareUrl)
                sendIntent.type = "text/plain"

                startActivity(sendIntent)
            }
        }
        // Returns true for every item, including ids not handled above.
        return true
    }
}
