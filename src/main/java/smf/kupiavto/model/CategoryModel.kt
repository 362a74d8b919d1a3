/*
 * Serializable response pairing a command and status with the Gson-parsed list of Category
 * entries.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CategoryModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("categories")
    val categories: List<Category>
) : Serializable
