/*
 * Gson-mapped response holding a command name, a status code and a list of news categories.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class NewTabListModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("newsCategories")
    val newsCategories: List<NewsCategory>
)
