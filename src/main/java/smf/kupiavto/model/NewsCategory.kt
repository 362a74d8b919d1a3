/*
 * Gson-mapped news category with numeric identifier, title, string code and a hasChildren flag.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class NewsCategory(
    @SerializedName("identifier")
    val identifier: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("code")
    val code: String,
    @SerializedName("hasChildren")
    val hasChildren: Boolean
)
