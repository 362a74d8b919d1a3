/*
 * One history entry: an id and a command wrapping a PostHistory read from the "data" key.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * historyData stays null when "data" is absent, so readers must null-check it.
 */
data class PostHistoryData(
    @SerializedName("command")
    val command: String? = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("data")
    val historyData: PostHistory? = null
)
