/*
 * Holds one record read from and written to JSON through Gson, with each property bound to the key
 * named in its SerializedName annotation. Because every constructor parameter has a default,
 * Kotlin also generates a no-argument constructor, so keys missing from the JSON keep these
 * defaults. Implementing Serializable lets the whole object graph go through Java serialization,
 * provided each nested type is serializable too.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * With the defaults, a new instance starts with newAndUsed and replicaAndOriginal true and the
 * other flags in each trio false. Nothing in this class keeps the three flags of a trio mutually
 * exclusive, and lat and lon start at 0.0.
 */
data class ObjectPerfomer(
    @SerializedName("car")
    var car: Car = Car(),

    @SerializedName("code")
    var code: String = "",

    @SerializedName("city")
    var city: City = City(),

    @SerializedName("partsCategory")
    var partsCategory: PartsCategory = PartsCategory(),

    @SerializedName("servicesCategory")
    var servicesCategory: ServiceCategory = ServiceCategory(),

    @SerializedName("sosCategory")
    var sosCategory: SosCategory = SosCategory(),

    @SerializedName("images")
    var images: List<Image> = ArrayList(),

    @SerializedName("descr")
    var descr: String = "",

    @SerializedName("time")
    var time: String = "",

    @SerializedName("creator")
    var creator: Creator = Creator(),

    @SerializedName("viewed")
    var viewed: Boolean = false,

    @SerializedName("canLike")
    var canLike: Boolean = true,

    @SerializedName("type")
    var type: String = "",

    @SerializedName("responsesCount")
    var responsesCount: Int = 0,

    @SerializedName("rejectMessage")
    var rejectMessage: String = "",

    @SerializedName("allowCalls")
    var allowCalls: Boolean = true,

    @SerializedName("allowWhatsapp")
    var allowWhatsapp: Boolean = true,

    @SerializedName("onlyNew")
    var onlyNew: Boolean = false,

    @SerializedName("onlyUsed")
    var onlyUsed: Boolean = false,

    @SerializedName("newAndUsed")
    var newAndUsed: Boolean = true,

    @SerializedName("onlyOriginal")
    var onlyOriginal: Boolean = false,

    @SerializedName("onlyReplica")
    var onlyReplica: Boolean = false,

    @SerializedName("replicaAndOriginal")
    var replicaAndOriginal: Boolean = true,

    @SerializedName("needInStock")
    var needInStock: Boolean = false,

    @SerializedName("needToOrder")
    var needToOrder: Boolean = false,

    @SerializedName("needDelivery")
    var needDelivery: Boolean = false,

    @SerializedName("canReply")
    var canReply: Boolean = false,

    @SerializedName("deliveryAddress")
    var deliveryAddress: String = "",

    @SerializedName("lat")
    var lat: Double = 0.0,

    @SerializedName("lon")
    var lon: Double = 0.0,

    @SerializedName("status")
    var status: Int = 0

) : Serializable
