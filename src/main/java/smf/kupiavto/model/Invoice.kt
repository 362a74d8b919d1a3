/*
 * Describes an invoice read by Gson: code and id, an integer price with its Currency, a title, and
 * card and balance payment flags.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Absent keys fall back to the defaults; both payment flags default to true.
 */
data class Invoice(
    @SerializedName("code") val code: String = "",
    @SerializedName("id") val id: Int = 0,
    @SerializedName("price") val price: Int = 0,
    @SerializedName("currency") val currency: Currency = Currency(),
    @SerializedName("title") val title: String = "",
    @SerializedName("byCard") val byCard: Boolean = true,
    @SerializedName("byBalance") val byBalance: Boolean = true
) : Serializable
