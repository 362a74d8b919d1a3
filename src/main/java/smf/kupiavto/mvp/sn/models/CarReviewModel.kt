/*
 * Gson maps a response carrying a command, a status, a list of car reviews with their total count,
 * a feed post and a message.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

data class CarReviewModel(@SerializedName("command") val command: String,
    @SerializedName("status") val status: Int,
    @SerializedName("list") val carReviews: List<CarReview>,
    @SerializedName("totalCount") val totalCount: Int,
    @SerializedName("object") val feedPost: FeedPost,
    @SerializedName("message") val message: String)
