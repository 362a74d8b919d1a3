/*
 * Wraps a paged server reply listing user penalty subscriptions, parsed by Gson.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * list holds this reply's entries, while totalCount and currentPage give the paging position and
 * status and message report the outcome.
 */
data class PenaltySubscriptionModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("list")
    val list: List<UserPenaltySubscription>,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("currentPage")
    val currentPage: Int,
    @SerializedName("message")
    val message: String
): Serializable
