/*
 * Describes one payment link as four Gson-mapped Strings (provider, display title, icon and target
 * url), and is Serializable for Java object serialization.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PaymentUrl(
    @SerializedName("provider")
    val provider: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("url")
    val url: String) : Serializable
