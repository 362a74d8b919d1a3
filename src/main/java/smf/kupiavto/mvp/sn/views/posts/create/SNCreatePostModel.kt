/*
 * Holds the state of a multi-page wizard that builds a vehicle post, and moves the host activity
 * forward as the user picks values. Each picked* handler writes its choice into post.car, resets
 * the fields that depend on it, and then calls nextPage on whichever of three wizard activities
 * mContext is. The dependent fields form a chain: sub type, then brand, model, generation,
 * modification, and each level clears the levels below it. onNewRootPageList chooses the page
 * sequence from carType, and the type and carType getters read their values from the host activity
 * on every access.
 */
package smf.kupiavto.mvp.sn.views.posts.create

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.tech.freak.wizardpager.model.PageList

import java.io.Serializable

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Brand
import smf.kupiavto.model.CarBody
import smf.kupiavto.model.CarEquipment
import smf.kupiavto.model.CarModification
import smf.kupiavto.model.CarState
import smf.kupiavto.model.CarSubType
import smf.kupiavto.model.City
import smf.kupiavto.model.Color
import smf.kupiavto.model.Currency
import smf.kupiavto.model.GasolineType
import smf.kupiavto.model.Generation
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Model
import smf.kupiavto.model.Post
import smf.kupiavto.model.TransmissionType
import smf.kupiavto.model.Value
import smf.kupiavto.model.WheelType
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarActivity
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardActivity
import smf.kupiavto.mvp.sn.views.posts.create.pages.commercial.pickTransportType.PickTransportTypePage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickBrand.PickBrandPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickCarState.PickCarStatePage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickCity.PickCityPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickColor.PickColorPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickColorExtra.PostCarColorExtraPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickFeatures.PickFeaturesPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickGeneration.PickGenerationPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickModel.PickModelPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickModification.PickModificationPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickObject.PickObjectPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickYear.PickYearPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.postCarStateInfo.PostCarStateInfoPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.postDescription.PostDescriptionPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.postExchange.PostExchagePage
import smf.kupiavto.mvp.sn.views.posts.create.pages.postPhotos.PostPhotosPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.postPrice.PostPricePage
import smf.kupiavto.mvp.sn.views.posts.create.pages.postSettings.PostSettingsPage
import smf.kupiavto.utils.wizard.ValidatedModel

/**
 * Serializable wizard model whose mContext comes from ValidatedModel. Every navigation call casts
 * mContext to one of three activities, so the model only works while hosted by
 * SNCreatePostActivity, CreateCarQuestionWizardActivity or SNCreateCarActivity.
 */
open class SNCreatePostModel(context: Context): ValidatedModel(context), Serializable {

    var photos: ArrayList<Value> = ArrayList()
    /**
     * Post that the picked* handlers fill in step by step. It is a var, so replacing it swaps the
     * whole draft the pages write into.
     */
    var post: Post = Post()
    /**
     * exchangePost and auctionPost are separate Post instances held by val references, so pages
     * can change their contents but not replace them.
     */
    val exchangePost = Post()
    val auctionPost = Post()
    var uploadedImageCode: ArrayList<Value> = arrayListOf()
    /**
     * Updated by pickedCity from the chosen city's country, so observers of this LiveData see the
     * currency change whenever the city changes.
     */
    var currency: MutableLiveData<Currency> = MutableLiveData()
    var newCarSelect = false

    var updatingGrnz = false


    /**
     * Uses the same three-way dispatch as the picked* handlers. A context that is neither of the
     * first two activities is cast to SNCreateCarActivity, and the cast throws for any other type.
     */
    fun skipToManual() {
        if (mContext is SNCreatePostActivity) {
            (mContext as SNCreatePostActivity).jumpToManualPage()
        } else  if (mContext is CreateCarQuestionWizardActivity) {
            (mContext as CreateCarQuestionWizardActivity).jumpToManualPage()
        } else {
            (mContext as SNCreateCarActivity).jumpToManualPage()
        }
    }

