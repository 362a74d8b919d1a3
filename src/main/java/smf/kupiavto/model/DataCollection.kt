/*
 * Mutable title, code and type strings that Gson fills from the same-named JSON keys.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class DataCollection (
    @field:SerializedName("title")
    var title: String = "",

    @field:SerializedName("code")
    var code: String = "",

    @field:SerializedName("type")
    var type: String = ""

)
