/*
 * Wraps an Invoice with the command, status and message read from a Gson response.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Only invoice is non-null, defaulting to an empty Invoice.
 */
data class InvoiceDataModel(
    @SerializedName("command") val command: String? = "",
    @SerializedName("status") val status: Int? = 0,
    @SerializedName("message") val message: String? = "",
    @SerializedName("invoice") val invoice: Invoice = Invoice()
)
