/*
 * Gson maps a penalty-subscription server reply onto this immutable class, one JSON key per
 * property as each @SerializedName states.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The keys paymentUrls and paymentURL are separate JSON keys; Serializable also needs
 * UserPenaltySubscription and PaymentUrl to be Serializable.
 */
data class CreatePenaltySubscriptionModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("object")
    val userPenaltySubscription: UserPenaltySubscription,
    @SerializedName("paymentUrls")
    val paymentUrls: List<PaymentUrl>,
    @SerializedName("paymentURL")
    val paymentUrl: String,
    @SerializedName("message")
    val message: String
): Serializable
