/*
 * Holds a file code and a URL, with url read from the JSON key "big".
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class FileUrl(
    @SerializedName("code")
    var code: String,
    @SerializedName("big")
    var url: String
)
