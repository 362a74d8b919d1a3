/*
 * Gson-mapped notification toggle whose only mutable field, isOn, can be flipped without a copy.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NotificationSettings(
    @SerializedName("title") val title: String,
    @SerializedName("key") val key: String,
    @SerializedName("isOn") var isOn: Boolean
) : Serializable
