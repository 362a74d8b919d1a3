/*
 * Holds a command reply; the JSON key "object" maps to objectX, typed as java.lang.Object.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class PerfomerRequestModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("object")
    val objectX: Object
)
