/*
 * Carries one customer record deserialized by Gson, with each property read from the JSON key of
 * the same name given in its annotation.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class KaskoCustomerModel(
        @SerializedName("id")
        val id: Int,
        @SerializedName("iin")
        val iin: String,
        @SerializedName("fName")
        val fName: String,
        @SerializedName("lName")
        val lName: String,
        @SerializedName("mName")
        val mName: String,
        @SerializedName("clientIsn")
        val clientIsn: String
)
