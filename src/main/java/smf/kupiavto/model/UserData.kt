/*
 * Holds a user's account data as a Gson-mapped, Serializable record nesting Avatar, UserCountry
 * and ProfileData.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import smf.kupiavto.mvp.sn.models.ProfileData

/**
 * Only token and country have defaults, empty and null; profile is nullable but must still be
 * passed. name, sendPush, sendNews, promoCode and profile are var, so they can change in place,
 * while the rest stay fixed once built. Java serialization of this object needs Avatar,
 * UserCountry and ProfileData to be Serializable too.
 */
data class UserData(
    @SerializedName("code")
    val code: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("identifier")
    val identifier: Int,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("sendPush")
    var sendPush: Boolean,
    @SerializedName("sendNews")
    var sendNews: Boolean,
    @SerializedName("avatar")
    val avatar: Avatar,
    @SerializedName("rating")
    val rating: Int,
    @SerializedName("reviewCount")
    val reviewCount: Int,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("token")
    val token: String = "",
    @SerializedName("country")
    val country: UserCountry? = null,
    @SerializedName("cabinetId")
    val cabinetId: String,
    @SerializedName("balance")
    val balance: Int,
    @SerializedName("promoCode")
    var promoCode: String,
    @SerializedName("profile")
    var profile: ProfileData?
) : Serializable
