/*
 * Declares the two-way contract for the post list screen: the presenter builds requests for posts
 * and banners, and answers only through the view's callbacks for data, banners, loading state,
 * errors and log lines.
 */
package smf.kupiavto.mvp.post.list

import smf.kupiavto.model.Notification
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.base.BasePresenter

interface PostListContract {
    interface PostListPresenter : BasePresenter<PostListView> {
        fun getData(
            postType: Int,
            page: Int,
            params: String?,
            carCode: String,
            orderBy: String,
            orderDir: String,
            search: Boolean
        )
        fun getBanners()
    }

    interface PostListView {
        fun onLoadData(
            posts: List<Post>,
            totalCount: Int
        )

        fun onLoadBanner(
            bannerList: List<Notification>
        )

        /**
         * The presenter passes false when a post request starts, and true once it succeeds or
         * fails.
         */
        fun onLoading(
            isDone: Boolean
        )

        fun onError(
            message: String
        )

        fun onLog(
            type: Int,
            tag: String,
            message: String
        )
    }
}
