/*
 * Gson model of a radar server reply, holding the command, a status code, paging counts, the list
 * of points and a message.
 */
package smf.kupiavto.mvp.radar

import com.google.gson.annotations.SerializedName

data class RadarResponse (
    @SerializedName("command") val command: String,
    @SerializedName("status") val status: Int,
    @SerializedName("totalCount") val totalCount: Int,
    @SerializedName("perPage") val perPage: Int,
    @SerializedName("poiList")
    val poiList: ArrayList<PoiResponse>,
    @SerializedName("message") val message: String
)
