/*
 * Holds one social feed post with its author, car data, comments, tags, counters and attached
 * media, and can be stored as Serializable. The SerializedName annotations tell Gson which JSON
 * keys fill the fields, and the defaults give an empty post when a key is missing. After the media
 * list is filled, mutateMedia turns each entry's raw file data into a Video or Image object on
 * that same entry, and isVideo decides whether the post counts as a video post.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import smf.kupiavto.model.Car
import smf.kupiavto.model.Image
import smf.kupiavto.model.Video

data class FeedPost(
    val id: Long = 0L,
    var code: String = "",
    val title: String = "",
    val text: String = "",
    var comments: List<FeedPostComment> = emptyList(),
    val tags: ArrayList<FeedPostTag> = arrayListOf(),
    val type: FeedPostType = FeedPostType.POST,
    var car: Car = Car(),
    var carReview: CarReview = CarReview(),
    var carQuestion: CarQuestion = CarQuestion(),
    var location: FeedPostLocation = FeedPostLocation(),
    @SerializedName("canLike") var canLike: Boolean = true,
    var like_count: Int = 0,
    @SerializedName("comment_count") var comment_count: Int = 0,
    var share_count: Int = 0,
    @SerializedName("files") var media: ArrayList<FeedPostMedia> = arrayListOf(),
    @SerializedName("time") val time: String = "",
    @SerializedName("timestamp") val timestamp: Long = 0L,
    @SerializedName("creator") val creator: ProfileData = ProfileData(),
    @SerializedName("theBestAnswer") val theBestAnswer: FeedPostComment = FeedPostComment(),
    @SerializedName("lastComments") var lastComments: ArrayList<FeedPostComment> = arrayListOf(),
    @SerializedName("hasMoreCommentsCount") val hasMoreCommentsCount: Int = 0
) : Serializable {


    /**
     * A post counts as video only with exactly one media item of type VIDEO, so an empty list or a
     * video plus a photo both give false.
     */
    fun isVideo(): Boolean {
        return media.isNotEmpty() && media.size == 1 && media.first().type == FeedPostMediaType.VIDEO
    }


    /**
     * Changes the FeedPostMedia objects in place, so anyone holding the same entries sees the new
     * video or image values.
     */
    fun mutateMedia() {
        media.forEach { media ->

            if (media.type == FeedPostMediaType.VIDEO) {
                // The one thumbnail value becomes the big, small and normal sizes of the poster
                // image, which has an empty code.
                val thumbnail = media.file.thumbnail
                val posterImage: Image = Image(
                    code = "",
                    big = thumbnail,
                    small = thumbnail,
                    normal = thumbnail
                )
                media.video = Video(
                    code = media.code,
                    big = media.file.big,
                    small = media.file.small,
                    ratioX = media.file.ratioX,
                    ratioY = media.file.ratioY,
                    thumbnail = posterImage
                )
            } else {
                // Every type other than VIDEO comes here, and unlike the video branch it also
                // copies the normal size.
                media.image = Image(
                    code = media.code,
                    big = media.file.big,
                    small = media.file.small,
                    normal = media.file.normal,
                    ratioX = media.file.ratioX,
                    ratioY = media.file.ratioY
                )
            }
        }

    }
}
