/*
 * Shows paid promotion offers for a post passed in the intent, and makes visible only the cards
 * for promotions the post actually has. Each card starts its own flow: the VIN report screen, the
 * auction screen, or a paid recolor. The recolor flow runs through two dialogs. showPromotionType
 * shows a hint dialog, and its choose button calls getColorList. getColorList loads color schemes,
 * lets the user pick one, requests an invoice and hands it to PaymentApi.pay. Both dialogs read
 * the post field, which onViewReady sets, so they only work after the screen is ready.
 */
package smf.kupiavto.mvp.vinCheck

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import ru.masterpass.fingerprint.AndroidFingerprint

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.ColorListAdapter
import smf.kupiavto.helpers.Config
import smf.kupiavto.model.Car
import smf.kupiavto.model.ColorSchemeModel
import smf.kupiavto.model.Image
import smf.kupiavto.model.InvoiceDataModel
import smf.kupiavto.model.ListColor
import smf.kupiavto.model.Post
import smf.kupiavto.model.PostPromotionType
import smf.kupiavto.mvp.common.ReviewApi
import smf.kupiavto.mvp.payments.PaymentApi
import smf.kupiavto.mvp.post.postToAuction.PostToAuctionActivity

class PostVinCheckActivity : BaseActivity() {

    /**
     * Set from the "post" intent extra in onViewReady; getColorList reads its images, car data and
     * code, so it must be assigned before the color flow opens.
     */
    lateinit var post: Post

    /**
     * Builds and shows the recolor bottom sheet: a header made from the post's first image and
     * car, a horizontal list of color schemes loaded asynchronously, and a choose button that
     * requests an invoice for whatever colorId holds when tapped.
     */
    private fun getColorList() {

        // Shared by the scheme-list callback, the adapter click listener and the choose button; it
        // stays 0 until the list loads, so tapping choose before that sends color_id 0.
        var colorId = 0

        val bottomSheetDialog = BottomSheetDialog(this)
        val view = this.layoutInflater.inflate(R.layout.bottom_sheet_choose_color, null)
        bottomSheetDialog.setContentView(view)

        val buttonChoose = view.findViewById<Button>(R.id.buttonChooseProdvijenie)
        val buttonCancel = view.findViewById<Button>(R.id.buttonCancelProdvijenie)
        val linearLayout = view.findViewById<LinearLayout>(R.id.linearLayoutChooseColorSelectedColor)
        val imageView = view.findViewById<ImageView>(R.id.imageViewChangeColorSelectedPost)
        val titleView = view.findViewById<TextView>(R.id.textViewChangeColorPostCarName)
        val colorTitle = view.findViewById<TextView>(R.id.textViewChangeColorPostDesc)
        val relativeLayoutLoading = view.findViewById<RelativeLayout>(R.id.relativeLayoutBottomSheetLoading)

        // Reads images[0], so the post is expected to have at least one image.
        Glide.with(this)
                .load(post.images[0].small)
                .into(imageView)
        // When car is present but its model or brand is null, the title keeps its layout default;
        // the cars[0] fallback runs only when car itself is null.
        if (post.car != null) {
            if (post.car.model != null && post.car.model.brand != null) {
                titleView.text = post.car.model.title + " " + post.car.model.brand.title
            }
        } else {
            titleView.text = post.cars[0].model.title + " " + post.cars[0].model.brand.title
        }
        if (post.car != null) {
            colorTitle.text = post.car.paramStr
        } else {
            colorTitle.text = post.cars[0].paramStr
        }


        val colorListRecyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewColorList)
        colorListRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        colorListRecyclerView.hasFixedSize()

        // The scheme list request carries the command name and an empty params object.
        val jpRequest = JSONObject()
        val jpParam = JSONObject()

