/*
 * Holds a server reply parsed from JSON by Gson: a command name and status code, nested user data,
 * optional restore details, a message and a form URL, each bound to the JSON key in its
 * annotation.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "object" is a Kotlin keyword, so it maps to objectX; only restoreStatus is
 * nullable, and restoreCode and hasProfile carry constructor defaults.
 */
data class RegisterModel(
        @SerializedName("command")
        val command: String,
        @SerializedName("status")
        val status: Int,
        @SerializedName("object")
        val objectX: UserData,
        @SerializedName("restoreStatus")
        val restoreStatus: RestoreStatus?,
        @SerializedName("restoreCode")
        val restoreCode: String = "",
        @SerializedName("hasProfile")
        val hasProfile: Boolean = true,
        @SerializedName("message")
        val message: String,
        @SerializedName("formUrl")
        val formUrl : String
)
