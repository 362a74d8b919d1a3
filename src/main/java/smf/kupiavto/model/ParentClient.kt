/*
 * Gson-mapped, Serializable node holding a code and its list of Children.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * No field has a default, so Gson cannot call a constructor, and a missing "children" key can
 * leave a null list.
 */
data class ParentClient(
    @SerializedName("identifier")
    var identifier: Int,
    @SerializedName("title")
    var title: String,
    @SerializedName("code")
    var code: String,
    @SerializedName("children")
    var children: List<Children>
): Serializable
