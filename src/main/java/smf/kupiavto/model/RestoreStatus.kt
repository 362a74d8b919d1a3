/*
 * Gson-mapped Serializable record of three strings, each of which stays empty when its key is
 * absent.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RestoreStatus(
        @SerializedName("uuid")
        val uuid: String = "",
        @SerializedName("type")
        val type: String = "",
        @SerializedName("sentTo")
        val sentTo: String = ""
) : Serializable
