/*
 * Has the same JSON shape as HintImage, but every field defaults to an empty string and the class
 * is Serializable, so it can be built without arguments.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Icon(
    @SerializedName("code")
    val code: String = "",
    @SerializedName("big")
    var big: String = "",
    @SerializedName("small")
    var small: String = "",
    @SerializedName("filtered")
    val filtered: String = "",
    @SerializedName("normal")
    var normal: String = ""
) : Serializable
