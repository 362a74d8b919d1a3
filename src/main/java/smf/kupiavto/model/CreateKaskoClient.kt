/*
 * Maps the reply to creating a Kasko client, whose JSON key "object" holds the client.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * kaskoClient and isFavorite have no defaults, so Gson may skip the other defaults and leave
 * missing keys null or false.
 */
data class CreateKaskoClient(
    @SerializedName("command")
    val command: String = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("object")
    val kaskoClient: KaskoClient,
    @SerializedName("isFavorite")
    val isFavorite: Boolean
)
