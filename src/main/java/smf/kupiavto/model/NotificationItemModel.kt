package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NotificationItemModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("banners")
    val banners: List<Notification>,
    @SerializedName("notifications")
    val notifications: List<Notification>,
    @SerializedName("object")
    val image: Image
): Serializable
