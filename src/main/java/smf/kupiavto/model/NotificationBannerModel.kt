/*
 * Gson-mapped response that carries one NotificationBanner alongside the command and status fields
 * read from the same JSON.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class NotificationBannerModel(
        @SerializedName("command")
        val command: String,
        @SerializedName("status")
        val status: Int,
        @SerializedName("notificationBanner")
        val notificationBanner: NotificationBanner
    )
