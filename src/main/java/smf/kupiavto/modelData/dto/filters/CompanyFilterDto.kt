/*
 * Holds the filter choices for a company search and turns the active ones into JSON request
 * parameters. fillParams writes into the JSONObject it is given and returns that same object. It
 * adds a key only when its field is non-zero, non-empty or true, except city_id, which is always
 * written. Brand, model, rubric, tags, the title fields and totalCount are never written by this
 * method.
 */
package smf.kupiavto.modelData.dto.filters

import java.io.Serializable
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.model.PartsCategory
import smf.kupiavto.model.Rubric

/**
 * Every property is mutable and defaults to zero, empty or false, so a default instance applies no
 * filter. Java serialization of an instance also serializes the nested Rubric and PartsCategory
 * values.
 */
data class CompanyFilterDto(var brandId: Int = 0,
                            var brandTitle: String = "",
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
                            var searchBusinessCategory: PartsCategory = PartsCategory(),
                            var searchText: String = "",
                            var searchNear: Boolean = false,
                            var searchTags: ArrayList<String> = ArrayList(),
                            var lat: Double = 0.0,
                            var lon: Double = 0.0,
                            var totalCount: Int = 0) : Serializable {

    /**
     * JSONObject.put throws JSONException for non-finite doubles, so a NaN lat or lon fails here
     * when searchNear is true.
     */
    @Throws(JSONException::class)
    fun fillParams (jsonParams: JSONObject): JSONObject {
        // Zero means unset. Only the generation id is sent; brandId and modelId are not.
        if (generationId != 0) {
            jsonParams.put("car_generation_id", generationId)
        }

        // Falls back to the default city when none is selected
        if (city_id != 0) {
            jsonParams.put("city_id", city_id)
        } else {
            jsonParams.put("city_id", 531)
        }

        if (category_id != 0) {
            // A single id is wrapped in an array, so category_id 7 yields
            // "parts_category_ids":[7].
            val partsCategory = JSONArray()
            partsCategory.put(category_id)
            jsonParams.put("parts_category_ids", partsCategory)
        }

        // The business category id comes from the nested object's identifier rather than from a
        // flat field.
        if (searchBusinessCategory.identifier != 0) {
            jsonParams.put("businessCategory_id", searchBusinessCategory.identifier)
        }

        if (services_category_id != 0) {
            val servicesCategory = JSONArray()
            servicesCategory.put(services_category_id)
            jsonParams.put("services_category_ids", servicesCategory)
        }

        // Only the exact empty string is skipped, so whitespace-only text is still sent.
        if (searchText != "") {
            jsonParams.put("text", searchText)
        }

        // The coordinates are sent only together with near. If they were never set, they go out as
        // 0.0.
        if (searchNear == true) {
            jsonParams.put("near", true)
            jsonParams.put("lat", lat)
            jsonParams.put("lon", lon)
        }

        // Any keys the caller already put under these names have been overwritten.
        return jsonParams
    }
}
