/*
 * Wraps one Post, read from the "object" key, with command, status and message fields.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Because post has no default, there is no no-arg constructor, so Gson ignores these defaults for
 * absent keys.
 */
data class PostModel(
        @SerializedName("command") val command:String? = "",
        @SerializedName("status") val status:Int? = 0,
        @SerializedName("object") val post:Post,
        @SerializedName("message") val message: String = ""
                    ) : Serializable
