/*
 * Wraps one server reply: a command name, a status, a message, a page of CarQuestion entries with
 * its total count, and one FeedPost.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

/**
 * The list key fills carReviews with CarQuestion items, and object fills feedPost.
 */
data class CarQuestionModel (
        @SerializedName("command")
        val command: String,
        @SerializedName("status")
        val status: Int,
        @SerializedName("list")
        val carReviews: List<CarQuestion>,
        @SerializedName("totalCount")
        val totalCount: Int,
        @SerializedName("object")
        val feedPost: FeedPost,
        @SerializedName("message")
        val message: String
)