    /**
     * Both of the first two CarSubType arguments take it.id. Choosing a sub type invalidates brand
     * and everything below it. For example, a brand picked before going back and changing the sub
     * type is replaced by an empty Brand.
     */
    fun pickedSubType(it: Lists) {
        post.car.subCarType =
            CarSubType(
                it.id,
                it.id,
                it.code,
                title = it.title
            )
        // Empty instances rather than null are used for the cleared levels, so later reads of
        // post.car.brand and the fields below it need no null checks.
        post.car.brand = Brand()
        post.car.model = Model()
        post.car.generation = Generation()
        post.car.modification = CarModification()
        if (mContext is SNCreatePostActivity) {
            (mContext as SNCreatePostActivity).nextPage()
        } else if (mContext is CreateCarQuestionWizardActivity) {
            (mContext as CreateCarQuestionWizardActivity).nextPage()
        } else {
            (mContext as SNCreateCarActivity).nextPage()
        }
    }

    /**
     * The city is stored on both the car and the post, so each holds the same City.
     */
    fun pickedCity(it: City) {
        post.car.city = it
        post.city = it
        // Setting .value requires the main thread under LiveData rules, and it notifies active
        // observers at once.
        currency.value = it.country.currency

        if (mContext is SNCreatePostActivity) {
            (mContext as SNCreatePostActivity).nextPage()
        } else if (mContext is CreateCarQuestionWizardActivity) {
            (mContext as CreateCarQuestionWizardActivity).nextPage()
        } else {
            (mContext as SNCreateCarActivity).nextPage()
        }
    }

    /**
     * Stores only the identifier and title of the chosen state. Nothing else is reset, because no
     * other field in this class depends on car state.
     */
    fun pickedCarState(it: Lists) {
        post.car.carState = CarState(it.identifier,it.title)
        if (mContext is SNCreatePostActivity) {
            (mContext as SNCreatePostActivity).nextPage()
        } else if (mContext is CreateCarQuestionWizardActivity) {
            (mContext as CreateCarQuestionWizardActivity).nextPage()
        } else {
            (mContext as SNCreateCarActivity).nextPage()
        }
     }

    /**
     * Brand is built from identifier, title, Russian title and icon. Model, generation and
     * modification are reset next, because they belong to the previous brand.
     */
    fun pickedBrand(it: Lists) {
        post.car.brand = Brand(
            it.identifier,
            title = it.title,
            titleRu = it.title_ru,
            icon = it.icon
        )
        post.car.model = Model()
        post.car.generation = Generation()
        post.car.modification = CarModification()
        if (mContext is SNCreatePostActivity) {
            (mContext as SNCreatePostActivity).nextPage()
        } else if (mContext is CreateCarQuestionWizardActivity) {
            (mContext as CreateCarQuestionWizardActivity).nextPage()
        } else {
            (mContext as SNCreateCarActivity).nextPage()
        }
    }

    /**
     * Carries the list item's brand into the Model. Generation and modification are cleared
     * because they are specific to the old model.
     */
    fun pickedModel(it: Lists) {
        post.car.model = Model(it.identifier,title = it.title,titleRu = it.title_ru,brand = it.brand)
        post.car.generation = Generation()
        post.car.modification = CarModification()
        if (mContext is SNCreatePostActivity) {
            (mContext as SNCreatePostActivity).nextPage()
        } else if (mContext is CreateCarQuestionWizardActivity) {
            (mContext as CreateCarQuestionWizardActivity).nextPage()
        } else {
            (mContext as SNCreateCarActivity).nextPage()
        }
    }

    /**
     * Copies display and Russian titles and the parent model into the new Generation before the
     * year range is parsed.
     */
    fun pickedGeneration(value: Lists) {
        post.car.generation = Generation(
            value.identifier,
            title = value.title,
            displayTitle = value.displayTitle,
            titleRu = value.title_ru,
            model = value.model
        )

        // Any conversion exception is swallowed. If yearFrom converts but yearTo throws, yearFrom
        // keeps the new value and yearTo keeps whatever the Generation constructor set.
        try {
            post.car.generation.yearFrom = value.yearFrom.toInt()
            post.car.generation.yearTo = value.yearTo.toInt()
        } catch (e: Exception) {}
        // Cleared after the years so a modification from the previous generation never survives a
        // new generation choice.
        post.car.modification = CarModification()

        if (mContext is SNCreatePostActivity) {
            (mContext as SNCreatePostActivity).nextPage()
        } else if (mContext is CreateCarQuestionWizardActivity) {
            (mContext as CreateCarQuestionWizardActivity).nextPage()
        } else {
            (mContext as SNCreateCarActivity).nextPage()
        }
    }

