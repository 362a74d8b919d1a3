/*
 * Maps one post record from JSON via Gson, covering creator, draft and viewed flags, price both as
 * a number and as preformatted text, and the attached Car.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only post_code and post_type differ from their property names; with no defaults, Gson builds
 * this without a constructor, so absent keys stay null or zero.
 */
data class PostResponse(
        @SerializedName("identifier") val identifier:Int,
        @SerializedName("descr") val descr:String,
        @SerializedName("created") val created:String,
        @SerializedName("createdFull") val createdFull:String,
        @SerializedName("creator") val creator:Creator,
        @SerializedName("draft") val draft:Boolean,
        @SerializedName("str") val str:String,
        @SerializedName("price") val price:Int,
        @SerializedName("priceStr") val priceStr:String,
        @SerializedName("time") val time:String,
        @SerializedName("text") val text:String,
        @SerializedName("viewed") val viewed:Boolean,
        @SerializedName("post_code") val postCode:String,
        @SerializedName("post_type") val postType:Int,
        @SerializedName("car") val car:Car,
        @SerializedName("code") val code:String
                        ): Serializable
