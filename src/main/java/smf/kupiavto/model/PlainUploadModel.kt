/*
 * Same command and status shape as PlainFileUploadModel, but params holds Param entries rather
 * than FileParam.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class PlainUploadModel(
    @SerializedName("command") val command: String,
    @SerializedName("status") val status: Int,
    @SerializedName("params") val params: List<Param>
)
