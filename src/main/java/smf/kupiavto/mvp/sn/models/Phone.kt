/*
 * Holds one phone number with WhatsApp and Viber flags, mapped by Gson and serializable.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Phone(
    @SerializedName("phone") var phone: String,
    @SerializedName("whatsapp") var whatsapp: Boolean,
    @SerializedName("viber") var viber: Boolean
) : Serializable
