/*
 * Holds one whole Gson-parsed response: command, status, an optional message, a penalty list and a
 * form URL.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The property penaltyResult reads the plural key "penaltyResults".
 */
data class PenaltyAllModel(
    @SerializedName("command")
    val command: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("penaltyResults")
    val penaltyResult: List<PenaltyResult>,
    @SerializedName("formUrl")
    val formUrl: String
) : Serializable
