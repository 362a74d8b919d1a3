/*
 * Describes one serializable search result typed by SearchResultItemType, carrying an Image icon;
 * identity rests only on type and title.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import smf.kupiavto.model.Image

data class SearchResultItem(
    val id: Long = 0L,
    var code: String = "",
    val url: String = "",
    val title: String = "",
    val subtitle: String = "",
    val type: SearchResultItemType = SearchResultItemType.TEXT,
    var count: Int = 0,
    @SerializedName("verifiedUser") var verifiedUser: Boolean = false,
    @SerializedName("json") var json: String = "",
    @SerializedName("image") var icon: Image = Image()
) : Serializable {
    // Items are considered equal when they share type and title
    override fun equals(other: Any?): Boolean {
        // Null or any other class returns false before fields are compared.
        other as? SearchResultItem ?: return false
        if (other.type == type && other.title == title) return true
        return false
    }

    /**
     * Hashes the same two fields equals uses, so two TEXT items titled alike collide in sets even
     * with different ids.
     */
    override fun hashCode(): Int = 31 * type.hashCode() + title.hashCode()
}
