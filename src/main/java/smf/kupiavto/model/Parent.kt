/*
 * Gson-mapped, Serializable category node with its title, a child flag and its own parent.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON key "parent" fills grandParent; all defaults give a no-argument constructor.
 */
data class Parent(
    @SerializedName("identifier")
    val identifier: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("hasChildren")
    val hasChildren: Boolean = false,
    @SerializedName("parent")
    val grandParent: GrandParent = GrandParent()
): Serializable
