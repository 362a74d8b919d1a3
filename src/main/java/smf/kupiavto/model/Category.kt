/*
 * Gson-mapped category record with identifier, title, code, icon and item count, made Serializable
 * for Java serialization of whole instances.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Category(

    @SerializedName("identifier")
    val identifier: Int,

    @SerializedName("title")
    val title: String,

    @SerializedName("code")
    val code: String,

    @SerializedName("icon")
    val icon: Icon,

    @SerializedName("itemsCount")
    val itemsCount: Int


) : Serializable
