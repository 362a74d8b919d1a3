/*
 * Holds the state of a post search filter, with every field defaulting to a zero id or range plus
 * a label from the app's string resources. Building an instance reads those resources through
 * AvtoVseApplication.cx, so that context must exist first. The aliases below expose the same
 * fields under other names, and resetting the extended filter copies fields from a fresh default
 * instance.
 */
package smf.kupiavto.fragment.tab

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.mvp.sn.models.PhaetonPartsCategory

/**
 * As a data class, copy() is shallow, so a copy shares the same bmgInfos and postTypes lists and
 * other field objects with the original.
 */
data class PostFilterParams(
    var carType: String = "AUTOMOBILE",
    var bmgInfos: ArrayList<BMGInfo> = arrayListOf(BMGInfo()),
    var brand: FilterParamValue = FilterParamValue(0,
        AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki)),
    var model: FilterParamValue = FilterParamValue(0,
        AvtoVseApplication.cx.resources.getString(R.string.a_vse_modeli)),
    var year: FilterParamRangeValue = FilterParamRangeValue(0,
        0, AvtoVseApplication.cx.resources.getString(R.string.a_ne_vazhno)),
    var city: FilterParamValue = FilterParamValue(0,
        AvtoVseApplication.cx.resources.getString(R.string.a_vse_goroda)),
    var price: FilterParamRangeValue = FilterParamRangeValue(0,
        0, AvtoVseApplication.cx.resources.getString(R.string.a_ne_vazhno)),
    var volume: FilterParamRangeFloatValue = FilterParamRangeFloatValue(0f,
        0f, AvtoVseApplication.cx.resources.getString(R.string.a_ne_vazhno)),
    var mileage: FilterParamRangeValue = FilterParamRangeValue(0,
        0, AvtoVseApplication.cx.resources.getString(R.string.a_ne_vazhno)),
    var carState: FilterParamValue = FilterParamValue(0,
        AvtoVseApplication.cx.resources.getString(R.string.a_ne_vazhno)),
    var gasolineType: FilterParamValue = FilterParamValue(0,
        AvtoVseApplication.cx.resources.getString(R.string.a_ne_vazhno)),
    var transmissionType: FilterParamValue = FilterParamValue(0,
        AvtoVseApplication.cx.resources.getString(R.string.a_ne_vazhno)),
    var wheelType: FilterParamValue = FilterParamValue(0,
        AvtoVseApplication.cx.resources.getString(R.string.a_ne_vazhno)),
    var carBody: FilterParamValue = FilterParamValue(0,
        AvtoVseApplication.cx.resources.getString(R.string.a_ne_vazhno)),
    var postTypes: ArrayList<Int> = arrayListOf(AvtoVseApplication.AUCTION, AvtoVseApplication.PRODAM, AvtoVseApplication.NEW_CAR_GENERATION),
    var postsCountStr: String = "",
    var postsCount: Int = 0,
    var searchText: String = "",
    var ex_searchText: String = "",
    var profileCode: String = "",
    var vin: String = "",
    var partsCategory: PartsCategory = PartsCategory(),
    var sort: Sort = Sort.DATE_DESC,
    var phaetonPartsCategory: PhaetonPartsCategory? = null
) {
    // the names the mini filter of PostListAdapter reads them by
    var search: String
        get() = searchText
        set(value) { searchText = value }
    // These read-only views follow partsCategory, so assigning a new partsCategory changes both
    // category and categoryTitle.
    val category: PartsCategory get() = partsCategory
    val categoryTitle: String get() = partsCategory.title
    val yearFrom: Int? get() = year.start
    val yearTo: Int? get() = year.end

    // the extended filter's parameters (those the mini filter counts) back to "не важно"
    fun resetExtendedFilter() {
        // A whole default instance is built just to take nine of its fields, which rereads every
        // default string resource.
        val defaults = PostFilterParams()
        // Brand, model, city, postTypes, the search texts, sort and the parts categories are left
        // untouched.
        mileage = defaults.mileage; volume = defaults.volume; year = defaults.year; price = defaults.price
        carBody = defaults.carBody; wheelType = defaults.wheelType; transmissionType = defaults.transmissionType
        gasolineType = defaults.gasolineType; carState = defaults.carState
    }
}