        try {
            jpRequest.put("command", "crudListColorScheme")
            jpRequest.put("params", jpParam)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val request = jpRequest.toString()

        // The request runs on a new thread and its result is handled on the main thread, where the
        // adapter and views may be touched; a non-200 status or an error leaves the list empty,
        // because the error handler does nothing.
        AvtoVseApplication.api.getColorScheme(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ listModel: ColorSchemeModel? ->
                    if (listModel != null && listModel.status == 200) {
                        // Preselects the first scheme so choose sends a real id even without a
                        // tap; this expects the returned list to have at least one entry.
                        colorId = listModel.list[0].identifier.toInt()
                        // Each tap in the list replaces colorId and tints the preview strip with
                        // that scheme's backgroundColor, which must be a string Color.parseColor
                        // accepts, such as "#FF0000".
                        colorListRecyclerView.adapter = ColorListAdapter(this@PostVinCheckActivity, listModel.list, object : ColorListAdapter.ListClickListener {
                            @SuppressLint("Range")
                            override fun onListClick(position: Int, list: ListColor) {
                                colorId = list.identifier.toInt()
                                showLog("ColorIdInsideAdapter", colorId.toString())

                                linearLayout.setBackgroundColor(Color.parseColor(list.backgroundColor))
                            }

                        })
                    }
                }, { })

