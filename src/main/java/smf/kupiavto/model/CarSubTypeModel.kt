/*
 * Holds a Gson-parsed response of command, status and car subtypes, each field defaulted.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class CarSubTypeModel (
    @SerializedName("command")
    val command:String = "",
    @SerializedName("status")
    val status:Int = 0,
    @SerializedName("list")
    val list: List<CarSubType> = listOf()
)
