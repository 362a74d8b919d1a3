/*
 * Wraps one server reply that carries a page of subscriptions along with command, status and
 * message; the paging counts may be null as well as 0.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

data class SubscriptionModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("list")
    val subscriptions: List<SubscriptionData>,
    @SerializedName("message")
    val message: String,
    @SerializedName("needUpdate")
    val needUpdate: Boolean = false,
    @SerializedName("totalCount")
    val totalCount: Int? = 0,
    @SerializedName("currentPage")
    val currentPage: Int? = 0,
    @SerializedName("perPage")
    val perPage: Int? = 0
)
