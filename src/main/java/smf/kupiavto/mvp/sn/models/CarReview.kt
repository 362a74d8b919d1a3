/*
 * Holds one car review as Gson reads it from JSON: plus, minus and repair texts, five category
 * ratings with an average, a comment count, the car and the author profile.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import smf.kupiavto.model.Car

/**
 * Every field defaults to zero or an empty value, so a no-argument constructor exists. ratingAvg
 * is taken from its own JSON key as sent and is never computed here from the five ratings.
 */
data class CarReview (
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("code")
    var code: String = "",
    @SerializedName("plusText")
    var plusText: String = "",
    @SerializedName("minusText")
    var minusText: String = "",
    @SerializedName("repairText")
    var repairText: String = "",
    @SerializedName("ratingExterior")
    var ratingExterior: Float = 0f,
    @SerializedName("ratingInterior")
    var ratingInterior: Float = 0f,
    @SerializedName("ratingReliability")
    var ratingReliability: Float = 0f,
    @SerializedName("ratingRoad")
    var ratingRoad: Float = 0f,
    @SerializedName("ratingSafety")
    var ratingSafety: Float = 0f,
    @SerializedName("ratingAvg")
    var ratingAvg: Float = 0f,
    @SerializedName("commentsCount")
    var commentsCount: Int = 0,
    @SerializedName("car")
    var car: Car = Car(),
    @SerializedName("profile")
    val profile: ProfileData = ProfileData()
): Serializable
