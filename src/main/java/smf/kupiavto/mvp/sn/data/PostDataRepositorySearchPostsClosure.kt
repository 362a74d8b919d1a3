/*
 * Turns a post filter into one paginated post_search request and completes a Tasks completion
 * source with the server's answer. The invoke method starts from the page and a fixed page size of
 * 10. It adds each filter field only when that field differs from its zero or empty default. It
 * then sends a usage report, runs the request on the io scheduler and handles the reply on the
 * Android main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.JsonArray

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers


import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.model.PostDataModel
import smf.kupiavto.mvp.base.Session
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException

/**
 * Implements the function type over the completion source, so an instance can be passed wherever
 * such a function is expected; page and searchParams are fixed at construction.
 */
internal class PostDataRepositorySearchPostsClosure(
    private val page: Int,
    private val searchParams: PostFilterParams
) : (TaskCompletionSource<PostDataModel>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<PostDataModel>) {
        // Build report
        val report =
            ReportStats.report("sell_post_list").param("page", page)
        // Build API call
        val call = ApiCall("post_search").addParameter("page", page)
            .addParameter("perPage", 10)
        if(searchParams.profileCode.isNotEmpty()){
            // The my flag is added only when a profile code is filtered and it matches the session
            // profile, so viewing another profile's posts never sets it.
            if(Session.profileData.code == searchParams.profileCode){
                call.addParameter("my", true)
            }
        }
        // Each brand entry is sent only at its most specific level: the brand id when it has no
        // model ids, the model ids when it has no generation ids, and otherwise only its
        // generation ids. For example, brand 5 with models [12, 14] and no generations adds 12 and
        // 14 to models and nothing to brands. Entries with a brand id of 0 or less are skipped.
        if(!searchParams.bmgInfos.isNullOrEmpty()){
            val brand = arrayListOf<Int>()
            val model = arrayListOf<Int>()
            val generation = arrayListOf<Int>()
            searchParams.bmgInfos.forEach {
                if(it.brand.id > 0){
                    if(it.models.ids.isNullOrEmpty()){
                        brand.add(it.brand.id)
                    } else if(it.generations.ids.isNullOrEmpty()) {
                        model.addAll(it.models.ids)
                    } else {
                        generation.addAll(it.generations.ids)
                    }
                }
            }
            // Each list becomes a JSON array parameter only when it is non-empty, so no empty
            // brands, models or carGenerations array is sent.
            if(brand.isNotEmpty()){
                val brands = JsonArray()
                brand.forEach {
                    brands.add(it)
                }
                call.addParameter("brands", brands)
            }
            if(model.isNotEmpty()){
                val models = JsonArray()
                model.forEach {
                    models.add(it)
                }
                call.addParameter("models", models)
            }
            if(generation.isNotEmpty()){
                val generations = JsonArray()
                generation.forEach {
                    generations.add(it)
                }
                call.addParameter("carGenerations", generations)
            }
        }
        // Zero means unset in every numeric filter below, so a real bound of 0 cannot be sent;
        // mileage has only an upper bound.
        if(searchParams.year.start != 0){
            call.addParameter("year_start", searchParams.year.start)
        }
        if(searchParams.year.end != 0){
            call.addParameter("year_end", searchParams.year.end)
        }
        if(searchParams.mileage.end != 0){
            call.addParameter("mileage_end", searchParams.mileage.end)
        }
        if(searchParams.city.id != 0){
            call.addParameter("city_id", searchParams.city.id)
        }
        if(searchParams.price.start != 0){
            call.addParameter("price_start", searchParams.price.start)
        }
        if(searchParams.price.end != 0){
            call.addParameter("price_end", searchParams.price.end)
        }
        if(searchParams.volume.start != 0.0f){
            call.addParameter("volume_start", searchParams.volume.start)
        }
        if(searchParams.volume.end != 0.0f){
            call.addParameter("volume_end", searchParams.volume.end)
        }
        if(searchParams.carState.id != 0){
            call.addParameter("carState_id", searchParams.carState.id)
        }
        if(searchParams.gasolineType.id != 0){
            call.addParameter("gasolineType_id", searchParams.gasolineType.id)
        }
        if(searchParams.transmissionType.id != 0){
            call.addParameter("transmissionType_id", searchParams.transmissionType.id)
        }
        if(searchParams.wheelType.id != 0){
            call.addParameter("wheelType_id", searchParams.wheelType.id)
        }
        if(searchParams.carBody.id != 0){
            call.addParameter("carBody_id", searchParams.carBody.id)
        }
        if(searchParams.profileCode.isNotEmpty()){
            call.addParameter("profileCode", searchParams.profileCode)
        }
        // The report carries only the page and is sent before the request, so it is recorded
        // whether or not the search succeeds.
        report.send()
        //add new params from search
        val array=JsonArray()
        searchParams.postTypes.forEach{
            array.add(it)
        }
        // types, sortBy, carType and search are always sent; with no post types selected, types is
        // an empty array.
        call.addParameter("types", array)
            .addParameter("sortBy", searchParams.sort.toString())
            .addParameter("carType", searchParams.carType)
            .addParameter("search", true)
        // Execute API call
        AvtoVseApplication.api.getLastPostData(call.payload())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { dataModel ->
                    if (dataModel.status != 200) {
                        // A non-200 status fails the task with the server's message; the transport
                        // error handler below ignores the throwable and always fails with
                        // RestException.DEFALT.
                        taskSource.setException(RestException(dataModel.message))
                    } else {
                        taskSource.setResult(dataModel)
                    }
                },
                // if failed
                { t -> taskSource.setException(RestException.DEFALT) }
            )
    }
}
