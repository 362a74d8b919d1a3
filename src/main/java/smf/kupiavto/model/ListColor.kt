/*
 * Describes one color entry that Gson reads from JSON, with an identifier, a title and background
 * and border color strings.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor.
 */
data class ListColor (
	@SerializedName("identifier") val identifier : Double = 0.0,
	@SerializedName("title") val title : String = "",
	@SerializedName("backgroundColor") val backgroundColor : String = "",
	@SerializedName("borderColor") val borderColor : String = ""
)
