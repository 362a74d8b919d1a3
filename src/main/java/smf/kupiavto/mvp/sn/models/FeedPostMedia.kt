/*
 * Describes one image or video attached to a post, with its grid spans and ratio values. It can
 * travel as Serializable or as Parcelable. The parcel constructor reads fields back in exactly the
 * order writeToParcel writes them, and CREATOR builds each instance through that constructor.
 */
package smf.kupiavto.mvp.sn.models

import android.os.Parcel
import android.os.Parcelable

import com.felipecsl.asymmetricgridview.AsymmetricItem

import java.io.Serializable

import smf.kupiavto.model.Image
import smf.kupiavto.model.Video

data class FeedPostMedia(
        var code: String = "",
        val file: FeedPostMediaFile = FeedPostMediaFile(),
        var image: Image = Image(),
        var video: Video = Video(),
        val type: FeedPostMediaType = FeedPostMediaType.IMAGE,
        var displayColumnSpan: Int = 1,
        var displayRowSpan: Int = 1,
        var ratioX: Int = 0,
        var ratioY: Int = 0,
        var isLocal:Boolean = false
): AsymmetricItem, Serializable, Parcelable{
        /**
         * Any change to the read order must be mirrored in writeToParcel. A null code string makes
         * the !! throw. isLocal is rebuilt from the stored int, so 1 gives true and any other
         * value gives false.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readSerializable() as FeedPostMediaFile,
                parcel.readSerializable() as Image,
                parcel.readSerializable() as Video,
                parcel.readSerializable() as FeedPostMediaType,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() == 1
        ) {
        }

        /**
         * Both spans return the mutable display fields, so changing those fields changes the spans
         * the asymmetric grid receives for this item.
         */
        override fun getColumnSpan(): Int = this.displayColumnSpan

        override fun getRowSpan(): Int = this.displayRowSpan

        /**
         * When dest is null, nothing is written.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
                dest?.writeString(code)
                dest?.writeSerializable(file)
                dest?.writeSerializable(image)
                dest?.writeSerializable(video)
                dest?.writeSerializable(type)
                dest?.writeInt(displayColumnSpan)
                dest?.writeInt(displayRowSpan)
                dest?.writeInt(ratioX)
                dest?.writeInt(ratioY)
                dest?.writeInt(if (isLocal) 1 else 0)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * The companion object is named CREATOR so Android can find it as this class's Parcelable
         * creator.
         */
        companion object CREATOR : Parcelable.Creator<FeedPostMedia> {
                override fun createFromParcel(parcel: Parcel): FeedPostMedia {
                        return FeedPostMedia(parcel)
                }

                override fun newArray(size: Int): Array<FeedPostMedia?> {
                        return arrayOfNulls(size)
                }
        }
}
