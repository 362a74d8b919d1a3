/*
 * Gson-mapped pair of a numeric identifier and a title.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class Option(
    @SerializedName("identifier")
    val identifier: Int,
    @SerializedName("title")
    var title: String
)
