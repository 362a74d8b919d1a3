/*
 * Holds the answers for a step-by-step wizard that builds a car question, reusing the car-picking
 * pages of SNCreatePostModel and adding question-specific pages after them. Pages receive this
 * model and write their choices into its fields through the plain setters; the category page
 * instead calls pickedPartsCategory, which both stores the choice and moves the wizard forward.
 * The fields start empty, false or as a fresh PartsCategory until a page fills them.
 */
package smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion

import android.content.Context

import com.tech.freak.wizardpager.model.PageList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.mvp.post.wizard.pages.carPhotos.QuestionCarPhotosPage
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.pages.pickCategory.PickQuestionCategoryPage
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.pages.questionInfo.QuestionInfoPage
import smf.kupiavto.mvp.sn.views.posts.create.ObjectType
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickBrand.PickBrandPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickCity.PickCityPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickGeneration.PickGenerationPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickModel.PickModelPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickModification.PickModificationPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickObject.PickObjectPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickYear.PickYearPage

class CreateCarQuestionWizardModel(context: Context) : SNCreatePostModel(context) {

    /**
     * The JvmName renames keep the property accessors from clashing on the JVM with the explicit
     * getQuestionText/setQuestionText methods below, which would otherwise have the same
     * signatures; the same holds for the other three fields.
     */
    @get:JvmName("questionTextValue") @set:JvmName("questionTextValue")
    var questionText = ""

    /**
     * False until a page calls setParts; nothing in this class reads it except getParts.
     */
    @get:JvmName("partsValue") @set:JvmName("partsValue")
    var parts = false
    @get:JvmName("partsCategoryValue") @set:JvmName("partsCategoryValue")
    var partsCategory = PartsCategory()
    @get:JvmName("vinValue") @set:JvmName("vinValue")
    var vin = ""

    /**
     * Builds the fixed order of thirteen pages: car identity first, then four PickObjectPage steps
     * that differ only by ObjectType, then the question category, info, photos and finally the
     * city. Titles come from the application-wide AvtoVseApplication.cx resources, not from the
     * constructor's context.
     */
    override fun onNewRootPageList(): PageList {
        return PageList(
                PickBrandPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_marka_avtomobilya)),
                PickModelPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_modeli_avtomobilya)),
                PickGenerationPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_pokolenie_avtomobilya)),
                PickYearPage(this, AvtoVseApplication.cx.resources.getString(R.string.perform_year)),
                PickObjectPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_kuzov), ObjectType.CAR_BODY),
                PickObjectPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_dvigateli), ObjectType.GASOLINE_TYPE),
                PickObjectPage(this, AvtoVseApplication.cx.resources.getString(R.string.perform_privod), ObjectType.WHEEL_TYPE),
                PickObjectPage(this, AvtoVseApplication.cx.resources.getString(R.string.karobka), ObjectType.TRANSMISSION_TYPE),
                PickModificationPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_modifikatsiya_avto)),
                PickQuestionCategoryPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_kategoriyu_voprosa)),
                QuestionInfoPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_informatsiya)),
                QuestionCarPhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii)),
                PickCityPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_gorod_poiska))
        )
    }

    fun getPartsCategory(): PartsCategory {
        return this.partsCategory
    }

    fun getQuestionText(): String {
        return this.questionText
    }

    fun getVin(): String {
        return this.vin
    }

    /**
     * Requires mContext to be a CreateCarQuestionWizardActivity; any other context makes the cast
     * throw ClassCastException after the category has already been stored.
     */
    fun pickedPartsCategory(partsCategory: PartsCategory) {
        this.partsCategory = partsCategory
        (mContext as CreateCarQuestionWizardActivity).nextPage()
    }

    fun setParts(parts: Boolean) {
        this.parts = parts
    }

    fun getParts(): Boolean {
        return this.parts
    }

    /**
     * Unlike pickedPartsCategory, this only stores the value and leaves the current page
     * unchanged.
     */
    fun setPartsCategory(partsCategory: PartsCategory) {
        this.partsCategory = partsCategory
    }

    fun setQuestionText(questionText: String) {
        this.questionText = questionText
    }

    fun setVin(vin: String) {
        this.vin = vin
    }
}
