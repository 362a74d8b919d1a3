/*
 * Holds a service book code and its Car, read from JSON.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class ServiceBook(

    @SerializedName("code")
    val code: String,

    @SerializedName("car")
    val car: Car

)
