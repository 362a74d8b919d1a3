/*
 * Avatar record filled by Gson from the annotated JSON keys, with every string defaulting to empty
 * so a missing key leaves a usable value.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Avatar(
    @SerializedName("code")
    var code: String = "",
    @SerializedName("big")
    var big: String = "",
    @SerializedName("small")
    var small: String = "",
    @SerializedName("filtered")
    var filtered: String = "",
    @SerializedName("normal")
    var normal: String = "",
) : Serializable {

    fun isDefault(): Boolean {
        // An avatar counts as default only when code is an exact, case-sensitive match for this
        // one fixed value.
        return code == "MTQ4NDczMDE3MjczMg"
    }

    fun isNotDefault(): Boolean {
        return !isDefault()
    }
}
