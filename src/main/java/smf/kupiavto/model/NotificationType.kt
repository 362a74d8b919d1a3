/*
 * Holds one notification group parsed by Gson; the type property reads the JSON key
 * notificationGroup.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class NotificationType(
	@SerializedName("notificationGroup")
	val type:String,
	@SerializedName("count")
    val count:Int,
	@SerializedName("icon")
	val icon:Icon,
    @SerializedName("title")
	val title:String
)
