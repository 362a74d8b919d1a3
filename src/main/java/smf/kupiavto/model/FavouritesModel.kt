package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Favourites model with list of favourites
 */
data class FavouritesModel(
        @SerializedName("command") val command: String = "",
        @SerializedName("status") val status: Int = 0,
        @SerializedName("favorites") val favorite: List<Favorite> = listOf(),
        @SerializedName("totalCount") val totalCount: Int = 0) : Serializable
