/*
 * Holds one category as read by Gson, each field mapped from its JSON key.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson can use the no-argument constructor and absent keys keep
 * 0, empty text or empty Icon and Thumbnail.
 */
data class ActionCategory(
    @SerializedName("identifier")
    var identifier: Int = 0,
    @SerializedName("title")
    var title: String = "",
    @SerializedName("code")
    var code: String = "",
    @SerializedName("icon")
    var icon: Icon = Icon(),
    @SerializedName("thumbnail")
    var thumbnail: Thumbnail = Thumbnail(),
    @SerializedName("count")
    var count: Int = 0,
    @SerializedName("unreadResponses")
    var unreadResponses: Int = 0,
    @SerializedName("cost")
    var cost: Int = 0
)
