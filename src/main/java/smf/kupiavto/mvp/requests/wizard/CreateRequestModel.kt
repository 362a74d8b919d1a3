/*
 * Builds the ordered page list for the request-creation wizard and holds the data those pages
 * share while the user fills them in. Which pages appear depends on the type and service getters,
 * which read the hosting CreateRequestActivity. Each page receives this model, so the request
 * object, parameter map, photo list and flags below are where pages exchange state. The model must
 * be created with a CreateRequestActivity as its context, or reading type or service throws
 * ClassCastException.
 */
package smf.kupiavto.mvp.requests.wizard

import android.content.Context
import com.tech.freak.wizardpager.model.PageList
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.ObjectPerfomer
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.garage.wizard.carGrnz.CarVinPage
import smf.kupiavto.mvp.garage.wizard.carGrnz.RequestCarGrnzPage
import smf.kupiavto.mvp.post.wizard.pages.carPhotos.RequestPhotosPage
import smf.kupiavto.mvp.post.wizard.pages.postInfo.RequestDescriptionPage
import smf.kupiavto.mvp.post.wizard.pages.postSettings.RequestSettingsPage
import smf.kupiavto.mvp.requests.wizard.pages.carModel.RequestCarModelPage
import smf.kupiavto.mvp.requests.wizard.pages.requestForm.RequestFormPage
import smf.kupiavto.mvp.requests.wizard.pages.requestInfo.RequestInfoPage
import smf.kupiavto.utils.wizard.ValidatedModel

// Модель страниц. Они добавляются в порядке в котором вызываются конструкторы

class CreateRequestModel(context: Context) : ValidatedModel(context) {

    // The getter reads the activity's value; the setter only updates the local field
    var type: String = "parts"
        get() = (this.mContext as CreateRequestActivity).type

    /**
     * Picks one of three fixed sequences: type "parts" gives eight pages ending with
     * RequestSettingsPage. Any other type with service "insurance" gives three pages. Anything
     * else gives seven pages. Page titles come from string resources through
     * AvtoVseApplication.cx, not through mContext.
     */
    override fun onNewRootPageList(): PageList {
        // Kotlin == on strings compares content, so any "parts" value read from the activity
        // matches.
        if (type == "parts") {
            return PageList(
                    RequestDescriptionPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_opisanie_zayavki)),
                    RequestInfoPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_region)),
                    RequestFormPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_dopolnitelinye_dannye)).injectModel(this),
                    RequestCarGrnzPage(this, AvtoVseApplication.cx.resources.getString(R.string.choose_auto)),
                    RequestCarModelPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_osnovnaya_informatsiya)),
                    CarVinPage(this,AvtoVseApplication.cx.resources.getString(R.string.a_vin_kod_avto)),
                    RequestPhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii)),
                    RequestSettingsPage(this, AvtoVseApplication.cx.resources.getString(R.string.dopolnitelno))
            )
        } else {
            // Only reached for a type other than "parts". For example, type "service" with service
            // "insurance" yields region, car, then description.
            if (service == "insurance"){
                return PageList(
                        RequestInfoPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_region)),
                        RequestCarGrnzPage(this, AvtoVseApplication.cx.resources.getString(R.string.choose_auto)),
                        RequestDescriptionPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_opisanie_zayavki))
                )
            } else {
                // Same order as the "parts" list, but without the settings page.
                return PageList(
                        RequestDescriptionPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_opisanie_zayavki)),
                        RequestInfoPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_region)),
                        RequestFormPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_dopolnitelinye_dannye)).injectModel(this),
                        RequestCarGrnzPage(this, AvtoVseApplication.cx.resources.getString(R.string.choose_auto)),
                        RequestCarModelPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_osnovnaya_informatsiya)),
                        CarVinPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vin_kod_avto)),
                        RequestPhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii))
                )
            }
        }
    }

    // The getter reads the activity's value; the setter only updates the local field
    var service: String = "service"
        get() = (this.mContext as CreateRequestActivity).service

    /**
     * Request object shared by all pages of this model.
     */
    var request = ObjectPerfomer()

    /**
     * Parameters collected for sending. Values may be null, which HashMap accepts.
     */
    var sendRequestApi = HashMap<String, Any?>()

    // Фотографии, добавленные к заказу
    var photos: MutableList<Value> = ArrayList()

    /**
     * Both flags start false and are only stored here.
     */
    var sendRequestToService: Boolean = false
    var updatingGrnz: Boolean = false
}
