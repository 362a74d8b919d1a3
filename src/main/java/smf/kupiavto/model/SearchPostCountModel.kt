/*
 * Gson-mapped count reply holding command, status and totalCount, each with a default.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class SearchPostCountModel(
    @SerializedName("command")
    val command: String = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("totalCount")
    val totalCount: Int = 0
)
