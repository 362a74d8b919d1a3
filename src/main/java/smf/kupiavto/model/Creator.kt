/*
 * Gson fills this account record from JSON, and every property has a default, so a reply that
 * lacks any key still gives a complete object.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin emits a no-arg constructor, which Gson can call
 * before it sets the keys that are present; Java serialization also needs Avatar and
 * ServiceCompany to be Serializable.
 */
data class Creator(
    @SerializedName("code")
    val code: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("username")
    val username: String = "",
    @SerializedName("identifier")
    val identifier: Int = 0,
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("sendPush")
    val sendPush: Boolean = false,
    @SerializedName("avatar")
    val avatar: Avatar = Avatar(),
    @SerializedName("rating")
    val rating: Double = 0.0,
    @SerializedName("reviewCount")
    val reviewCount: Int = 0,
    @SerializedName("desc")
    val desc: String = "",
    @SerializedName("company")
    val company: ServiceCompany = ServiceCompany(),
    @SerializedName("cabinetId")
    val cabinetId: String = "",
    @SerializedName("balance")
    val balance: Int = 0,
    @SerializedName("promoCode")
    val promoCode: String = ""
) : Serializable
