/*
 * Holds one payment record that Gson fills from JSON keys of the same names; amount and date stay
 * plain Strings and are never parsed here.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class Payment(
    @SerializedName("title")
    val title: String,
    @SerializedName("fromUser")
    val fromUser: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("amount")
    val amount: String,
    @SerializedName("service")
    val service: String
)
