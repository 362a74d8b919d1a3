/*
 * Holds one record that Gson reads from JSON, with each property bound to its JSON key by
 * @SerializedName. Every property except status and message has a default, including the nested
 * Creator and Car. Equality and hashing are overridden to use only code, so records that share a
 * code count as the same record.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Response (
    @SerializedName("code")
    val code: String = "",
    @SerializedName("identifier")
    val identifier: Int = 0,
    @SerializedName("descr")
    val descr: String = "",
    @SerializedName("created")
    val created: String = "",
    @SerializedName("createdFull")
    val createdFull: String = "",
    @SerializedName("creator")
    val creator: Creator = Creator(),
    @SerializedName("draft")
    val draft: Boolean = false,
    @SerializedName("str")
    val str: String = "",
    @SerializedName("price")
    val price: Int = 0,
    @SerializedName("priceStr")
    val priceStr: String = "",
    @SerializedName("time")
    val time: String = "",
    @SerializedName("car")
    val car: Car = Car(),
    @SerializedName("text")
    val text: String = "",
    @SerializedName("viewed")
    val viewed: Boolean = false,
    @SerializedName("post_code")
    val postCode: String = "",
    @SerializedName("post_type")
    val postType: Int = 0,
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String
) : Serializable {
    /**
     * Two instances with equal code are equal even when every other property differs, so in a
     * HashSet or after distinct() a later record with the same code is dropped.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Response

        if (code != other.code) return false

        return true
    }

    /**
     * Hashes code alone to stay consistent with equals: records with code "A" but prices 100 and
     * 200 get the same hash and compare equal.
     */
    override fun hashCode(): Int {
        return code.hashCode()
    }

}
