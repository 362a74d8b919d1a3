/*
 * Gson maps a server reply onto this class, reading the feed post from the "object" key.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import smf.kupiavto.mvp.sn.models.FeedPost

/**
 * Only command, status and message have defaults, so Kotlin generates no no-arg constructor for
 * this class.
 */
data class CreatePostResponse(
    @SerializedName("command")
    val command: String = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("car")
    val car: Car,
    @SerializedName("isFavorite")
    val isFavorite: Boolean,
    @SerializedName("formUrl")
    val formUrl: String,
    @SerializedName("list")
    val list: List<UserData>,
    @SerializedName("object")
    val feedPost: FeedPost
)
