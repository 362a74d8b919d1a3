/*
 * Holds one parts category from Gson with title, type, count and id; selected starts true.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PhaetonPartsCategory(
    @SerializedName("title") var title: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("count") val count: Int = 0,
    @SerializedName("id") val id: Int = 0,
    var selected: Boolean = true
) : Serializable
