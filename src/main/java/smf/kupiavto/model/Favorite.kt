package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Favourites item model
 */
data class Favorite(
    @SerializedName("identifier") val identifier: Int,
    @SerializedName("creator") val creator: Creator,
    @SerializedName("draft") val draft: Boolean,
    @SerializedName("price") val price: Int,
    @SerializedName("post") val post: Post,
    @SerializedName("viewed") val viewed: Boolean
)
