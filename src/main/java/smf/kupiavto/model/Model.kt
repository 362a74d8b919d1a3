/*
 * Gson fills these properties from matching JSON keys; since each has a default, Kotlin also
 * generates a no-argument constructor.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Model(

	@SerializedName("identifier")
	var identifier: Int = 0,

	@SerializedName("id")
	var id: Int = 0,

	@SerializedName("title")
	var title: String = "",

	@SerializedName("title_ru")
	var titleRu: String = "",

	@SerializedName("brand")
	var brand: Brand = Brand()): Serializable
