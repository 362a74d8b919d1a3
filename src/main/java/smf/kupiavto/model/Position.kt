/*
 * A Gson-mapped, Serializable item holding a name, an integer cost and a string code.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Position(

    @SerializedName("name")
    val name: String,

    @SerializedName("cost")
    val cost: Int,

    @SerializedName("code")
    val code: String,

) : Serializable
