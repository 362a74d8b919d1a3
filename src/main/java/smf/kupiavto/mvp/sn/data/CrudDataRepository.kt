/*
 * Loads reference lists for the app's listing screens from a remote API and hands each one back as
 * a Google Play services Task. Each method builds an ApiCall command, adds page 1 and any extra
 * parameters, and turns it into a payload. The payload goes through an RxJava call that runs on
 * the io scheduler and delivers on the Android main thread. A response with status 200 completes
 * the task with its data. Any other status fails the task with a RestException carrying the server
 * message, and a transport error fails it with RestException.DEFALT.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.Task
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.Car
import smf.kupiavto.model.City
import smf.kupiavto.model.CrudListModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.common.task
import smf.kupiavto.mvp.sn.views.posts.create.FeatureType
import smf.kupiavto.mvp.sn.views.posts.create.ObjectType

class CrudDataRepository {

    /**
     * Unlike most methods here, this one completes the task with only the response's list, not the
     * whole CrudListModel, so callers get List<Lists>.
     */
    fun getBrands(): Task<List<Lists>> = task { task ->

        val payload =
            ApiCall("crudListBrand")
                .addParameter("page", 1)
                .payload()

        AvtoVseApplication.Companion.getApi().getCrudListData(payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An HTTP-level success can still carry a non-200 status in the body, so the body
                // status decides between result and failure.
                if (it.status == 200) {
                    task.setResult(it.list)
                } else {
                    task.setException(RestException(it.message))
                }
            }, {
                // The throwable from the transport error is discarded and every network or parsing
                // failure surfaces as the same RestException.DEFALT.
                task.setException(RestException.DEFALT)
            })
    }

    fun getBrandsWithPopular(carType: String): Task<CrudListModel> = task { task ->

        val builder =
            ApiCall("crudListBrandWithPopular")
                .addParameter("page", 1);

        // The comparison is exact and case-sensitive. "COMMERCIAL" switches the command to
        // crudListBrandCOMMERCIAL and "MOTORBIKE" to crudListBrandMOTORBIKE. Any other value, such
        // as "commercial" or "CAR", keeps crudListBrandWithPopular.
        if (carType.equals("COMMERCIAL")) {
            builder.setCommand("crudListBrandCOMMERCIAL")

        } else if (carType.equals("MOTORBIKE")) {
            builder.setCommand("crudListBrandMOTORBIKE")
        }

        // The payload is built only after the command choice above, so it carries whichever
        // command was set last.
        val payload =
            builder
                .payload()

        AvtoVseApplication.Companion.getApi().getCrudListData(payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 200) {
                    task.setResult(it)
                } else {
                    task.setException(RestException(it.message))
                }
            }, {
                task.setException(RestException.DEFALT)
            })
    }

    fun getBusinessTypes(): Task<CrudListModel> = task { task ->

        val payload =
            ApiCall("crudListBusinessCategory")
                .addParameter("page", 1)
                .payload()

        AvtoVseApplication.Companion.getApi().getCrudListData(payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 200) {
                    task.setResult(it)
                } else {
                    task.setException(RestException(it.message))
                }
            }, {
                task.setException(RestException.DEFALT)
            })
    }


    fun getCarStates(): Task<CrudListModel> = task { task ->

        val payload =
            ApiCall("crudListCarState")
                .addParameter("page", 1)
                .payload()

        AvtoVseApplication.Companion.getApi().getCrudListData(payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 200) {
                    task.setResult(it)
                } else {
                    task.setException(RestException(it.message))
                }
            }, {
                task.setException(RestException.DEFALT)
            })
    }


    /**
     * These methods pass a closure object to task instead of an inline lambda, so the request they
     * send is defined by that closure class.
     */
    fun getModelsWithPopular(brandId: Int, carType: String): Task<CrudListModel> =
        task(CrudDataRepositoryGetModelsWithPopularClosure(brandId, carType))


    fun getGenerationsWithPopular(modelId: Int): Task<CrudListModel> =
        task(CrudDataRepositoryGetGenerationsWithPopularClosure(modelId))


    fun getPartsCategories(): Task<CrudListModel> =
        task(CrudDataRepositoryGetPartsCategoriesClosure)


    /**
     * The closure takes type before car, the reverse of this method's parameter order.
     */
    fun getObjectList(car: Car, type: ObjectType): Task<CrudListModel> =
        task(CrudDataRepositoryGetObjectListClosure(type, car))


    /**
     * carType is sent unchanged as car_type, with no mapping to a different command as in
     * getBrandsWithPopular.
     */
    fun getCarSubTypes(carType: String): Task<CrudListModel> = task { task ->

        val builder =

            ApiCall("get_sub_car_types")
                .addParameter("page", 1)
                .addParameter("car_type", carType)

        val payload = builder
            .payload()

        AvtoVseApplication.Companion.getApi().getCrudListData(payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 200) {
                    task.setResult(it)
                } else {
                    task.setException(RestException(it.message))
                }
            }, {
                task.setException(RestException.DEFALT)
            })

    }

    /**
     * This request goes to getPenaltyApi rather than getApi. On success it completes with the
     * response's cities list.
     */
    fun getCities(city: City?, text: String) = task<List<City>> { task ->

        val builder =
            ApiCall("searchCity")
                .addParameter("page", 1)
                .addParameter("text", text)

        // picked_city_code is added only for a non-null city with a non-empty code. For example, a
        // null city or a code of "" sends only page and text.
        if (city != null) {
            if (city.code.length > 0) {
                builder.addParameter("picked_city_code", city.code)
            }
        }


        val payload =
            builder
                .payload()

        AvtoVseApplication.Companion.getPenaltyApi().getCities(payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 200) {
                    task.setResult(it.cities)
                } else {
                    task.setException(RestException(it.message))
                }
            }, {
                task.setException(RestException.DEFALT)
            })
    }






    fun getColors(): Task<CrudListModel> = task { task ->

        val payload =
            ApiCall("crudListColor")
                .addParameter("page", 1)
                .payload()

        AvtoVseApplication.Companion.getApi().getCrudListData(payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 200) {
                    task.setResult(it)
                } else {
                    task.setException(RestException(it.message))
                }
            }, {
                task.setException(RestException.DEFALT)
            })
    }


    fun getFeatureList(type: FeatureType): Task<CrudListModel> = task { task ->

        val cmd = when (type) {
            FeatureType.COMMON -> "crudListCarFeatures"
            FeatureType.EXTERIOR -> "crudListCarExteriorFeatures"
            FeatureType.INTERIOR -> "crudListCarInteriorFeatures"
            FeatureType.MEDIA -> "crudListCarMediaFeatures"
            FeatureType.OPTICS -> "crudListCarOpticFeatures"
            FeatureType.ADDITIONAL -> "crudListCarAdditionalFeatures"
        }

        // All six feature kinds share the same request and response handling and differ only in
        // the command name chosen above.
        val payload =
            ApiCall(cmd)
                .addParameter("page", 1)
                .payload()

        AvtoVseApplication.Companion.getApi().getCrudListData(payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == 200) {
                    task.setResult(it)
                } else {
                    task.setException(RestException(it.message))
                }
            }, {
                task.setException(RestException.DEFALT)
            })
    }


}
