/*
 * Shows one garage car fetched by code: onViewReady reads the "code" intent extra and passes it to
 * getData. getData sends a getCar command to the API on an IO thread and, back on the main thread,
 * hands a successful response to displayData. displayData fills the text views, the photo pager
 * and a label/value list for the recycler. car_ keeps the last car shown.
 */
package smf.kupiavto.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.garage_view_activity.*

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.adapter.GaragePhotoViewPagerAdapter
import smf.kupiavto.adapter.PostInfoAdapter
import smf.kupiavto.helpers.DepthPageTransformer
import smf.kupiavto.model.Car
import smf.kupiavto.model.PostDataInfo

class GarageViewActivity : BaseActivity() {
    /**
     * Set only after displayData returns for a status-200 response, so it stays null before that
     * and after a failed request.
     */
    var car_: Car? = null

    @SuppressLint("SetTextI18n")
    private fun displayData(car: Car) {
        textViewGarageViewCarName.text = "${car.model.brand.title} ${car.model.title}"
        // Grouping follows the device locale, e.g. 123456 becomes "123,456" in an English locale;
        // the same formatting is repeated for the mileage row below.
        textViewGarageViewMileage.text =
            NumberFormat.getInstance().format(car.mileage).toString()
        textViewGarageViewTechnicalServiceUntil.text = car.techServiceDate
        textViewInsuranceUntil.text = car.insuranceDate
        if (car.images.isNotEmpty()) {
            // Each image contributes its big URL in the car's image order, so pager page i shows
            // car.images[i].
            val images: Array<String> = Array(car.images.size) { i -> car.images[i].big }
            viewPagerGarageViewPhoto.adapter = GaragePhotoViewPagerAdapter(this, images)
            viewPagerGarageViewPhoto.setPageTransformer(true, DepthPageTransformer())
        } else {
            // With no photos the pager gets a single page with the brand's normal icon, so it is
            // never left empty.
            val images = arrayOf(car.model.brand.icon.normal)
            viewPagerGarageViewPhoto.adapter = GaragePhotoViewPagerAdapter(this, images)
            viewPagerGarageViewPhoto.setPageTransformer(true, DepthPageTransformer())
        }

        val postDataInfo = ArrayList<PostDataInfo>()
        postDataInfo.add(PostDataInfo(getString(R.string.vin), car.vin.toUpperCase(Locale.getDefault())))
        postDataInfo.add(PostDataInfo(getString(R.string.gorod), car.city.title))
        postDataInfo.add(PostDataInfo(getString(R.string.kuzov), car.carBody.title))
        postDataInfo.add(PostDataInfo(getString(R.string.karobka), car.transmissionType.title))
        postDataInfo.add(
            PostDataInfo(
                getString(R.string.rul),
                if (car.wheelOnLeft) AvtoVseApplication.cx.resources.getString(R.string.a_sleva) else AvtoVseApplication.cx.resources.getString(
                    R.string.a_sprava
                )
            )
        )
        postDataInfo.add(PostDataInfo(getString(R.string.obiem), car.volume.toString()))
        postDataInfo.add(PostDataInfo(getString(R.string.svet), car.color.title))
        postDataInfo.add(
            PostDataInfo(
                getString(R.string.probeg),
                NumberFormat.getInstance().format(car.mileage).toString()
            )
        )
        postDataInfo.add(
            PostDataInfo(
                getString(R.string.rastomojen),
                if (car.customsCleared) AvtoVseApplication.cx.resources.getString(R.string.yes) else AvtoVseApplication.cx.resources.getString(
                    R.string.no
                )
            )
        )

        recyclerViewGarageData.isNestedScrollingEnabled
        recyclerViewGarageData.layoutManager = LinearLayoutManager(this)
        recyclerViewGarageData.hasFixedSize()
        recyclerViewGarageData.isNestedScrollingEnabled = false
        recyclerViewGarageData.adapter = PostInfoAdapter(this, postDataInfo)
    }

    private fun getData(code: String?) {
        val jsonObject = JSONObject()
        val jsonParams = JSONObject()
        try {
            jsonObject.put("command", "getCar")
            // params is attached before "code" is put into it; org.json keeps the object itself,
            // so the code still appears in the serialized request. With a null code, org.json
            // drops the key instead of storing null.
            jsonObject.put("params", jsonParams)
            jsonParams.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Only a non-null response with status 200 updates the screen; any other status leaves it
        // blank and shows no message.
        AvtoVseApplication.api.getCar(jsonObject.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null && response.status == 200) {
                    displayData(response.car)
                    car_ = response.car
                }
            },
                { error ->
                    try {
                        // The error message is shown as a toast, and any exception raised while
                        // showing it is swallowed so the error callback never throws.
                        showToast(
                            this,
                            error.message
                        )
                    } catch (ignored: Exception) {
                    }
                })
    }

    override fun getContentView() = R.layout.garage_view_activity

    /**
     * Up navigation takes the same path as the back key, and the result of super is still returned
     * afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The code is read from the activity's own intent, not from the intent parameter.
        getData(this.intent.getStringExtra("code"))
    }
}
