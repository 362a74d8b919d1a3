/*
 * Gson-mapped review reply with command, message, status, total count, the list of Review items
 * and a canReview flag.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Only canReview has a default, true when omitted.
 */
data class ReviewModel(
    @SerializedName("command")
    var command: String,
    @SerializedName("message")
    var message: String,
    @SerializedName("status")
    var status: Int,
    @SerializedName("totalCount")
    var totalCount: Int,
    @SerializedName("reviews")
    var reviews: List<Review>,
    @SerializedName("canReview")
    var canReview: Boolean = true
)
