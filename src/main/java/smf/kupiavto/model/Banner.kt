/*
 * Banner entry parsed by Gson: an image, its ratio as separate X and Y integers, and a hidden
 * flag.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class Banner(
    @SerializedName("image")
    val image: Image,
    @SerializedName("ratio_x")
    val ratioX: Int,
    @SerializedName("ratio_y")
    val ratioY: Int,
    @SerializedName("hidden")
    val hidden: Boolean
)
