/*
 * Wraps a server reply: command, status and message, plus the payload read from the "part" key.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PartModel(
        @SerializedName("command")
        val command: String,
        @SerializedName("status")
        val status: Int,
        @SerializedName("part")
        val part: Parts,
        @SerializedName("message")
        val message: String
) : Serializable
