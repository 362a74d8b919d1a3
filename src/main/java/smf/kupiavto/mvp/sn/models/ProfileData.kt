/*
 * A profile model that Gson fills from JSON, each property reading the key named in its annotation
 * and keeping its default when that key is absent. It is also Serializable, so a whole profile can
 * be passed as one object. Identity rests on just four fields: id, type, nickname and code. isMe
 * is transient and so is never read from or written to JSON or Java serialization; me is a second
 * name for it. The three count-string methods pass the counters to CommonUtils.countSuffix.
 */
package smf.kupiavto.mvp.sn.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import smf.kupiavto.model.Avatar
import smf.kupiavto.model.City
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.model.Rubric
import smf.kupiavto.model.TopMenu
import smf.kupiavto.model.UserData
import smf.kupiavto.model.WorkingDay
import smf.kupiavto.utils.CommonUtils

/**
 * Every constructor property has a default, so ProfileData() yields an empty personal profile.
 * Because equals, hashCode and toString are written out below, they replace the data-class
 * versions; copy and componentN are still generated from the full constructor.
 */
data class ProfileData (
    @SerializedName("id") var id: Long = 0L,
    @SerializedName("code") var code: String = "",
    @SerializedName("type") var type: ProfileType = ProfileType.PERSONAL,
    @SerializedName("state") var state: Int = 0,

    @SerializedName("user") var user: UserData? = null,

    @SerializedName("name") var name: String = "",
    @SerializedName("nickName") var nickname: String = "",
    @SerializedName("city") var city: City = City(),
    @SerializedName("phones") var phones: ArrayList<Phone> = arrayListOf(),

    @SerializedName("avatar") var avatar: Avatar = Avatar(),

    @SerializedName("businessCategory") var businessCategory: PartsCategory = PartsCategory(),
    @SerializedName("businessCategories") var businessCategories: ArrayList<PartsCategory> = arrayListOf(),
    @SerializedName("rubrics") var rubrics: ArrayList<Rubric> = arrayListOf(),
    @SerializedName("questionCategories") var questionCategories: ArrayList<PartsCategory> = arrayListOf(),

    @SerializedName("bio") var bio: String = "",
    @SerializedName("link") var link: String = "",
    @SerializedName("address") var address: String = "",
    @SerializedName("post_count") var post_count: Int = 0,
    @SerializedName("subscriber_count") var subscriber_count: Int = 0,
    @SerializedName("subscription_count") var subscription_count: Int = 0,
    @SerializedName("canSubscribe") var canSubscribe: Boolean = true,
    @SerializedName("canMessage") var canMessage: Boolean = true,

    @SerializedName("user_id") var user_id: Long = 0L,

    @SerializedName("last_activity_timestamp") var last_activity_timestamp: Long = 0L,
    @SerializedName("isOnline") var isOnline: Boolean = false,

    @SerializedName("companyUrl") var companyUrl: String = "",
    @SerializedName("companyCode") var companyCode: String = "",
    @SerializedName("accountStatus") var accountStatus: String = "",
    @SerializedName("verified") var verified: Boolean = false,
    @SerializedName("accountType") var accountType: Int = 0,

    @SerializedName("sell_posts_count") var sell_posts_count: Int = 0,
    @SerializedName("sell_parts_count") var sell_parts_count: Int = 0,
    @SerializedName("services_count") var services_count: Int = 0,
    @SerializedName("reviews_count") var reviews_count: Int = 0,
    @SerializedName("rating") var rating: Double = 0.0,
    @SerializedName("lat") var lat: Double = 0.0,
    @SerializedName("lon") var lon: Double = 0.0,
    @SerializedName("website") var website: String = "",
    @SerializedName("facebook") var facebook: String = "",
    @SerializedName("instagram") var instagram: String = "",
    @SerializedName("vkontakte") var vkontakte: String = "",
    @SerializedName("showWorkingDays") var showWorkingDays: Boolean = false,
    @SerializedName("monday") var monday: WorkingDay = WorkingDay(),
    @SerializedName("tuesday") var tuesday: WorkingDay = WorkingDay(),
    @SerializedName("wednesday") var wednesday: WorkingDay = WorkingDay(),
    @SerializedName("thursday") var thursday: WorkingDay = WorkingDay(),
    @SerializedName("friday") var friday: WorkingDay = WorkingDay(),
    @SerializedName("saturday") var saturday: WorkingDay = WorkingDay(),
    @SerializedName("sunday") var sunday: WorkingDay = WorkingDay(),

    @SerializedName("feed_questions_count") var feed_questions_count: Int = 0,
    @SerializedName("feed_reviews_count") var feed_reviews_count: Int = 0,

    @SerializedName("topMenu") var topMenu: ArrayList<TopMenu> = arrayListOf(),
    @SerializedName("garageMenu") var garageMenu: ArrayList<TopMenu> = arrayListOf(),

    @SerializedName("distance") var distance: String = "",

    @SerializedName("upgradePriceStr") var upgradePriceStr: String = "",

    @SerializedName("questionsCountForMe") var questionsCountForMe: Long = 0,
    @SerializedName("questionsCount") var questionsCount: Long = 0,

    @SerializedName("supportPhone") var supportPhone: String = "",
    // the profile's link (a search result) or the link a banner names, when only that is known of it
    @SerializedName("url") var url: String = "",
    @SerializedName("provider") var provider: String = "",

    @Transient
    var isMe: Boolean = false
) : Serializable {

    // the callers set it as "me"
    var me: Boolean
        get() = isMe
        // Kotlin already gives isMe a setter named setMe on the JVM, and me would get one with the
        // same name and signature. Renaming this setter avoids that clash. Both setters write the
        // same field.
        @JvmName("setMeAlias") set(value) { isMe = value }

    // Uses the same four fields as equals, so equal profiles always hash alike. Example: id 5 with
    // an empty nickname and code gives 31·(31·(31·5 + type hash) + 0) + 0. These are mutable vars,
    // so changing any of the four while the object is a HashMap key or HashSet element leaves it
    // in the wrong bucket.
    override fun hashCode() : Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + nickname.hashCode()
        result = 31 * result + code.hashCode()
        return result
    }

    // Two profiles are equal when id, type, nickname and code match, however much the other fields
    // differ. For example, two loads of one profile with different subscriber_count values compare
    // equal. This lets a list match a fresh copy against the one it already holds.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This compares exact runtime classes, so an object of any other type, or null, is never
        // equal.
        if (javaClass != other?.javaClass) return false

        other as ProfileData

        if (id != other.id) return false
        if (type != other.type) return false
        if (nickname != other.nickname) return false
        if (code != other.code) return false

        return true
    }

    // The string includes isMe even though it is transient, so a log line still shows whether the
    // copy was marked as the user's own.
    override fun toString(): String {
        return "ProfileData(id=$id, code=$code, type=$type, state=$state, user=$user, name=$name, nickname=$nickname, " +
               "city=$city, phones=$phones, avatar=$avatar, businessCategory=$businessCategory, businessCategories=$businessCategories, " +
               "rubrics=$rubrics, questionCategories=$questionCategories, bio=$bio, link=$link, address=$address, post_count=$post_count, " +
               "subscriber_count=$subscriber_count, subscription_count=$subscription_count, canSubscribe=$canSubscribe, " +
               "canMessage=$canMessage, user_id=$user_id, last_activity_timestamp=$last_activity_timestamp, " +
               "isOnline=$isOnline, companyUrl=$companyUrl, companyCode=$companyCode, accountStatus=$accountStatus, " +
               "verified=$verified, accountType=$accountType, sell_posts_count=$sell_posts_count, sell_parts_count=$sell_parts_count, " +
               "services_count=$services_count, reviews_count=$reviews_count, rating=$rating, lat=$lat, lon=$lon, " +
               "website=$website, facebook=$facebook, instagram=$instagram, vkontakte=$vkontakte, showWorkingDays=$showWorkingDays, " +
               "monday=$monday, tuesday=$tuesday, wednesday=$wednesday, thursday=$thursday, friday=$friday, saturday=$saturday, sunday=$sunday, " +
               "feed_questions_count=$feed_questions_count, feed_reviews_count=$feed_reviews_count, topMenu=$topMenu, garageMenu=$garageMenu, " +
               "distance=$distance, upgradePriceStr=$upgradePriceStr, questionsCountForMe=$questionsCountForMe, questionsCount=$questionsCount, " +
               "supportPhone=$supportPhone, isMe=$isMe)"
    }

    // Leaves the formatting of post_count to CommonUtils.countSuffix, so a display change made
    // there reaches all three counters at once.
    fun post_count_str(): String {
        return CommonUtils.countSuffix(post_count)
    }

    // Same path as post_count_str, applied to subscriber_count.
    fun subscriber_count_str(): String {
        return CommonUtils.countSuffix(subscriber_count)
    }

    // Same path as post_count_str, applied to subscription_count.
    fun subscription_count_str(): String {
        return CommonUtils.countSuffix(subscription_count)
    }
}
