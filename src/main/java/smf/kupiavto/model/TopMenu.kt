/*
 * Holds one top-menu entry as a Gson-mapped, Serializable record; every field has a default, so an
 * entry can be built with no arguments.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only type is mutable, so an entry's kind can change after creation; badge and counts default to
 * 0 and countsStr to empty.
 */
data class TopMenu(
        @SerializedName("type")
        var type: TopMenuType = TopMenuType.POSTS,
        @SerializedName("title")
        val title: String = "",
        @SerializedName("badge")
        val badge: Int = 0,
        @SerializedName("counts")
        val counts: Int = 0,
        @SerializedName("countsStr")
        val countsStr: String = ""
) : Serializable
