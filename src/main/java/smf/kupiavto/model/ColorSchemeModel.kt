/*
 * Gson parses a response's command, status and ListColor list; the list defaults to empty when
 * absent.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class ColorSchemeModel(
    @SerializedName("command")
    val command: String = "",

    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("list")
    val list: List<ListColor> = emptyList()
)
