/*
 * Gson response pairing a totalCount with the news list; they are separate fields, so totalCount
 * is not computed from the list size.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class BookmarksResponse(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("news")
    val news: List<New>
)