    /**
     * Handles all four PickObjectPage steps: body, engine, drive and gearbox.
     */
    fun pickedFormObject(value: Lists, type: ObjectType) {
        // Modification is cleared for every object type, even unmatched ones, because a
        // modification is chosen after these four pages in the car sequence and must match them.
        post.car.modification = CarModification()

        // ObjectType values other than the four listed store nothing, but the wizard still
        // advances.
        when (type) {
            ObjectType.CAR_BODY -> post.car.carBody = CarBody(value.identifier,value.title)
            ObjectType.GASOLINE_TYPE -> post.car.gasolineType = GasolineType(value.identifier,value.title)
            ObjectType.WHEEL_TYPE -> post.car.wheelType = WheelType(value.identifier,value.title)
            ObjectType.TRANSMISSION_TYPE ->post.car.transmissionType = TransmissionType(value.identifier,value.title)

            else -> {
            }
        }
        if (mContext is SNCreatePostActivity) {
            (mContext as SNCreatePostActivity).nextPage()
        } else if (mContext is CreateCarQuestionWizardActivity) {
            (mContext as CreateCarQuestionWizardActivity).nextPage()
        } else {
            (mContext as SNCreateCarActivity).nextPage()
        }
    }

    fun pickedYear(it: Lists) {
        // Stores only the identifier. Generation yearFrom and yearTo are not used to check it
        // here.
        post.car.year = it.identifier
        if (mContext is SNCreatePostActivity) {
            (mContext as SNCreatePostActivity).nextPage()
        } else if (mContext is CreateCarQuestionWizardActivity) {
            (mContext as CreateCarQuestionWizardActivity).nextPage()
        } else {
            (mContext as SNCreateCarActivity).nextPage()
        }
     }

    /**
     * Sets equipment without clearing any other field.
     */
    fun pickedEquipment(it: Lists) {
        post.car.equipment = CarEquipment(
            it.identifier,
            title = it.title
        )
        if (mContext is SNCreatePostActivity) {
            (mContext as SNCreatePostActivity).nextPage()
        } else if (mContext is CreateCarQuestionWizardActivity) {
            (mContext as CreateCarQuestionWizardActivity).nextPage()
        } else {
            (mContext as SNCreateCarActivity).nextPage()
        }
     }

    /**
     * Stores the base colour. In the car sequence, the extra colour details page follows this one.
     */
    fun pickedColor(value: Lists) {
        post.car.color = Color(
            value.identifier,
            title = value.title
        )
        if (mContext is SNCreatePostActivity) {
            (mContext as SNCreatePostActivity).nextPage()
        } else if (mContext is CreateCarQuestionWizardActivity) {
            (mContext as CreateCarQuestionWizardActivity).nextPage()
        } else {
            (mContext as SNCreateCarActivity).nextPage()
        }
    }

    /**
     * Builds the modification from identifier, title and volume.
     */
    fun pickedModification(it: Lists) {
        post.car.modification = CarModification(it.identifier,it.title,volume = it.volume)
        // Copies the modification's volume onto the car, so post.car.volume matches the latest
        // modification. A later modification choice overwrites it.
        post.car.volume = post.car.modification.volume
        if (mContext is SNCreatePostActivity) {
            (mContext as SNCreatePostActivity).nextPage()
        } else if (mContext is CreateCarQuestionWizardActivity) {
            (mContext as CreateCarQuestionWizardActivity).nextPage()
        } else {
            (mContext as SNCreateCarActivity).nextPage()
        }
    }


