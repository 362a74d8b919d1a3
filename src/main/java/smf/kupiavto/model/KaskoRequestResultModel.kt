/*
 * Holds one Kasko request result that Gson fills from JSON by the serialized key names.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "object" is read into kaskoRequest, while every other key matches its property
 * name.
 */
data class KaskoRequestResultModel(
    @SerializedName("status")
    val status: Int,
    @SerializedName("calculatedSum")
    val calculatedSum: Int,
    @SerializedName("object")
    val kaskoRequest: KaskoRequestModel,
    @SerializedName("message")
    val message: String,
    @SerializedName("formUrl")
    val formUrl: String
)
