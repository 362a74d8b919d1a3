/*
 * Gson-mapped response envelope with a command name, an integer status, a total count and the
 * notification settings list, each key bound by SerializedName.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NotificationSettingsModel(
    @SerializedName("command") val command: String,
    @SerializedName("status") val status: Int,
    @SerializedName("totalCount") val totalCount: Int,
    @SerializedName("notificationSettings") val notificationSettings: List<NotificationSettings>
) : Serializable
