/*
 * Gson-mapped named entry whose value is a Value.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class Param(
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: Value
)
