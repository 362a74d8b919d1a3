/*
 * Gson fills this class from one paged reply: a command string, a status code, the paging
 * counters, and the page's PoiResponse items in poiList.
 */
package smf.kupiavto.mvp.radar

import com.google.gson.annotations.SerializedName

data class WarningResponse(@SerializedName("command") val command: String,
                           @SerializedName("status") val status: Int,
                           @SerializedName("totalCount") val totalCount: Int,
                           @SerializedName("currentPage") val currentPage: Int,
                           @SerializedName("perPage") val perPage: Int,
                           @SerializedName("poiList") val poiList: ArrayList<PoiResponse>)
