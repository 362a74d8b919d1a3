/*
 * Holds a stories reply read by Gson: a command, a status code, a list of strings, an update flag
 * and a message.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class StoriesModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("list")
    val list: List<String>,
    @SerializedName("needUpdate")
    val needUpdate: Boolean = false,
    @SerializedName("message")
    val message: String = ""
)
