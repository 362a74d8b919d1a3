/*
 * Gson-mapped response envelope holding a command name, a numeric status and a list of UserData,
 * plus an update flag and a message.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class UserModel(
        @SerializedName("command")
        val command: String,

        @SerializedName("status")
        val status: Int,

        @SerializedName("list")
        val list: List<UserData>,

        @SerializedName("needUpdate")
        val needUpdate: Boolean = false,

        @SerializedName("message")
        val message: String = ""
)
