/*
 * Holds a Gson-mapped parts response in which both parts and posts are lists of Part. carCode is a
 * nullable var that can be set after decoding.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PartsModel(

    @SerializedName(value = "command") val command: String,
    @SerializedName(value = "status") val status: Int,
    @SerializedName(value = "parts") val parts: List<Part>,
    @SerializedName(value = "posts") val posts: List<Part>,
    @SerializedName(value = "totalCount") val totalCount: Int,
    var carCode: String?
) : Serializable
