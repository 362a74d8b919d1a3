/*
 * Holds one record parsed from JSON by Gson, bundling the car, city, categories, images, responses
 * and creator with counters and option flags. The record is read-only once built, so any change
 * means creating a new copy.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName

data class Object(
    @SerializedName("car")
    val car: Car,
    @SerializedName("code")
    val code: String,
    @SerializedName("city")
    val city: City,
    @SerializedName("partsCategory")
    val partsCategory: PartsCategory,
    @SerializedName("serviceCategory")
    val serviceCategory: ServiceCategory,
    @SerializedName("images")
    val images: List<Image>,
    @SerializedName("descr")
    val descr: String,
    @SerializedName("time")
    val time: String,
    @SerializedName("responses")
    val responses: List<ResponseF>,
    @SerializedName("creator")
    val creator: Creator,
    @SerializedName("viewed")
    val viewed: Boolean,
    @SerializedName("canLike")
    val canLike: Boolean,
    @SerializedName("type")
    val type: String,
    @SerializedName("viewedCount")
    val viewedCount: Int,
    @SerializedName("allowCalls")
    val allowCalls: Boolean,
    @SerializedName("allowWhatsapp")
    val allowWhatsapp: Boolean,
    @SerializedName("onlyNew")
    val onlyNew: Boolean,
    @SerializedName("onlyUsed")
    val onlyUsed: Boolean,
    @SerializedName("newAndUsed")
    val newAndUsed: Boolean,
    @SerializedName("onlyOriginal")
    val onlyOriginal: Boolean,
    @SerializedName("onlyReplica")
    val onlyReplica: Boolean,
    @SerializedName("replicaAndOriginal")
    val replicaAndOriginal: Boolean,
    @SerializedName("needInStock")
    val needInStock: Boolean,
    @SerializedName("needToOrder")
    val needToOrder: Boolean,
    @SerializedName("needDelivery")
    val needDelivery: Boolean,
    @SerializedName("status")
    val status: Int
)
