/*
 * Builds the page sequence for the car review wizard and holds the answers those pages collect:
 * review texts, five ratings, photos, uploaded image codes and a Post. Type and car type are read
 * from the hosting CreateCarReviewWizardActivity, so mContext must be that activity or the casts
 * throw. onNewRootPageList chooses which pages the wizard gets based on the car type.
 */
package smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard

import android.content.Context
import com.tech.freak.wizardpager.model.PageList
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Post
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.post.wizard.pages.carDetails.ReviewCarDetailsPage
import smf.kupiavto.mvp.post.wizard.pages.carModel.ReviewCarModelPage
import smf.kupiavto.mvp.post.wizard.pages.carPhotos.ReviewCarPhotosPage
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carGeneralnfoPage.ReviewGeneralInfoPage
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carInfoPage.ReviewInfoPage
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carRatingPage.ReviewRatingPage
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carTechDetails.ReviewCarTechDetailsPage
import smf.kupiavto.utils.wizard.ValidatedModel

class CreateCarReviewWizardModel(context: Context) : ValidatedModel(context) {
    // Reads always come from the hosting activity; the stored value is only written
    var type: Int = 3
        get() = (mContext as CreateCarReviewWizardActivity).postType

    /**
     * As with type, the getter ignores the stored value and returns the activity's carType. The
     * string initializer only seeds the backing field.
     */
    var carType: String = "AUTOMOBILE"
        get() = (mContext as CreateCarReviewWizardActivity).carType

    var photos = ArrayList<Value>()
    var post = Post()
    var updatingGrnz = false
    var newCarSelect = false

    var plusText = ""
    var minusText = ""
    var repairText = ""
    var descriptionText = ""

    /**
     * The five ratings start at 0f, so any rating that is never set stays zero.
     */
    var ratingExterior = 0f
    var ratingInterior = 0f
    var ratingSafety = 0f
    var ratingRoad = 0f
    var ratingReliability = 0f



    val exchangePost = Post()
    val auctionPost = Post()

    var uploadedImageCode = ArrayList<Value>()

    override fun onNewRootPageList(): PageList {
        type = (mContext as CreateCarReviewWizardActivity).postType
        // This local value shadows the carType property and reads the activity directly.
        val carType = (mContext as CreateCarReviewWizardActivity).carType

        // For "COMMERCIAL" or "MOTORBIKE" the list is empty, so the wizard gets no pages. Any
        // other value, such as "AUTOMOBILE", gets all seven pages.
        return if (carType == "COMMERCIAL" || carType == "MOTORBIKE") {
            PageList()
        }else{
            // The order here is the step order: model, tech details, car details, info, general
            // info, photos, rating. Titles come from the application context's resources, not from
            // mContext.
            PageList(
                ReviewCarModelPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_informatsiya_pro_avto)),
                ReviewCarTechDetailsPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_tehnicheskie_parametry)),
                ReviewCarDetailsPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_region)),
                ReviewInfoPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_plyusy_i_minusy)),
                ReviewGeneralInfoPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_obschiy_otzyv)),
                ReviewCarPhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_avto)),
                ReviewRatingPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_dayte_otsenku_avto))

            )

        }



    }
}
