/*
 * Prepares the shared post filter in PostFilterDataObject, then shows a PostsFragment. The filter
 * is reset unless the caller set form, narrowed to one post type when postType is given, and then
 * overlaid with any jsonFilterParam values. The fragment takes its carType from the finished
 * filter. applyFilter is also used by PartsListActivity.
 */
package smf.kupiavto.mvp.post.list

import android.content.Intent
import android.os.Bundle

import org.json.JSONObject

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.tab.FilterParamRangeFloatValue
import smf.kupiavto.fragment.tab.FilterParamRangeValue
import smf.kupiavto.fragment.tab.FilterParamValue
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.fragment.tab.PostsFragment
import smf.kupiavto.modelData.dao.PostFilterDataObject

/**
 * Объявления о продаже авто: PostsFragment на весь экран. "postType" — тип объявлений (из ленты и «Показать все»);
 * "jsonFilterParam" — параметры поиска из FilterFragment2; "form" — фильтр уже заполнен вызывающим экраном (поиск),
 * иначе поиск начинается с чистого фильтра.
 */
class PostListActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_post_view

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        // Skipped on recreation, so neither the restored fragment nor the shared filter is
        // rebuilt.
        if (savedInstanceState != null) return
        if (!getIntent().getBooleanExtra("form", false)) PostFilterDataObject.postFilterParams = PostFilterParams()
        // hasExtra guards this step because getIntExtra would otherwise yield 0; a given postType
        // replaces any earlier types with a one-item list.
        if (getIntent().hasExtra("postType")) PostFilterDataObject.postFilterParams.postTypes = arrayListOf(getIntent().getIntExtra("postType", 0))
        getIntent().getStringExtra("jsonFilterParam")?.let { applyFilter(PostFilterDataObject.postFilterParams, JSONObject(it)) }
        val fragment = PostsFragment()
        // applyFilter never sets carType, so the JSON overlay cannot change the value read here.
        fragment.carType = PostFilterDataObject.postFilterParams.carType
        supportFragmentManager.beginTransaction().replace(R.id.postViewContainer, fragment).commit()
    }

    override fun onBackPressed() {
        // The fragment handles the back press first, and the activity closes only when there is no
        // fragment or the fragment returns false.
        val fragment = supportFragmentManager.findFragmentById(R.id.postViewContainer) as PostsFragment?
        if (fragment == null || !fragment.onBackPressed()) super.onBackPressed()
    }

    companion object {
        // Параметры FilterPresenter (key, key_start/key_end) в фильтр списка
        fun applyFilter(filter: PostFilterParams, json: JSONObject) {
            // Each field is replaced only when at least one of its keys is present, and its title
            // is kept. A missing bound becomes 0, so price_start 1000 alone gives a price range
            // from 1000 to 0.
            if (json.has("year_start") || json.has("year_end"))
                filter.year = FilterParamRangeValue(json.optInt("year_start"), json.optInt("year_end"), filter.year.title)
            if (json.has("price_start") || json.has("price_end"))
                filter.price = FilterParamRangeValue(json.optInt("price_start"), json.optInt("price_end"), filter.price.title)
            if (json.has("volume_start") || json.has("volume_end"))
                // Volume is read as doubles and narrowed to Float, with absent bounds set to 0.
                filter.volume = FilterParamRangeFloatValue(json.optDouble("volume_start", 0.0).toFloat(), json.optDouble("volume_end", 0.0).toFloat(), filter.volume.title)
            // mileage is a single upper bound, mapped to the range 0 to mileage.
            if (json.has("mileage")) filter.mileage = FilterParamRangeValue(0, json.optInt("mileage"), filter.mileage.title)
            if (json.has("carBody_id")) filter.carBody = FilterParamValue(json.optInt("carBody_id"), filter.carBody.title)
            if (json.has("transmissionType_id")) filter.transmissionType = FilterParamValue(json.optInt("transmissionType_id"), filter.transmissionType.title)
            if (json.has("gasolineType_id")) filter.gasolineType = FilterParamValue(json.optInt("gasolineType_id"), filter.gasolineType.title)
            if (json.has("wheelType_id")) filter.wheelType = FilterParamValue(json.optInt("wheelType_id"), filter.wheelType.title)
            if (json.has("carState_id")) filter.carState = FilterParamValue(json.optInt("carState_id"), filter.carState.title)
            if (json.has("city_id")) filter.city = FilterParamValue(json.optInt("city_id"), filter.city.title)
        }
    }
}
