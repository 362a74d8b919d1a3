/*
 * Gson-mapped server reply; keys missing from the JSON keep the empty or zero defaults.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class ResponseModel(
    @SerializedName("command")
    val command: String = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("message")
    val message: String = ""
)
