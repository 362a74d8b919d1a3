/*
 * Serializable, Gson-mapped record pairing a PenaltySubscription with its optional last
 * PenaltyResult, a checkTill string and push and sms notification flags.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * lastPenaltyResult has no default, so Kotlin callers must always pass it, even as null.
 */
data class UserPenaltySubscription(
    @SerializedName("penaltySubscription")
    var penaltySubscription: PenaltySubscription = PenaltySubscription(),
    @SerializedName("lastPenaltyResult")
    var lastPenaltyResult: PenaltyResult?,
    @SerializedName("checkTill")
    var checkTill: String = "",
    @SerializedName("push")
    var push: Boolean = false,
    @SerializedName("sms")
    var sms: Boolean = false,
) : Serializable {
}
