/*
 * Gson-parsed response with command, status, total count and nested NotificationType entries.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class NotificationTypeModel(
	@SerializedName("command")
	val command:String,
	@SerializedName("status")
    val status:Int,
	@SerializedName("totalCount")
    val totalCount:Int,
	@SerializedName("notificationTypes")
    val notificationTypes:List<NotificationType>,
	@SerializedName("needUpdate")
	val needUpdate:Boolean = false
)
