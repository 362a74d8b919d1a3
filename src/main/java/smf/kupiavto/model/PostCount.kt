/*
 * A Gson-mapped tally that pairs a post count with its title and integer type.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class PostCount(
    @SerializedName("count")
    val count: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("type")
    val type: Int
)
