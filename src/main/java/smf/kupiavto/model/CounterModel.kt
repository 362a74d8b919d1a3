/*
 * Maps a short reply that carries only a total count besides the command and status.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class CounterModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("totalCount")
    val totalCount: Int
)
