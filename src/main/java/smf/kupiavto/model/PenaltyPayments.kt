/*
 * Describes one paid penalty read from JSON, with its date, amount, ids and receipt link.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The annotation maps JSON key finesTransactionId onto property fines_transaction_id.
 */
data class PenaltyPayments(
	@SerializedName("paidDate")
	val paidDate: String,
	@SerializedName("amount")
	val amount: Int,
	@SerializedName("orderId")
	val orderId: String,
	@SerializedName("finesTransactionId")
	val fines_transaction_id: String,
	@SerializedName("paidPenaltyCheckUrl")
	val paidPenaltyCheckUrl: String
) : Serializable