        // Connectivity is checked on every tap; with a network, the paid_colorPost command goes
        // out with the post code, the selected color id and the device fingerprint, and the reply
        // is an invoice.
        buttonChoose.setOnClickListener {
            if (Config.newInstance(this).isNetworkAvailable(this)) {

                val jpRequest = JSONObject()
                val jpParam = JSONObject()

                showLog("ColorIdInsideButton", colorId.toString())

                try {
                    jpRequest.put("command", "paid_colorPost")
                    jpRequest.put("params", jpParam)
                    jpParam.put("code", post.code)
                    jpParam.put("color_id", colorId)
                    jpParam.put("fingerprint", AndroidFingerprint.GetFingerprint(this))


                } catch (e: JSONException) {
                    e.printStackTrace()
                }


                val request = jpRequest.toString()

                AvtoVseApplication.api.getInvoice(request)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ t: InvoiceDataModel? ->
                            if (t != null) {
                                if (t.status != null && t.status == 200) {

                                    // The invoice goes to PaymentApi.pay, and the lambda passed to
                                    // it dismisses the sheet when pay calls it.
                                    PaymentApi.pay(this@PostVinCheckActivity, t.invoice) {
                                        bottomSheetDialog.dismiss()
                                    }
                                    relativeLayoutLoading.visibility = View.GONE

                                } else {
                                    showToast(this@PostVinCheckActivity, t.message)

                                }
                                // Runs for any non-null response right after pay is called or the
                                // error message is shown, so the sheet closes either way; only a
                                // null response leaves it open.
                                bottomSheetDialog.dismiss()
                            }
                        }, { e: Throwable ->
                            showToast(this@PostVinCheckActivity, e.message)
                        })

            } else {
                showToast(this, getString(R.string.no_internet))

            }
        }
        buttonCancel.setOnClickListener { bottomSheetDialog.dismiss() }

        bottomSheetDialog.show()


    }

    /**
     * Shows an alert dialog that explains recoloring with an animated image; choose, after a
     * connectivity check, opens the color sheet and closes this dialog, while without a network
     * the dialog stays and a toast appears.
     */
    private fun showPromotionType(type: Int) {
        val view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_hint_animation, null)

        val dialog = AlertDialog.Builder(this).create()
        dialog.setView(view)

        val imageView = view.findViewById<ImageView>(R.id.gifView)
        val headerTextView = view.findViewById<TextView>(R.id.textViewProdvijenieHeader)
        val buttonChoose = view.findViewById<Button>(R.id.buttonChooseProdvijenie)
        val buttonCancel = view.findViewById<Button>(R.id.buttonCancelProdvijenie)
        val relativeLayoutLoading = view.findViewById<RelativeLayout>(R.id.relativeLayoutBottomSheetLoading)

        buttonChoose.text = getString(R.string.choose_color)
        headerTextView.text = getString(R.string.change_color_header)
        Glide.with(view)
                .load(R.mipmap.post_change_color)
                .into(imageView)


        buttonChoose.setOnClickListener {
            if (Config.newInstance(this).isNetworkAvailable(this)) {

                getColorList()
                dialog.dismiss()
            } else {
                showToast(this, getString(R.string.no_internet))

            }
        }
        buttonCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Layout id handed to BaseActivity for this screen.
     */
    override fun getContentView(): Int {
        return R.layout.activity_post_vin_check
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    /**
     * The home (up) item behaves like back, and the event is still passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {

        // The action bar is hidden; the layout's own toolbar title and back image stand in for it,
        // and the back image finishes the activity.
        supportActionBar?.hide()

        findViewById<TextView>(R.id.toolbar_title).setText(AvtoVseApplication.cx.resources.getString(R.string.a_prodati_bystree))
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
            finish()
        }

        // Throws if the intent is null or the extra is missing or is not a Post; everything below
        // depends on post.
        post = intent!!.getSerializableExtra("post") as Post

        // The VIN report screen receives only the post code.
        findViewById<CardView>(R.id.promoAddVinCheck).setOnClickListener {
            val intent = Intent(this, VinCheckActivity::class.java)
            intent.putExtra("post_code", post.code)
            startActivity(intent)
        }

        // The auction screen receives the whole post and its type as separate extras.
        findViewById<CardView>(R.id.promoAuction).setOnClickListener {
            val intent = Intent(this, PostToAuctionActivity::class.java)
            intent.putExtra("post", post)
            intent.putExtra("type", post.type)
            startActivity(intent)
        }

        findViewById<CardView>(R.id.promoColor).setOnClickListener {
            showPromotionType(2)
        }

        findViewById<CardView>(R.id.promoAddVinCheck).setOnClickListener {
            val intent = Intent(this, VinCheckActivity::class.java)
            intent.putExtra("post_code", post.code)
            startActivity(intent)
        }

        // The skip link asks for an in-app review and finishes the screen whether the request
        // succeeds or fails.
        findViewById<TextView>(R.id.skipVinCheck2).setOnClickListener {
            ReviewApi.requestForReview(this)
                    .addOnSuccessListener { finish() }
                    .addOnFailureListener { finish() }
        }

        // With no promotions the screen closes at once; otherwise each card is hidden first and
        // shown again only when getPromotion finds that type, filled with its title and cost text.
        if (post.promotions.isEmpty()) {
            finish()
        } else {
            findViewById<CardView>(R.id.promoAddVinCheck).visibility = View.GONE
            val cv1 = post.getPromotion(PostPromotionType.VIN_REPORT)
            if (cv1 != null) {
                findViewById<CardView>(R.id.promoAddVinCheck).visibility = View.VISIBLE
                findViewById<TextView>(R.id.promoAddVinCheckTitle).text = cv1.title
                findViewById<TextView>(R.id.promoAddVinCheckPrice).text = cv1.costStr
            }

            findViewById<CardView>(R.id.promoAuction).visibility = View.GONE
            val cv2 = post.getPromotion(PostPromotionType.AUCTION)
            if (cv2 != null) {
                findViewById<CardView>(R.id.promoAuction).visibility = View.VISIBLE
                findViewById<TextView>(R.id.promoAuctionTitle).text = cv2.title
                findViewById<TextView>(R.id.promoAuctionPrice).text = cv2.costStr
            }

            findViewById<CardView>(R.id.promoColor).visibility = View.GONE
            val cv3 = post.getPromotion(PostPromotionType.PAINT)
            if (cv3 != null) {
                findViewById<CardView>(R.id.promoColor).visibility = View.VISIBLE
                findViewById<TextView>(R.id.promoColorTitle).text = cv3.title
                findViewById<TextView>(R.id.promoColorPrice).text = cv3.costStr
            }
        }
    }
}
