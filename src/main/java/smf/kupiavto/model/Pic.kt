/*
 * Uses the same JSON keys and empty defaults as Photo, but its properties are read-only, so a
 * changed value needs copy() to build a new instance.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Pic(

    @SerializedName("code") val code: String = "",
    @SerializedName("big") val big: String = "",
    @SerializedName("small") val small: String = "",
    @SerializedName("filtered") val filtered: String = "",
    @SerializedName("normal") val normal: String = ""
) : Serializable {
}
