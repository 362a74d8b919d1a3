/*
 * Holds a Gson-mapped response carrying one PenaltySubscription together with command, status,
 * paging, title and message fields, and it is Serializable so it can be passed whole.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization of this object needs PenaltySubscription to be Serializable too.
 */
data class PreparePenaltySubscription(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("currentPage")
    val currentPage: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("penaltySubscription")
    val penaltySubscription: PenaltySubscription,
    @SerializedName("message")
    val message: String
):Serializable
