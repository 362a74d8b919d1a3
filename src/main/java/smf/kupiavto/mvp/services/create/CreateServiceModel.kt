/*
 * Holds the state of the create-service wizard and defines its pages, all tied to the hosting
 * CreateServiceActivity. It supplies four root pages in a fixed order: rubric, brands,
 * description, then photos. Page advancing and the car type are forwarded to the activity, so the
 * model works only when its context is that activity.
 */
package smf.kupiavto.mvp.services.create

import android.content.Context
import com.tech.freak.wizardpager.model.PageList
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Service
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.ServiceDescriptionPage
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.ServicePhotosPage
import smf.kupiavto.mvp.services.create.pages.pickBrands.PickBrandsPage
import smf.kupiavto.mvp.services.create.pages.pickRubric.PickRubricPage
import smf.kupiavto.utils.wizard.ValidatedModel

class CreateServiceModel(val context: Context) : ValidatedModel(context) {
    var service = Service()

    var photos = ArrayList<Value>()

    // Always read from the hosting activity; the stored value is only written
    var carType = "AUTOMOBILE"
        get() = (mContext as CreateServiceActivity).carType

    /**
     * Casts the context, so this throws ClassCastException if the model was built with any other
     * Context.
     */
    fun nextPage() {
        (context as CreateServiceActivity).nextPage()
    }

    override fun onNewRootPageList(): PageList {

        // Page titles come from the application context rather than the one passed in; each page
        // receives this model.
        return PageList(
                PickRubricPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_rubriku)),
                PickBrandsPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_obsluzhivaemye_marki)),
                ServiceDescriptionPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_opishite_vashu_uslugu)),
                ServicePhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_foto_uslugi))
        )
    }

}
