/*
 * Holds one saved set of selection criteria as a Gson-mapped JSON object: brand, model and
 * generation ids, start/end pairs for year, price and volume, plus the matching Lists objects. It
 * is nested inside PostHistoryData under the "data" key.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor that Gson uses. A key
 * missing from the JSON therefore keeps its default here: an empty list, 0, 0f or an empty
 * Lists().
 */
data class PostHistory(
    @SerializedName("brands")
    val brands: List<Int> = ArrayList(),

    @SerializedName("models")
    val models: List<Int> = ArrayList(),

    @SerializedName("carGenerations")
    val carGenerations: List<Int> = ArrayList(),

    @SerializedName("year_start")
    val year_start: Int = 0,

    @SerializedName("year_end")
    val year_end: Int = 0,

    @SerializedName("price_start")
    val price_start: Int = 0,

    @SerializedName("price_end")
    val price_end: Int = 0,

    @SerializedName("volume_start")
    val volume_start: Float = 0f,

    @SerializedName("volume_end")
    val volume_end: Float = 0f,

    @SerializedName("brandObjects")
    val brandObjects: List<Lists> = ArrayList(),

    @SerializedName("carGenerationObjects")
    val carGenerationObjects: List<Lists> = ArrayList(),

    @SerializedName("modelObjects")
    val modelObjects: List<Lists> = ArrayList(),

    @SerializedName("carStateObject")
    val carStateObject: Lists = Lists(),

    @SerializedName("gasolineTypeObject")
    val gasolineTypeObject: Lists = Lists(),

    @SerializedName("transmissionTypeObject")
    val transmissionTypeObject: Lists = Lists(),

    @SerializedName("wheelTypeObject")
    val wheelTypeObject: Lists = Lists(),

    @SerializedName("carBodyObject")
    val carBodyObject: Lists = Lists()
)
