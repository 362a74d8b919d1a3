/*
 * Gson-mapped, Serializable holder of a code and big, small and normal strings; each defaults to
 * empty, so it can be built with no arguments.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Qr(
        @SerializedName("code") var code: String = "",
        @SerializedName("big") var big: String = "",
        @SerializedName("small") var small: String = "",
        @SerializedName("normal") var normal: String = ""
) : Serializable
