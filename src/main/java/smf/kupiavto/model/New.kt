/*
 * Gson decodes one JSON entry here: key description fills descr, comment, like and view counts are
 * integers, date stays an unparsed string, and thumbnail nests a Thumbnail.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class New(
	@SerializedName("code")
	val code: String,
	@SerializedName("title")
	val title: String,
	@SerializedName("description")
	val descr: String,
	@SerializedName("url")
	val url: String,
	@SerializedName("comments")
	val comments: Int,
	@SerializedName("likes")
	val likes: Int,
	@SerializedName("views")
	val views: Int,
	@SerializedName("date")
	val date: String,
	@SerializedName("canAddToFavorite")
	val canAddToFavorite: Boolean,
	@SerializedName("thumbnail")
	val thumbnail: Thumbnail,
)
