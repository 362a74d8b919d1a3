/*
 * Holds one service company as exchanged in JSON through Gson, whose field names come from each
 * SerializedName annotation rather than the Kotlin property names, so renaming a property keeps
 * the JSON unchanged but editing an annotation string changes which key is read and written. Every
 * property has a default, so Kotlin also emits a no-argument constructor, which Gson can use,
 * leaving keys absent from the JSON at those defaults (empty strings and lists, zero numbers,
 * false, fresh nested objects, null route). The class is also Java-serializable, so an instance
 * can be passed whole where Serializable is required, which works only if each non-null nested
 * value is serializable too.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import com.mapbox.api.directions.v5.models.DirectionsRoute
import java.io.Serializable
import smf.kupiavto.mvp.sn.models.ProfileData

/**
 * As a data class, equals, hashCode and copy cover every constructor property, including the
 * mutable lists and the route; copy shares those lists and nested objects instead of duplicating
 * them, and changing any var alters the hash of an instance already stored in a hashed collection.
 */
data class ServiceCompany(

		@SerializedName("identifier") var identifier: Int = 0,
		@SerializedName("title") var title: String = "",
		@SerializedName("titleEx") var titleEx: String = "",
		@SerializedName("code") var code: String = "",
		@SerializedName("logo") var logo: Logo = Logo(),
		@SerializedName("pics") var pics: List<Pic> = emptyList(),
		@SerializedName("descr") var descr: String = "",
		@SerializedName("phones") var phones: List<String> = emptyList(),
		@SerializedName("cities") var cities: List<City> = emptyList(),
		@SerializedName("paymentTypes") var paymentTypes: List<PaymentType> = emptyList(),
		@SerializedName("rating") var rating: Double = 0.0,
		@SerializedName("reviewsCount") var reviewsCount: Int = 0,
		@SerializedName("address") var address: String = "",
		@SerializedName("lat") var lat: Double = 0.0,
		@SerializedName("lon") var lon: Double = 0.0,
		@SerializedName("website") var website: String = "",
		@SerializedName("facebook") var facebook: String = "",
		@SerializedName("instagram") var instagram: String = "",
		@SerializedName("vkontakte") var vkontakte: String = "",
		@SerializedName("balance") var balance: Int = 0,
		@SerializedName("cabinetId") var cabinetId: String = "",
		@SerializedName("promoCode") var promoCode: String = "",
		@SerializedName("serviceTags") var serviceTags: List<String> = emptyList(),
		@SerializedName("defaultDiscount") var defaultDiscount: Int = 0,
		@SerializedName("goldDiscount") var goldDiscount: Int = 0,
		@SerializedName("photo") var photo: Photo = Photo(),
		@SerializedName("viptDiscount") var viptDiscount: Int = 0,
		@SerializedName("discount") var discount: Int = 0,
		@SerializedName("agreeBeInClub") var agreeBeInClub: Boolean = false,
		@SerializedName("isAutocenter") var isAutocenter: Boolean = false,
		@SerializedName("autocenter_user_id") var autocenterUserId: Int = 0,
		@SerializedName("url") var url: String = "",
		@SerializedName("partnerType") var partnerType: Int = 0,
		@SerializedName("distance") var distance: String = "",
		@SerializedName("shareUrl") var shareUrl: String = "",

		@SerializedName("monday") var monday: WorkingDay = WorkingDay(),
		@SerializedName("tuesday") var tuesday: WorkingDay = WorkingDay(),
		@SerializedName("wednesday") var wednesday: WorkingDay = WorkingDay(),
		@SerializedName("thursday") var thursday: WorkingDay = WorkingDay(),
		@SerializedName("friday") var friday: WorkingDay = WorkingDay(),
		@SerializedName("saturday") var saturday: WorkingDay = WorkingDay(),
		@SerializedName("sunday") var sunday: WorkingDay = WorkingDay(),

		@SerializedName("rubrics") var rubrics: List<Rubric> = ArrayList(),
		@SerializedName("attributes") var attributes: ArrayList<Attribute> = ArrayList(),
		@SerializedName("profile_code") var profile_code: String = "",
		@SerializedName("profile") var profile: ProfileData = ProfileData(),
		@SerializedName("route") var route: DirectionsRoute? = null
) : Serializable
