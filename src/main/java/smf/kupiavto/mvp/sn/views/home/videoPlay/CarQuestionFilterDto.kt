/*
 * Holds the filter state for a car question search and turns it into request parameters.
 * fillParams writes only the fields that are set into a JSONObject supplied by the caller and
 * returns that same object.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import java.io.Serializable
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

import smf.kupiavto.model.Icon
import smf.kupiavto.model.Rubric

/**
 * Zero ids and empty strings mean nothing is selected. fillParams never reads brand, model,
 * titles, rubric, tags, totalCount or selectedTab.
 */
data class CarQuestionFilterDto (
    var brandId: Int = 0,
    var brandTitle: String = "",
    var brandIcon: Icon = Icon(),
    var modelId: Int = 0,
    var modelTitle: String = "",
    var generationId: Int = 0,
    var generationTitle: String = "",
    var city_id: Int = 0,
    var cityTitle: String = "",
    var category_id: Int = 0,
    var categoryTitle: String = "",
    var services_category_id: Int = 0,
    var services_categoryTitle: String = "",
    var searchRubric: Rubric = Rubric("", "", 0, 0L),
    var searchText: String = "",
    var searchNear: Boolean = false,
    var searchTags: ArrayList<String> = ArrayList(),
    var lat: Double = 0.0,
    var lon: Double = 0.0,
    var totalCount: Int = 0,
    var selectedTab: Int = 0
) : Serializable {

    /**
     * Puts keys into jsonParams in place, overwriting any existing keys of the same name. city_id
     * is the only key always written, so all-default fields yield just the fallback city_id.
     */
    fun fillParams(jsonParams: JSONObject) : JSONObject {
        if (this.generationId != 0) {
            jsonParams.put("car_generation_id", this.generationId)
        }
        if (this.city_id != 0) {
            jsonParams.put("city_id", this.city_id)
        } else {
            // no city selected: fall back to the default city
            jsonParams.put("city_id", 531)
        }
        // The single id is wrapped in a JSONArray, so category_id 7 becomes parts_category_ids
        // [7].
        if (this.category_id != 0) {
            val arr = JSONArray()
            arr.put(this.category_id)
            jsonParams.put("parts_category_ids", arr)
        }
        if (this.services_category_id != 0) {
            val arr = JSONArray()
            arr.put(this.services_category_id)
            jsonParams.put("services_category_ids", arr)
        }
        if (this.searchText != "") {
            jsonParams.put("text", this.searchText)
        }
        // lat and lon are sent only together with near, even when they are still the 0.0 defaults.
        if (this.searchNear) {
            jsonParams.put("near", true)
            jsonParams.put("lat", this.lat)
            jsonParams.put("lon", this.lon)
        }
        return jsonParams
    }
}
