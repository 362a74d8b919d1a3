/*
 * Describes one category parsed by Gson from the annotated JSON keys. Every field has a default,
 * so a call with no arguments gives zero counts and empty strings.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SosCategory(
    @SerializedName("identifier") val identifier: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("code") val code: String = "",
    @SerializedName("icon") val icon: Icon = Icon(),
    @SerializedName("thumbnail") val thumbnail: Thumbnail = Thumbnail(),
    @SerializedName("count") val count: Int = 0,
    @SerializedName("unreadResponses") val unreadResponses: Int = 0
) : Serializable
