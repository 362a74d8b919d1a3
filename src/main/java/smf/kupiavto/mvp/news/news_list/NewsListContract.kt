/*
 * Defines the news list MVP pair: the presenter fetches one category's news page by page, and the
 * view receives each page, an error, or the offline state.
 */
package smf.kupiavto.mvp.news.news_list

import smf.kupiavto.model.New
import smf.kupiavto.mvp.base.BasePresenter

interface NewsListContract {
    interface NewsListMvpView {
        fun showListNews(page: Int, listNews: ArrayList<New>)
        fun showError()
        fun noInternetConnection()
    }

    interface NewsListMvpPresenter :
        BasePresenter<NewsListContract.NewsListMvpView> {
        fun getListNews(categoryCode: String?, update: Boolean, page: Int)

        fun openNews()
    }
}
