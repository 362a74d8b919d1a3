/*
 * Defines the MVP pair for the stock screen. The presenter fetches stocks or companies by page and
 * code, and tags by page. The view receives each page along with loading state, success, errors
 * and a no-internet signal.
 */
package smf.kupiavto.mvp.stock

import smf.kupiavto.model.ClubSaleJson
import smf.kupiavto.model.ClubSaleTag
import smf.kupiavto.model.ServiceCompany
import smf.kupiavto.mvp.base.BasePresenter

public open interface StockContract {

    interface StockView {
        fun showNoInternet()
        fun onSuccess(success: Int)
        fun loadStocks(models: List<ClubSaleJson>,page:Int)
        fun loadCompanies(models: List<ServiceCompany>,page:Int)
        fun loadTags(models: List<ClubSaleTag>,page:Int)
        fun onLoading(isDone:Boolean)
        fun onError(message:String)
    }

    interface StockPresenter: BasePresenter<StockView> {
        fun getStocks(page:Int,code:String)
        fun getCompanies(page:Int,code:String)
        fun getTags(page:Int)
    }
}
