/*
 * Gson-mapped, Serializable region with an integer identifier, a title and a hasChildren flag, all
 * mutable.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Region(
        @SerializedName("identifier") var identifier: Int,
        @SerializedName("title") var title: String,
        @SerializedName("hasChildren") var hasChildren: Boolean
) : Serializable
