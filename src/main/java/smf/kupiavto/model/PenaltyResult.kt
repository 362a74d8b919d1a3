/*
 * Holds a penalty lookup response parsed from JSON by Gson, with each SerializedName binding a
 * property to its exact JSON key.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets Java serialization carry the whole result, which also requires each Penalty in
 * penalties to be serializable.
 */
data class PenaltyResult(
    @SerializedName("ResultCode")
    val resultCode: Int,
    @SerializedName("ResultMessage")
    val resultMessage: String,
    @SerializedName("Penalties")
    val penalties: List<Penalty>,
    @SerializedName("penaltiesCount")
    val penaltiesCount: Int,
    @SerializedName("tp")
    val tp: String = "",
    @SerializedName("grnz")
    val grnz: String = "",
    @SerializedName("date")
    val date: String = "",
    @SerializedName("totalSum")
    val totalSum: Float,
    @SerializedName("TransactionId")
    val transactionId: String
): Serializable
