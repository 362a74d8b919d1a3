/*
 * Builds paged "listing_companies" requests for the company list and hands the results to an
 * attached view. getListCompany reads and updates the page counter and the all-loaded flag, so
 * successive calls with pagination set walk forward page by page. A call without pagination resets
 * to page 1. The API call runs on the IO scheduler, and its result is delivered on the main
 * thread. The view is held only between attachView and detach, and every callback goes through a
 * null-safe reference to it.
 */
package smf.kupiavto.mvp.list_company

import android.util.Log
import com.google.android.gms.maps.model.LatLng
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.utils.CommonUtils

class ListCompanyPresenter(val activity: ListCompanyActivity): ListCompanyContract.ListCompanyContractMvpPresenter {
    
    /**
     * Next page to request; after each successful response it is replaced by the page the server
     * reports.
     */
    private var mCurrentPage = 1
    /**
     * When true, further pagination calls return without a request.
     */
    private var mLoadedAll = false
    
    
    private var view: ListCompanyContract.ListCompanyContractMvpView? = null
    
    override fun detach() {
        view = null
    }
    
    override fun getListCompany(code: String,
                                regionId: Int?,
                                pagination: Boolean,
                                isBest: Boolean,
                                isNear: Boolean,
                                latLng: LatLng?,
                                dataCollection: String) {
        // The view gets onLoading(false) when a load starts and onLoading(true) once it finishes,
        // fails or is skipped.
        view?.onLoading(false)
        if (pagination) {
            if (mLoadedAll) {
                view?.onLoading(true)
                return
            }
            mCurrentPage += 1
        } else {
            // A non-paginated call starts over, so results are fetched from page 1 again.
            mCurrentPage = 1
        }

        val jsonCommand = JSONObject()
        val jsonParams = JSONObject()
        try {
            jsonCommand.put("command", "listing_companies")
            jsonCommand.put("params", jsonParams)
            // Optional filters are added only when given: an empty code or dataCollection, or a
            // null regionId or latLng, leaves that key out of params.
            if (code.isNotEmpty())
                jsonParams.put("code", code)
                
             if (dataCollection.isNotEmpty()) {
                jsonParams.put("dataCollection_code", dataCollection)
            }
            if (regionId != null)
                jsonParams.put("region_id", regionId)
            jsonParams.put("page", mCurrentPage)
            jsonParams.put("perPage", 10)
            jsonParams.put("best", isBest)
            jsonParams.put("near", isNear)
            if (latLng != null) {
                jsonParams.put("lat", latLng.latitude)
                jsonParams.put("lon", latLng.longitude)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        
        val dataStrListingCompany = jsonCommand.toString()
        Log.i("DataStrListingCompany", dataStrListingCompany)
        AvtoVseApplication.api.getClubPlaces(dataStrListingCompany)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                           view?.onLoading(true)
                           if (it.status == 200) {
                               // A totalCount of 7 marks the list complete, so the next paginated
                               // call stops early; a totalCount of 25 leaves paging open.
                               mLoadedAll = it.totalCount <= 10
                               if (it.totalCount > 0)
                                   // onSuccess receives true when the result is empty and false
                                   // when there are companies to show.
                                   view?.onSuccess(false)
                               else
                                   view?.onSuccess(true)
                               view?.loadData(it.serviceCompanies, pagination)
                               mCurrentPage = it.currentPage
                           } else
                               view?.onError(it.message)
                           
                       }, {
                           view?.onLoading(true)
                           try {
                               it.message?.let { message -> view?.onError(message) }
                           } catch (e: Exception) {
                           }
                       })
    }
    
    override fun hideLoadingDialog() {
        CommonUtils.hideLoadingDialog()
    }
    
    override fun showLoadingDialog() {
        CommonUtils.showLoadingDialog(activity)
    }
    
    override fun attachView(view: ListCompanyContract.ListCompanyContractMvpView) {
        this.view = view
    }
}
