/*
 * Gson maps a page of chat conversations with status, message and paging counts. Since every
 * parameter has a default, missing keys leave an empty list and zeros.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChatConversationModel(
    @SerializedName("command") val command: String? = "",
    @SerializedName("status") val status: Int? = 0,
    @SerializedName("message") val message: String = "",
    @SerializedName("list") val conversations: ArrayList<ChatConversation> = ArrayList(),
    @SerializedName("totalCount") val totalCount: Int? = 0,
    @SerializedName("currentPage") val currentPage: Int? = 0,
    @SerializedName("perPage") val perPage: Int? = 0
) : Serializable
