/*
 * Holds the state of one timeline row: an id and a row type, plus optional payloads such as a feed
 * post, a chosen car, a notification, profile and garage data, a suggestion, menu entries and
 * upload progress. Most fields are mutable vars, so a row can be updated in place. Equality and
 * hashing use only the id and the type, so a row keeps its identity while its payloads and flags
 * change.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import java.io.Serializable

import smf.kupiavto.model.Car
import smf.kupiavto.model.Notification
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostType
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SuggestItem
import smf.kupiavto.mvp.sn.models.TopMenuItem

data class TimelineItem(val id: Long,
                        val feedPost: FeedPost? = null,
                        var selectedCar: Car? = null,
                        var selectedCarIndex: Int = 0,
                        var notification: Notification? = null,
                        var userProfileData: ProfileData = ProfileData(),
                        var userGarage: List<Car> = mutableListOf(),
                        var suggest: SuggestItem? = null,
                        var userTopMenu:List<TopMenuItem> = mutableListOf(),
                        var type:TimelineItemType = TimelineItemType.FEED_POST,
                        var isLoading:Boolean = true,
                        var uploadingFeedPost: FeedPost? = null,
                        var isUploading: Boolean = false,
                        var feedPostType: FeedPostType = FeedPostType.POST,
                        var carQuestionFilter: CarQuestionFilterDto = CarQuestionFilterDto(),
                        var notificationsCount:Int = 0,
) : Serializable {

    /**
     * Two items are equal when both id and type match, whatever their other fields hold. For
     * example, a FEED_POST and a SUGGEST row that share id 5 are different items.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other gives a null javaClass, so the comparison fails and false is returned; a
        // subclass instance is also never equal.
        if (other?.javaClass != javaClass) return false

        other as TimelineItem

        if (id != other.id) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Hashes the same two fields as equals, so items that are equal always share a hash: 31 *
     * id.hashCode() + type.hashCode().
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    /**
     * Prints all sixteen properties, including the ones that equals ignores.
     */
    override fun toString(): String {
        return "TimelineItem(id=$id, feedPost=$feedPost, selectedCar=$selectedCar, selectedCarIndex=$selectedCarIndex, " +
                "notification=$notification, userProfileData=$userProfileData, userGarage=$userGarage, suggest=$suggest, " +
                "userTopMenu=$userTopMenu, type=$type, isLoading=$isLoading, uploadingFeedPost=$uploadingFeedPost, " +
                "isUploading=$isUploading, feedPostType=$feedPostType, carQuestionFilter=$carQuestionFilter, " +
                "notificationsCount=$notificationsCount)"
    }
}
