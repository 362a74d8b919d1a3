/*
 * Describes a user's country as a Gson-mapped, Serializable record.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * No field has a default, so Kotlin callers must supply all six; Gson can still leave a missing
 * JSON field null despite the non-null types.
 */
data class UserCountry(
        @SerializedName("backends")
        val backends: List<String>,
        @SerializedName("code")
        val code: String,
        @SerializedName("currency")
        val currency: Currency,
        @SerializedName("id")
        val id: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("wss")
        val wss: List<String>
) : Serializable
