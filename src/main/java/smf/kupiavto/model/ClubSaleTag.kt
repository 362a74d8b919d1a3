/*
 * Gson fills this tag's title, code and count from same-named JSON keys; Serializable permits Java
 * serialization.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ClubSaleTag(
    @SerializedName("title")
    var title: String = "",

    @SerializedName("code")
    var code: String = "",

    @SerializedName("count")
    var count: Int = 0
) : Serializable
