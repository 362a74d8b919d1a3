/*
 * Holds client identity data read by Gson: iin, three name parts, clientIsn as text and an integer
 * id.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Missing keys leave empty strings and a zero id.
 */
data class KaskoClient(
    @SerializedName("iin") val iin: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("lastName") val lastName: String = "",
    @SerializedName("middleName") val middleName: String = "",
    @SerializedName("clientIsn") val clientIsn: String = "",
    @SerializedName("id") val id: Int = 0
)
