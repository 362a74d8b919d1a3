/*
 * Gson maps a color's identifier, title and nested Icon; a missing title keeps the dash default.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Color(
    @SerializedName("identifier")
    var identifier: Int = 0,

    @SerializedName("title")
    var title: String = "-",

    @SerializedName("icon")
    val icon: Icon = Icon()
) : Serializable
