/*
 * Gson-mapped response holding a command name, a status code and a list of New items.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class NewsListModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("news")
    val news: List<New>
)
