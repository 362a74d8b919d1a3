/*
 * Serializable rubric with title, alias, image and id, filled by Gson.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Rubric(
    @SerializedName("title")
    var title: String = "",
    @SerializedName("alias")
    var alias: String = "",
    @SerializedName("image")
    var image: Int = 0,
    @SerializedName("id")
    var id: Long = 0
): Serializable {

    // Rubrics are identified by id only
    override fun equals(other: Any?): Boolean {
        if ((other is Rubric)) {
            return other.id == this.id
        } else {
            // Null or non-Rubric arguments never match.
            return false
        }
    }

    /**
     * Hash follows equals, so two rubrics with id 5 but different titles land in one set slot.
     */
    override fun hashCode(): Int = id.hashCode()
}
