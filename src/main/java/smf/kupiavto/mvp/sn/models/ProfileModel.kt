/*
 * Wraps a single-profile server reply: command, numeric status and message, with the profile under
 * the JSON key object; needUpdate defaults to false.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

data class ProfileModel(@SerializedName("command") val command: String,
                        @SerializedName("status") val status: Int,
                        @SerializedName("object") val profileData: ProfileData,
                        @SerializedName("message") val message: String,
                        @SerializedName("needUpdate") val needUpdate: Boolean = false)
