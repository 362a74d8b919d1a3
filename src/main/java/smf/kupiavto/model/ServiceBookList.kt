/*
 * Holds a parsed reply with command, status, a list of Visit entries and a separate totalCount.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class ServiceBookList(

    @SerializedName("command")
    val command: String,

    @SerializedName("status")
    val status: Int,

    @SerializedName("visits")
    val visits: List<Visit>,

    @SerializedName("totalCount")
    val totalCount: Int

)
