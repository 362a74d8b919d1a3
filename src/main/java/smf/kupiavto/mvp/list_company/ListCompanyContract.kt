/*
 * Declares the MVP contract for a company list: the presenter's getListCompany takes a code plus
 * optional region and location filters and a paging flag, and answers through the view's loading,
 * success, data and error callbacks.
 */
package smf.kupiavto.mvp.list_company

import com.google.android.gms.maps.model.LatLng
import smf.kupiavto.model.ServiceCompany
import smf.kupiavto.mvp.base.BasePresenter

interface ListCompanyContract {

    interface ListCompanyContractMvpView {
        fun onLoading(isDone: Boolean)
        fun onSuccess(isEmpty: Boolean)
        fun loadData(models: List<ServiceCompany>, pagination: Boolean)
        fun onError(message: String)
    }

    interface ListCompanyContractMvpPresenter : BasePresenter<ListCompanyContractMvpView> {
        fun getListCompany(code: String, regionId: Int?, pagination: Boolean, isBest: Boolean, isNear: Boolean,
                           latLng: LatLng?, dataCollection: String)
    }
}
