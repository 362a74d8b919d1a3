/*
 * Same JSON shape as ServiceBookList, but visits is typed List<Any>, so Gson fills it with generic
 * maps.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class ServiceBookModel(

    @SerializedName("command")
    val command: String,

    @SerializedName("status")
    val status: Int,

    @SerializedName("visits")
    val visits: List<Any>,

    @SerializedName("totalCount")
    val totalCount: Int

)
