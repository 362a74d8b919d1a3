/*
 * Holds one suggested username and its description, both empty strings by default.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class SuggestedUsername(
    @SerializedName("username") val username: String = "",
    @SerializedName("description") val description: String = ""
)
