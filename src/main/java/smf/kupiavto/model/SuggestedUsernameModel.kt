/*
 * Holds a username suggestion reply read by Gson: command, status, prompt text, a list of
 * SuggestedUsername entries, and a Car taken from the JSON key car.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class SuggestedUsernameModel(
    @SerializedName("command") val command: String = "",
    @SerializedName("status") val status: Int = 0,
    @SerializedName("suggestText") val suggestText: String = "",
    @SerializedName("usernames") val usernames: ArrayList<SuggestedUsername> = arrayListOf(),
    @SerializedName("car") val carByGrnz: Car = Car()
)
