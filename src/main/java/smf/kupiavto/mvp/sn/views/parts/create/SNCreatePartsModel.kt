/*
 * Holds the state of the parts-listing wizard and decides which pages it shows. The wizard asks
 * onNewRootPageList for its six pages, choosing some titles by the vehicle type that the hosting
 * activity reports through carType. The pick pages call pickedCity and pickedPartsCategory. These
 * write the choice into the shared parts object and then move the activity to the next page, so
 * the model's context must be an SNCreatePartsActivity or the cast throws.
 */
package smf.kupiavto.mvp.sn.views.parts.create

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.tech.freak.wizardpager.model.PageList

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.City
import smf.kupiavto.model.Currency
import smf.kupiavto.model.Parts
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.CreatePartsDescriptionPage
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.CreatePartsMainPage
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.PickPartsGenerationPage
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.PickPartsPhotosPage
import smf.kupiavto.mvp.sn.views.parts.create.pages.pickCity.PickCityPage
import smf.kupiavto.mvp.sn.views.parts.create.pages.pickPartsCategory.PickPartsCategoryPage
import smf.kupiavto.utils.wizard.ValidatedModel

/**
 * Every page built here is given this model, so parts, photos and currency are the state that all
 * pages read and write.
 */
open class SNCreatePartsModel(context: Context) : ValidatedModel(context) {
    var photos = ArrayList<Value>()
    var parts = Parts()
    /**
     * Kept as LiveData so pages can observe the currency; it holds no value until a city is
     * picked.
     */
    var currency = MutableLiveData<Currency>()
    // Read from the hosting activity; the stored value is only written by the setter
    var carType: String = "AUTOMOBILE"
        get() = (mContext as SNCreatePartsActivity).carType

    override fun onNewRootPageList(): PageList {
        // This is an exact string match, so any other value, such as a lower-case one, takes the
        // else branch. Both branches give the same six page types in the same order and differ
        // only in two title resources.
        if (carType == "AUTOMOBILE"){
            return PageList( // Тип транспорта: Автомобиль
                // pos 1
                PickPartsCategoryPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_kategoriyu_zapchastey)),
                // pos 2
                CreatePartsMainPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_osnovnye_dannye)),
                // 3
                CreatePartsDescriptionPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_opisanie_obiyavleniya)),
                // 4
                PickPartsGenerationPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_pokoleniya_avto)),
                // 5
                PickCityPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vybor_goroda)),
                // 6
                PickPartsPhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_zapchasti))

            )
        }else{
            return PageList(
                // pos 1
                PickPartsCategoryPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_kategoriyu_zapchastey)),
                // pos 2
                CreatePartsMainPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_osnovnye_dannye)),
                // 3
                CreatePartsDescriptionPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_osnovnye_dannye)),
                // 4
                PickPartsGenerationPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_podhodyaschiy_transport)),
                // 5
                PickCityPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vybor_goroda)),
                // 6
                PickPartsPhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_zapchasti))
            )
        }

    }

    fun pickedCity(city: City) {
        this.parts.city = city
        // The currency follows the picked city's country. City and currency are both set before
        // nextPage so the following pages see them, and LiveData's value setter must run on the
        // main thread.
        currency.value = city.country.currency
        (mContext as SNCreatePartsActivity).nextPage()
    }

    fun pickedPartsCategory(partsCategory: PartsCategory) {
        // The category is stored before advancing, so the next page can read it.
        this.parts.partsCategory = partsCategory
        (mContext as SNCreatePartsActivity).nextPage()
    }

}
