/*
 * Uses the same reply envelope as ProfileModel, but carries a list of ProfileData under the JSON
 * key list instead of one object; needUpdate defaults to false.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ProfilesModel(@SerializedName("command") val command: String,
                         @SerializedName("status") val status: Int,
                         @SerializedName("list") val profiles: ArrayList<ProfileData>,
                         @SerializedName("message") val message: String,
                         @SerializedName("needUpdate") val needUpdate: Boolean = false)
