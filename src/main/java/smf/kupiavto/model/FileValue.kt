/*
 * Couples a file type string with its FileUrl, nested as FileParam's value.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class FileValue(
    @SerializedName("type")
    var fileType: String,
    @SerializedName("file")
    var file: FileUrl
)
