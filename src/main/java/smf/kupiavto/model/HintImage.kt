/*
 * Holds a code and four named image variants, big, small, filtered and normal, read from JSON
 * strings.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class HintImage(
    @SerializedName("code")
    val code: String,
    @SerializedName("big")
    var big: String,
    @SerializedName("small")
    val small: String,
    @SerializedName("filtered")
    val filtered: String,
    @SerializedName("normal")
    val normal: String
)
