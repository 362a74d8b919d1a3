/*
 * Holds one radar point as parsed by Gson from JSON keys, and turns it into map marker data:
 * title, snippet and LatLng position are computed from the stored fields on each read. The
 * shortcut constructors fill every field they do not take with zero, empty string or false. The
 * class is Parcelable, so writeToParcel and the Parcel constructor must keep the same field order
 * and encoding.
 */
package smf.kupiavto.mvp.radar

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * Описание типа меток (Poi)
 */
data class PoiResponse(
    @SerializedName("location") var location: LocationResponse,
    @SerializedName("direction_type") var directionType: Int,
    @SerializedName("direction") var direction: Float,
    @SerializedName("shotType") var shotType: Int,
    @SerializedName("type") var type: Int,
    @SerializedName("dangerDescription") var dangerDescription: String,
    @SerializedName("speed_limit") var speedLimit: Int,
    @SerializedName("objectId") var objectId: String,
    @SerializedName("user_id") var userId: Int,
    @SerializedName("createdAt") var createdAt: String,
    @SerializedName("updatedAt") var updatedAt: String,
    @SerializedName("voteUpCount") val voteUpCount: Int,
    @SerializedName("voteDownCount") val voteDownCount: Int,
    @SerializedName("confirmed") val confirmed: Boolean,
    @SerializedName("user_ip") val userIp: String,
    var isSelected: Boolean
) : PoiModel(), Parcelable {
    /**
     * The marker snippet is simply the danger description. The name-based constructor stores its
     * name here.
     */
    val snippet: String
        get() = dangerDescription

    /**
     * The title is the speed limit as text. For example, 60 gives "60", and the shortcut
     * constructors give "0".
     */
    val title: String
        get() = speedLimit.toString()

    /**
     * A new LatLng is built from location on every access, so reassigning location changes the
     * position at once.
     */
    val position: LatLng
        get() = LatLng(location.latitude, location.longitude)

    /**
     * Builds a placeholder point with type -1, coordinates 0.0/0.0, empty strings and zero counts.
     */
    constructor(isDummy: Boolean) : this (
        LocationResponse(0.0,
            0.0
        ), 0, 0f, 0, -1, "",
        0, "", 0, "", "", 0, 0, false, "", false
    )

    /**
     * Creates a point of the given type at the given location. Every other field is zero, empty or
     * false.
     */
    constructor(type: Int, location: LocationResponse) : this(
        location, 0, 0f, 0, type, "",
        0, "", 0, "", "", 0, 0, false, "", false
    )

    /**
     * The name becomes dangerDescription and so shows as the snippet. The location stays at
     * 0.0/0.0.
     */
    constructor(name: String, shotType: Int, type: Int) : this(
        LocationResponse(0.0,
            0.0
        ), 0, 0f,
        shotType, type, name, 0, "", 0, "", "", 0, 0, false, "", false
    )


    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly, or fields
     * would be read into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(location, flags)

        parcel.writeInt(directionType)
        parcel.writeFloat(direction)
        parcel.writeInt(shotType)
        parcel.writeInt(type)
        parcel.writeString(dangerDescription)
        parcel.writeInt(speedLimit)
        parcel.writeString(objectId)
        parcel.writeInt(userId)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeInt(voteUpCount)
        parcel.writeInt(voteDownCount)

        // Booleans are written as 1 or 0 because the reader maps only 1 to true.
        parcel.writeInt(if (confirmed) 1 else 0)
        parcel.writeString(userIp)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    /**
     * Android finds this companion by the name CREATOR to rebuild instances. newArray returns an
     * array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<PoiResponse> {
        override fun createFromParcel(parcel: Parcel): PoiResponse {
            return PoiResponse(parcel)
        }

        override fun newArray(size: Int): Array<PoiResponse?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Fields are read in the same order they were written. The !! makes a null location or a null
     * string fail with NullPointerException, except userIp, which falls back to an empty string.
     */
    constructor(parcel: Parcel) : this(
        location = parcel.readParcelable(LocationResponse::class.java.classLoader)!!,
        directionType = parcel.readInt(),
        direction = parcel.readFloat(),
        shotType = parcel.readInt(),
        type = parcel.readInt(),
        dangerDescription = parcel.readString()!!,
        speedLimit = parcel.readInt(),
        objectId = parcel.readString()!!,
        userId = parcel.readInt(),
        createdAt = parcel.readString()!!,
        updatedAt = parcel.readString()!!,
        voteUpCount = parcel.readInt(),
        voteDownCount = parcel.readInt(),
        confirmed = parcel.readInt() == 1,
        userIp = parcel.readString() ?: "",
        isSelected = parcel.readInt() == 1
    )


}