    /**
     * Builds the page list in the order the wizard shows it. Because each handler calls nextPage,
     * this order decides which resets happen before which picks. For carType COMMERCIAL or
     * MOTORBIKE the list has 12 pages, starting with a transport type page, and it has no
     * generation, object, modification, feature or exchange pages. Any other value, such as the
     * default AUTOMOBILE, gives 25 pages, including four PickObjectPage and six PickFeaturesPage
     * steps.
     */
    override fun onNewRootPageList(): PageList {
        // Cast without a type check, so building the page list requires an SNCreatePostActivity
        // host. A different host throws here before any page is created.
        type = (mContext as SNCreatePostActivity).postType
        // Commercial transport and motorbikes use a shorter wizard than cars
        return when(carType) {
            "COMMERCIAL", "MOTORBIKE" -> PageList(
                PickTransportTypePage(this,AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_transport)),
                PickBrandPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_marka_transporta)),
                PickModelPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_modeli_transporta)),
                PickYearPage(this,AvtoVseApplication.cx.resources.getString(R.string.perform_year)),
                PickCityPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_gorod)),
                PickCarStatePage(this,AvtoVseApplication.cx.resources.getString(R.string.a_sostoyanie_transporta)),
                PostCarStateInfoPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_probeg_i_parametry_transporta)),
                PickColorPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_tsvet_transporta)),
                PostDescriptionPage(this,AvtoVseApplication.cx.resources.getString(R.string.field_desc)),
                PostPricePage(this,AvtoVseApplication.cx.resources.getString(R.string.a_stoimosti)),
                PostPhotosPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_transporta)),
                PostSettingsPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_nastroyka_obiyavleniya))
            )

            else ->  PageList(
                PickBrandPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_marka_avtomobilya)),
                PickModelPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_modeli_avtomobilya)),
                PickGenerationPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_pokolenie_avtomobilya)),
                PickYearPage(this,AvtoVseApplication.cx.resources.getString(R.string.perform_year)),
                PickObjectPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_kuzov),ObjectType.CAR_BODY),
                PickObjectPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_dvigateli),ObjectType.GASOLINE_TYPE),
                PickObjectPage(this,AvtoVseApplication.cx.resources.getString(R.string.perform_privod),ObjectType.WHEEL_TYPE),
                PickObjectPage(this,AvtoVseApplication.cx.resources.getString(R.string.karobka),ObjectType.TRANSMISSION_TYPE),
                PickModificationPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_modifikatsiya_avto)),
                PickColorPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_tsvet_avto)),
                PostCarColorExtraPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_dopolnitelino_po_tsvetu_avto)),
                PickFeaturesPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_harakteristiki_avto),FeatureType.COMMON),
                PickFeaturesPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_naruzhnaya_komplektatsiya),FeatureType.EXTERIOR),
                PickFeaturesPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_komlektatsiya_salona),FeatureType.INTERIOR),
                PickFeaturesPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_zvuk__mulitimedia),FeatureType.MEDIA),
                PickFeaturesPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_optika),FeatureType.OPTICS),
                PickFeaturesPage(this,AvtoVseApplication.cx.resources.getString(R.string.dopolnitelno),FeatureType.ADDITIONAL),
                PickCityPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_gorod)),
                PostCarStateInfoPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_probeg_i_parametry_avto)),
                PickCarStatePage(this,AvtoVseApplication.cx.resources.getString(R.string.a_sostoyanie_avto)),
                PostPricePage(this,AvtoVseApplication.cx.resources.getString(R.string.a_stoimosti_avto)),
                PostDescriptionPage(this,AvtoVseApplication.cx.resources.getString(R.string.field_desc)),
                PostPhotosPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_avto)),
                PostExchagePage(this,""),
                PostSettingsPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_nastroyki_obiyavleniya))
            )

        }

    }


    /**
     * The getter ignores the backing field and returns the host activity's postType on every read.
     * The PRODAM default and any value stored through the setter are therefore never returned.
     */
    var type: Int = AvtoVseApplication.PRODAM
        get() {
            // Casts unconditionally, so reading type under CreateCarQuestionWizardActivity or
            // SNCreateCarActivity throws.
            return (mContext as SNCreatePostActivity).postType
        }
        set(value) {
            field = value
        }

    /**
     * Like type, the getter reads the value from the host activity on every access, so the
     * AUTOMOBILE default and setter-stored values never reach callers. For example, an activity
     * carType of MOTORBIKE selects the 12-page list in onNewRootPageList.
     */
    var carType: String = "AUTOMOBILE"
        get() {
            // Uses the same three-way dispatch as the handlers, with SNCreateCarActivity assumed
            // for any context that is not one of the first two.
            return  when (mContext) {
                is SNCreatePostActivity -> (mContext as SNCreatePostActivity).carType
                is CreateCarQuestionWizardActivity ->  (mContext as CreateCarQuestionWizardActivity).carType
                else -> (mContext as SNCreateCarActivity).carType
            }
        }
        set(value) {
            field = value
        }
}
