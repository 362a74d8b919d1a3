/*
 * Holds one VIN check entry that Gson fills from the JSON keys named in each SerializedName. It is
 * Serializable, so it can be written with Java serialization.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R

/**
 * If bodyNum or chassiNum is omitted, it defaults to a string resource read through
 * AvtoVseApplication.cx when the object is built, so that context must already be set. An omitted
 * ieCount defaults to -1.
 */
data class VinCheckRequest(
    @SerializedName("code")
    val code: String,
    @SerializedName("vin")
    val vin: String,
    @SerializedName("bodyNum")
    val bodyNum: String = AvtoVseApplication.cx.resources.getString(R.string.a_ne_ukazan),
    @SerializedName("chassiNum")
    val chassiNum: String = AvtoVseApplication.cx.resources.getString(R.string.a_ne_ukazan),
    @SerializedName("status")
    val status: String = "",
    @SerializedName("post")
    val post: Post? = null,
    @SerializedName("previewUrl")
    val previewUrl: String = "",
    @SerializedName("ieCount")
    val ieCount: Int = -1,
    @SerializedName("creationDateStr")
    val creationDateStr: String = "",
) : Serializable
