/*
 * Serializable feature entry from Gson: an integer identifier and a title, defaulting to zero and
 * empty.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CarAdditionalFeature(
    @SerializedName("identifier")
    val identifier: Int = 0,
    @SerializedName("title")
    val title: String = ""
)  : Serializable
