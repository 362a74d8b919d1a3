/*
 * Holds one record that Gson reads from JSON, with nested Creator and ServiceCompany values and
 * lists of Position and Pic entries, each bound to its JSON key by @SerializedName.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * No property has a default. Equality keeps the data-class form over all constructor properties,
 * unlike Response, and price is a Long var that can be changed after parsing.
 */
data class ResponseF (
    @SerializedName("identifier") val identifier: Int,
    @SerializedName("descr") val descr: String,
    @SerializedName("created") val created: String,
    @SerializedName("createdFull") val createdFull: String,
    @SerializedName("creator") val creator: Creator,
    @SerializedName("draft") val draft: Boolean,
    @SerializedName("priceStr") val priceStr: String,
    @SerializedName("price") var price: Long,
    @SerializedName("time") val time: String,
    @SerializedName("code") val code: String,
    @SerializedName("performerRequest_code") val performerRequestCode: String,
    @SerializedName("serviceCompany") val serviceCompany: ServiceCompany,
    @SerializedName("viewed") val viewed: Boolean,
    @SerializedName("canReply") val canReply: Boolean,
    @SerializedName("positions") val positions: List<Position>,
    @SerializedName("images") val images: List<Pic>
): Serializable
