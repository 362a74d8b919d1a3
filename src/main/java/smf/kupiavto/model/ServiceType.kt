/*
 * Immutable record that Gson fills from JSON, taking each field from the key named in its
 * SerializedName annotation.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class ServiceType(
    @SerializedName("identifier") val identifier: Int,
    @SerializedName("title") val title: String,
    @SerializedName("code") val code: String,
    @SerializedName("count") val count: Int,
    @SerializedName("unreadResponses") val unreadResponses: Int
)
