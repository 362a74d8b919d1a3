/*
 * Gson-mapped promo payment reply holding only a command string and an integer status.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class PromoPaymentModel(

    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int
)
