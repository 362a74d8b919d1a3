/*
 * Models a parsed response that carries a command name, an integer status, a list of Payment
 * entries and a totalCount field kept apart from that list's own size.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class PaymentsModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("payments")
    val payments: List<Payment>,
    @SerializedName("totalCount")
    val totalCount: Int
)
