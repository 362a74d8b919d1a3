/*
 * Holds a count with its title and type as read from JSON, and equality and hashing use all three
 * fields, so equal instances share a hash.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class PartsCount(
    @SerializedName(value = "count")
    val count: Int,
    @SerializedName(value = "title")
    val title: String,
    @SerializedName(value = "type")
    val type: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PartsCount) return false

        if (count != other.count) return false
        if (title != other.title) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Mixes fields in order with multiplier 31: count=2, type=1 and title hash h give 31*(62+h)+1
     * = 1923+31h.
     */
    override fun hashCode(): Int {
        var result = count
        result = 31 * result + title.hashCode()
        result = 31 * result + type
        return result
    }

    override fun toString(): String = "PartsCount(count=$count, title=$title, type=$type)"

}
