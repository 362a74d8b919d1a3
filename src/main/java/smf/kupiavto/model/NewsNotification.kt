/*
 * Gson-mapped record pairing a Creator with text, a date kept as a raw string, a vote count, a
 * code and a voted flag.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are var, so an instance can be changed in place after parsing.
 */
data class NewsNotification(
        @SerializedName("creator")
        var creator: Creator,
        @SerializedName("text")
        var text: String,
        @SerializedName("date")
        var date: String,
        @SerializedName("votes")
        var votes: Int,
        @SerializedName("code")
        var code: String,
        @SerializedName("voted")
        var voted: Boolean
)
