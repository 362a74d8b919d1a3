/*
 * Holds a mutable, paged reply of club sale tags read by Gson: command, status, total count,
 * current page, page size and that page's tags.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TagsModel(
    @SerializedName("command") var command: String = "",
    @SerializedName("status") var status: Int = 0,
    @SerializedName("totalCount") var totalCount: Int = 0,
    @SerializedName("currentPage") var currentPage: Int = 0,
    @SerializedName("perPage") var perPage: Int = 0,
    @SerializedName("clubSaleTags") var clubSaleTags: List<ClubSaleTag> = listOf(),
) : Serializable
