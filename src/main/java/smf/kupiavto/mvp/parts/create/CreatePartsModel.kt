/*
 * Holds the state of the add-part wizard: the Parts being built and its photo list live here, and
 * each wizard page is constructed with this model. onNewRootPageList creates the three pages in a
 * fixed order (main info, car generations, photos), and that order is the order of steps in the
 * wizard.
 */
package smf.kupiavto.mvp.parts.create

import android.content.Context
import com.tech.freak.wizardpager.model.PageList
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Parts
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.PartsCarModelPage
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.PartsMainInfoPage
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.PartsPhotosPage
import smf.kupiavto.utils.wizard.ValidatedModel

// Мастер «Добавить запчасть» (CreatePartsActivity): основные данные, подходящие авто и город, фотографии
class CreatePartsModel(val context: Context) : ValidatedModel(context) {
    var parts = Parts()

    var photos: MutableList<Value> = ArrayList()

    // Always read from the hosting activity; the stored value is only written
    var carType = "AUTOMOBILE"
        get() = (mContext as CreatePartsActivity).carType

    /**
     * Page titles are read from the application context's resources, not from the model's own
     * context.
     */
    override fun onNewRootPageList(): PageList {
        return PageList(
                PartsMainInfoPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_osnovnye_dannye)),
                PartsCarModelPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_pokoleniya_avto)),
                PartsPhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_zapchasti))
        )
    }
}
