/*
 * Serializable holder for a nullable service, notification and mini-filter, with type, hideCreate
 * and postCount defaulting to zero, false and zero.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ServicesContainer(
    @SerializedName("type")
    var type: Int = 0,
    val service: Service?,
    val notification: Notification?,
    var refresh: Boolean?,
    var hideCreate: Boolean = false,
    var postCount: Int = 0,
    var miniFilterData: MiniFilterData?
): Serializable
