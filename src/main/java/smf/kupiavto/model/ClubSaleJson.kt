/*
 * Sale listing read by Gson: the offering service company, title, description, discount text,
 * start and end dates, offers, pictures, code, share URL and bought counter.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Defaults of empty strings, zero and empty lists give a no-arg constructor, so keys absent from
 * the JSON keep them; dates stay unparsed strings, and pics reads the key pictures.
 */
data class ClubSaleJson(
    @SerializedName("serviceCompany")
    var serviceCompany: ServiceCompany = ServiceCompany(),
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("title")
    var title: String = "",
    @SerializedName("description")
    var description: String = "",
    @SerializedName("discountUpTo")
    var discountUpTo: String = "",
    @SerializedName("startDate")
    var startDate: String = "",
    @SerializedName("endDate")
    var endDate: String = "",
    @SerializedName("offers")
    var offers: List<Offer> = listOf(),
    @SerializedName("pictures")
    var pics: List<Pic> = listOf(),
    @SerializedName("code")
    var code: String = "",
    @SerializedName("shareUrl")
    var shareUrl: String = "",
    @SerializedName("bought")
    var bought: Int = 0
): Serializable
