/*
 * Builds the root page list of the car creation wizard and picks the pages from the car type held
 * by the owning activity. Commercial vehicles and motorbikes get a short five-page path: transport
 * type, brand, model, year and important dates. Any other type gets a twelve-page path with no
 * transport type page; it adds generation, four object choices (body, engine, drive and gearbox),
 * modification, technical numbers and photos. Every page receives this model and a title string
 * from the application-wide resources.
 */
package smf.kupiavto.mvp.garage.modificationWizard

import android.content.Context

import com.tech.freak.wizardpager.model.PageList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.garage.modificationWizard.pages.carExpirations.CarExpirationsPage
import smf.kupiavto.mvp.garage.modificationWizard.pages.carTechNumbers.CarTechNumbersPage
import smf.kupiavto.mvp.sn.views.posts.create.ObjectType
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.commercial.pickTransportType.PickTransportTypePage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickBrand.PickBrandPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickGeneration.PickGenerationPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickModel.PickModelPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickModification.PickModificationPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickObject.PickObjectPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickYear.PickYearPage
import smf.kupiavto.mvp.sn.views.posts.create.pages.postPhotos.PostPhotosPage

public class SNCreateCarModel(context: Context) : SNCreatePostModel(context) {
    /**
     * Casts the parent model's mContext to SNCreateCarActivity every time it is read. This model
     * must therefore be built with that activity as its context, or reading the type throws
     * ClassCastException.
     */
    public val myCarType: String
        get() = (mContext as SNCreateCarActivity).carType

    /**
     * Each comparison reads myCarType again, so the activity may be cast twice. For example,
     * "MOTORBIKE" fails the first test, passes the second and yields the five-page list.
     */
    override fun onNewRootPageList(): PageList {
            if (myCarType == "COMMERCIAL" || myCarType == "MOTORBIKE") {
                // Pages follow the wizard's order. Year comes straight after model here because
                // this path has no generation step.
                return PageList(
                    PickTransportTypePage(
                        this, AvtoVseApplication.cx.resources.getString(R.string.a_vybrati_transport)
                    ),
                    PickBrandPage(
                        this, AvtoVseApplication.cx.resources.getString(R.string.a_marka_transporta)
                    ),
                    PickModelPage(
                        this, AvtoVseApplication.cx.resources.getString(R.string.a_modeli_transporta)
                    ),
                    PickYearPage(this, AvtoVseApplication.cx.resources.getString(R.string.perform_year)),
                    CarExpirationsPage(this, AvtoVseApplication.cx.resources.getString(R.string.important_date))
                )
            }
            // Reached by every other type string. The comparisons are exact and case-sensitive, so
            // a lowercase "commercial" also lands here and gets the full car path.
            return PageList(
                PickBrandPage(
                    this, AvtoVseApplication.cx.resources.getString(R.string.a_marka_avtomobilya)
                ),
                PickModelPage(
                    this, AvtoVseApplication.cx.resources.getString(R.string.a_modeli_avtomobilya)
                ),
                PickGenerationPage(
                    this, AvtoVseApplication.cx.resources.getString(R.string.a_pokolenie_avtomobilya)
                ),
                PickYearPage(this, AvtoVseApplication.cx.resources.getString(R.string.perform_year)),
                PickObjectPage(
                    this, AvtoVseApplication.cx.resources.getString(R.string.a_kuzov), ObjectType.CAR_BODY
                ),
                PickObjectPage(
                    this, AvtoVseApplication.cx.resources.getString(R.string.a_dvigateli), ObjectType.GASOLINE_TYPE
                ),
                PickObjectPage(
                    this, AvtoVseApplication.cx.resources.getString(R.string.perform_privod), ObjectType.WHEEL_TYPE
                ),
                PickObjectPage(
                    this, AvtoVseApplication.cx.resources.getString(R.string.karobka), ObjectType.TRANSMISSION_TYPE
                ),
                PickModificationPage(
                    this, AvtoVseApplication.cx.resources.getString(R.string.a_modifikatsiya_avto)
                ),
                CarTechNumbersPage(
                    this, AvtoVseApplication.cx.resources.getString(R.string.a_dopolnitelinye_dannye)
                ),
                CarExpirationsPage(this, AvtoVseApplication.cx.resources.getString(R.string.important_date)),
                PostPhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_avto))
            )
    }
}
