/*
 * Gson-mapped upload reply: a command name, an integer status and a list of FileParam entries
 * under params.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class PlainFileUploadModel(

    @SerializedName("command") val command: String,
    @SerializedName("status") val status: Int,
    @SerializedName("params") val params: List<FileParam>
)
