/*
 * Defines the contract between the post list screen and its presenter: the view receives posts
 * with a total, errors, loading state and log requests, and the presenter loads one page per
 * getData call.
 */
package smf.kupiavto.mvp.post.post_data_collection

import smf.kupiavto.model.Post
import smf.kupiavto.mvp.base.BasePresenter

interface PostDataCollectionListContract {

    interface PostListView{
        fun onLoadData(posts: List<Post>, totalCount : Int)
        fun onError(message : String)
        fun onLoading(isDone : Boolean)
        fun onLog(type : Int,tag : String, message: String)
    }

    interface PostListPresenter : BasePresenter<PostListView> {
        fun getData(postType : Int,page : Int,params : String?,
                    carCode: String,orderBy : String, orderDir : String,search: Boolean,dataCollectionCode : String)
    }

}
