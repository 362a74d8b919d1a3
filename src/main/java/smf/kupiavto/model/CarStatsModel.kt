/*
 * Holds a car-statistics response that Gson maps from the JSON keys in each @SerializedName, with
 * the "object" payload landing in carStatsResult, alongside mutable count, description and
 * logoType.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class CarStatsModel(
    @SerializedName("command") val command: String,
    @SerializedName("status") val status: Int,
    @SerializedName("partsCount") val partsCount: Int,
    @SerializedName("buyPostsCount") val buyPostsCount: Int,
    @SerializedName("exchangePostsCount") val exchangePostsCount: Int,
    @SerializedName("serviceCompanies_parts") val serviceCompaniesParts: Int,
    @SerializedName("serviceCompanies_service") val serviceCompaniesService: Int,
    @SerializedName("serviceCompanies_club") val serviceCompaniesClub: Int,
    @SerializedName("object") val carStatsResult: CarStatsResult?,

    var count: Int,
    var description: String,
    var logoType: Int
){
    /**
     * Fills in command "car_stats", status 200, zero for all six counters and a null result, so
     * only count, description and logoType vary.
     */
    constructor(count: Int, description: String, logoType: Int): this("car_stats", 200, 0, 0,0,0, 0,0, null,
        count, description, logoType
    )
}
