/*
 * Describes a model generation: an identifier, the title, displayTitle and titleRu texts, a
 * yearFrom to yearTo range and the Model it belongs to.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * titleRu is the only val here, so Kotlin code cannot reassign it after construction.
 */
data class Generation(

        @SerializedName("identifier")
        var identifier: Int = 0,

        @SerializedName("title")
        var title: String = "",

        @SerializedName("displayTitle")
        var displayTitle: String = "",

        @SerializedName("title_ru")
        val titleRu: String = "",

        @SerializedName("yearFrom")
        var yearFrom: Int = 0,

        @SerializedName("yearTo")
        var yearTo: Int = 0,

        @SerializedName("model")
        var model: Model = Model()
) : Serializable
