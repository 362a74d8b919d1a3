/*
 * Wraps a Gson-decoded response that lists feed-post locations under the JSON key "list", next to
 * status, message and paging counters, in a Serializable data class.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

import smf.kupiavto.mvp.sn.models.FeedPostLocation

/**
 * Status and the paging fields are nullable Int, so they can hold null from the JSON, while an
 * absent key leaves them at 0. Message is a non-null String that defaults to empty.
 */
data class FeedPostLocationDataModel(@SerializedName("command") val command: String? = "",
                                     @SerializedName("status") val status: Int? = 0,
                                     @SerializedName("message") val message: String = "",
                                     @SerializedName("list") val locations: ArrayList<FeedPostLocation> = arrayListOf(),
                                     @SerializedName("totalCount") val totalCount: Int? = 0,
                                     @SerializedName("currentPage") val currentPage: Int? = 0,
                                     @SerializedName("perPage") val perPage: Int? = 0) : Serializable {
}
