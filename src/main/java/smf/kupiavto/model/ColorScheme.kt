/*
 * Gson reads a color scheme's identifier, title and background and border colors, the colors held
 * as unparsed strings in val properties.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ColorScheme(
    @SerializedName("identifier")
    val identifier: Int = 0,

    @SerializedName("title")
    val title: String = "",

    @SerializedName("backgroundColor")
    val backgroundColor: String = "",

    @SerializedName("borderColor")
    val borderColor: String = ""
) : Serializable
