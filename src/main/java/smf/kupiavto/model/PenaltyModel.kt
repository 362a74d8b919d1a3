/*
 * Holds one penalty server response that Gson fills from JSON by the annotated key names, with
 * nested result, subscription and user entries.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The empty message default applies only to Kotlin calls; Gson skips Kotlin defaults, so a missing
 * key can leave it null.
 */
data class PenaltyModel(
	@SerializedName("command")
	val command: String,
	@SerializedName("status")
	val status: Int,
	@SerializedName("message")
	val message: String = "",
	@SerializedName("penaltyResult")
	val penaltyResult: PenaltyResult,
	@SerializedName("userPenaltySubscription")
	val userPenaltySubscription: UserPenaltySubscription,
	@SerializedName("formUrl")
	val formUrl: String,
	@SerializedName("title")
	val title: String,
	@SerializedName("isIIN")
	val isIIN: Boolean,
	@SerializedName("list")
	val list: List<UserData>
) : Serializable
