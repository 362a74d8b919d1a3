/*
 * Holds one notification decoded from JSON by Gson. Each SerializedName sets the JSON key that a
 * property reads, so the key newsComment fills newsNotification and request_type fills
 * requestType. Nested values such as post, banner and serviceCompany are other model types. Java
 * serialization of the whole object also needs each of those nested types to be serializable.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only some parameters have defaults, so the class has no no-argument constructor. Gson therefore
 * builds it without running the constructor: defaults such as an empty grnz apply only when code
 * constructs it directly, and a missing key leaves even a non-null property null. The var
 * properties, such as viewed and toggled, take part in the generated equals and hashCode. Changing
 * one of them changes equality, including for an instance already stored in a hash-based
 * collection.
 */
data class Notification(
    @SerializedName("type") val type: String,
    @SerializedName("viewed") var viewed: Boolean,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("time") val time: String,
    @SerializedName("image") val image: Image?,
    @SerializedName("actionUrl") val actionUrl: String,
    @SerializedName("creator") val creator: Creator,
    @SerializedName("postResponse") val postResponse: PostResponse,
    @SerializedName("performerResponse") val performerResponse: PerfomerResponse,
    @SerializedName("performerRequest") val performerRequest: ObjectPerfomer,
    @SerializedName("newsComment") val newsNotification: NewsNotification,
    @SerializedName("partsResponse") val partsResponse: PerfomerResponse,
    @SerializedName("notificationGroup") val notificationGroup: String,
    @SerializedName("description") val description: String,
    @SerializedName("serviceCompany") val serviceCompany: ServiceCompany,
    @SerializedName("clubCompany") val clubCompany: ServiceCompany,
    @SerializedName("code") val code: String,
    @SerializedName("post") val post: Post,
    @SerializedName("banner") val banner: Banner,
    @SerializedName("grnz") val grnz: String = "",
    @SerializedName("tp") val tp: String = "",
    @SerializedName("iin") val iin: String = "",
    @SerializedName("bin") val bin: String = "",
    @SerializedName("request_type") val requestType: String,
    @SerializedName("category_id") val categoryId: Int,
    @SerializedName("title") val title: String,
    @SerializedName("group") val group: NotificationType,
    @SerializedName("dataCollectionCode") val dataCollectionCode: String,
    @SerializedName("dataCollectionType") val dataCollectionType: String,
    @SerializedName("toggled") var toggled: Boolean = false,
    @SerializedName("post_code") var post_code: String = "",
    @SerializedName("comment_code") var comment_code: String = "",
    @SerializedName("maxResponse") var maxResponse: String = "",
    @SerializedName("json") var json: String = "",
    @SerializedName("price") var price: String = ""

    ) : Serializable
