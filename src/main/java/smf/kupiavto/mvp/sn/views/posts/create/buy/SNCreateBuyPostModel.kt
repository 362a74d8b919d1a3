/*
 * Holds the state of a multi-page wizard that creates a buy post, and builds its five pages. The
 * hosting activity is reached through mContext. Post type and car type are read from it on every
 * access. Page callbacks such as pickedCity write into post and then ask the host to move forward.
 * The currency is exposed as LiveData so pages can follow the currency of the picked city's
 * country.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.tech.freak.wizardpager.model.PageList

import java.io.Serializable

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.City
import smf.kupiavto.model.Currency
import smf.kupiavto.model.Post
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarActivity
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardActivity
import smf.kupiavto.mvp.sn.views.posts.create.buy.pages.buyModification.PickBuyModificationPage
import smf.kupiavto.mvp.sn.views.posts.create.buy.pages.buyPrice.PostBuyPricePage
import smf.kupiavto.mvp.sn.views.posts.create.buy.pages.buySettings.PostBuySettingsPage
import smf.kupiavto.mvp.sn.views.posts.create.buy.pages.pickCity.PickCityPage
import smf.kupiavto.mvp.sn.views.posts.create.buy.pages.pickGenerations.PickGenerationsPage
import smf.kupiavto.utils.wizard.ValidatedModel

class SNCreateBuyPostModel(context: Context) : ValidatedModel(context), Serializable {

    var updatingGrnz: Boolean = false


    /**
     * The getter ignores the backing field and reads postType from the host each time, so a host
     * that is not SNCreateBuyPostActivity throws ClassCastException.
     */
    var type: Int = 1
         get() =  (mContext as SNCreateBuyPostActivity).postType

    // The car type is taken from whichever wizard activity hosts this model
    var carType: String = "AUTOMOBILE"
        get() = when (mContext) {
            is SNCreateBuyPostActivity -> (mContext as SNCreateBuyPostActivity).carType
            is CreateCarQuestionWizardActivity -> (mContext as CreateCarQuestionWizardActivity).carType
            else -> (mContext as SNCreateCarActivity).carType
        }


    var post = Post()
    val exchangePost = Post()
    val auctionPost = Post()
    var uploadedImageCode = arrayListOf<Value>()
    var currency: MutableLiveData<Currency> = MutableLiveData()

    /**
     * Page order is city, generations, modification, price, settings. Titles come from the
     * application's resources rather than mContext.
     */
    override fun onNewRootPageList(): PageList {
        type = (mContext as SNCreateBuyPostActivity).postType
        return PageList(
                PickCityPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_gorod)),
                PickGenerationsPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_interesting_generations)),
                PickBuyModificationPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_dop_parametry)),
                PostBuyPricePage(this, AvtoVseApplication.cx.resources.getString(R.string.a_price)),
                PostBuySettingsPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_nastroyki_obiyavleniya))

        )
    }

    /**
     * Stores the city on both the car and the post and publishes that country's currency to
     * observers. It then advances the host, casting any host it does not recognise to
     * SNCreateCarActivity.
     */
    fun pickedCity(city: City) {
        post.car.city = city
        post.city = city
        currency.value = city.country.currency
        when (mContext) {
            is SNCreateBuyPostActivity -> (mContext as SNCreateBuyPostActivity).nextPage()
            is CreateCarQuestionWizardActivity -> (mContext as CreateCarQuestionWizardActivity).nextPage()
            else -> (mContext as SNCreateCarActivity).nextPage()
        }
    }


    var photos = arrayListOf<Value>()
    var newCarSelect = false
}
