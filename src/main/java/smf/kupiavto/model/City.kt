/*
 * City record parsed by Gson, with defaults for every field including the nested parent and
 * country objects, plus a method that builds a display subtitle from the parent chain.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class City(
    @SerializedName("identifier")
    var identifier:Int = 0,
    @SerializedName("title")
    var title:String = "",
    @SerializedName("code")
    var code:String = "",
    @SerializedName("parent")
    val parent:Parent = Parent(),
    @SerializedName("hasChildren")
    val hasChildren: Boolean = false,
    @SerializedName("country")
    val country: CountryDto = CountryDto()
): Serializable {
    fun getSubtitle():String{
        var result = ""
        // parent may still be null when the object comes from Gson
        if (parent != null) {
            // The grandparent title goes first with a space; for example, grandparent "A" and
            // parent "B" give "A B", and an empty grandparent title gives "B".
            if (parent.grandParent != null && parent.grandParent!!.title.isNotEmpty()) {
                result += parent.grandParent!!.title + " "
            }
            result += parent.title
        }
        return result
    }
}
