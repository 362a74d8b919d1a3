/*
 * Maps a JSON server reply into one Kotlin object, binding each property to the JSON key named in
 * its SerializedName annotation.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Only post is declared nullable, and only command, status and message have default values.
 */
data class ServerResponse (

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

    @SerializedName("otpType")
    val otpType: String,

    @SerializedName("list")
    val list: List<UserData>,

    @SerializedName("post")
    val post: Post?

)
