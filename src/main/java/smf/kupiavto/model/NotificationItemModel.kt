/*
 * Maps a notification list response through Gson and declares top-level strings that name
 * notification types.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Banners and notifications both hold Notification items, and the JSON key "object" is read into
 * the field named image.
 */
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

/**
 * These top-level strings name notification types; being var rather than const, any code in the
 * module can reassign them.
 */
var N_TYPE_SERVICE_COMPANY = "viewServiceCompany"
var N_TYPE_WEBVIEW = "webview"
var N_TYPE_CREATE_PERFORMER_REQUEST = "createPerformerRequest"
var N_TYPE_VIEW_PROFILE = "viewProfile"
var N_TYPE_VIEW_POST = "viewPost"
var N_TYPE_VIEW_PENALTY = "viewPenalty"
