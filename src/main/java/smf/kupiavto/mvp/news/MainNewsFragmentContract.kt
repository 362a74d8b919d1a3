/*
 * Declares how the news fragment and its presenter talk: the presenter loads tabs, and the view
 * shows them or a no-connection state.
 */
package smf.kupiavto.mvp.news

import smf.kupiavto.model.NewsCategory
import smf.kupiavto.mvp.base.BasePresenter

interface MainNewsFragmentContract {
    interface MainNewsFragmentMvpView {
        fun showListTabs(tabList : List<NewsCategory>)
        fun noInternetConnection()
    }

    interface MainNewsFragmentMvpPresenter : BasePresenter<MainNewsFragmentMvpView> {
        /**
         * When update is true, the presenter refetches instead of using cached categories.
         */
        fun getListTabs(update: Boolean)
    }
}
