/*
 * Wraps a server reply whose list carries paid penalty records beside its command, status and
 * message fields.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PenaltyPaymentsModel(
	@SerializedName("command")
	val command: String,
	@SerializedName("status")
	val status: Int,
	@SerializedName("message")
	val message: String = "",
	@SerializedName("list")
	val list: List<PenaltyPayments>
) : Serializable
