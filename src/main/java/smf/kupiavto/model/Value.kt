/*
 * Gson-mapped file record holding a code, a filename and four variant strings, plus an optional
 * url, an Android Uri and a refresh flag.
 */
package smf.kupiavto.model

import android.net.Uri

import com.google.gson.annotations.SerializedName

data class Value(

    @SerializedName("code")
    var code: String,

    @SerializedName("filename")
    var filename: String,

    @SerializedName("big")
    var big: String,

    @SerializedName("small")
    var small: String,

    @SerializedName("filtered")
    var filtered: String,

    @SerializedName("normal")
    var normal: String,

    @SerializedName("url")
    var url: String?,

    @SerializedName("uri")
    var uri: Uri?,

    @SerializedName("isRefreshing")
    var isRefreshing: Boolean = false

){
    /**
     * Builds a Value from the six string fields only, leaving url and uri null and isRefreshing
     * false.
     */
    constructor(
        code: String,
        filename: String,
        big: String,
        small: String,
        filtered: String,
        normal: String
    ) : this(code, filename, big, small, filtered, normal, null, null)

    /**
     * Equality compares only code, so two Values with the same code but different filenames or
     * uris count as equal in contains, indexOf and remove.
     */
    override fun equals(other: Any?): Boolean {
        return when(other) {
            is Value -> {
                this.code == other.code
            }
            else -> false
        }
    }
}
