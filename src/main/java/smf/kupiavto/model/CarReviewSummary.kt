/*
 * Pairs an average rating with a review count mapped from JSON; both default to zero.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CarReviewSummary(
    @SerializedName("avgRating")
    var avgRating: Float = 0f,

    @SerializedName("count")
    var count: Int = 0
) : Serializable
