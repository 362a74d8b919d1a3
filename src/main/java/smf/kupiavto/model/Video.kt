/*
 * Serializable, Gson-mapped video record with a code, big and small strings, an aspect ratio and a
 * thumbnail Image.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * ratioX and ratioY default to 1, giving a 1:1 ratio when Kotlin callers omit them.
 */
data class Video(
    @SerializedName("code")
    val code: String = "",
    @SerializedName("big")
    val big: String = "",
    @SerializedName("small")
    val small: String = "",
    @SerializedName("ratioX")
    val ratioX: Int = 1,
    @SerializedName("ratioY")
    val ratioY: Int = 1,
    @SerializedName("thumbnail")
    val thumbnail: Image = Image(),
) : Serializable
