package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Class CrudListModel holding a parsed list response
 */
data class CrudListModel(
        @SerializedName("command")
        val command: String = "",
        @SerializedName("status")
        val status: Int = 0,
        @SerializedName("message")
        val message: String = "",
        @SerializedName("list")
        val list: List<Lists> = emptyList(),
        @SerializedName("popular")
        val popular: List<Lists> = emptyList(),
        @SerializedName("serviceCategories")
        val serviceCategories: List<Lists> = emptyList()
)
