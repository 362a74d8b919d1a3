/*
 * Declares the presenter and view roles for submitting a new post: the presenter builds and sends
 * the request, and the view receives progress, result text, errors and log lines.
 */
package smf.kupiavto.mvp.post.add

import java.util.ArrayList

import smf.kupiavto.model.Car
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Model
import smf.kupiavto.mvp.base.BasePresenter

interface AddPostContract {

    interface AddPostPresenter : BasePresenter<AddPostView> {

        fun addExchangePost(dataInfo: ArrayList<DataInfoModel>, contactInfo: ArrayList<DataInfoModel>, wantCar: ArrayList<Model>, car: Car)

        fun addPost(dataInfo: ArrayList<DataInfoModel>, postType: Int, car: Car)

    }


    interface AddPostView {

        fun onLoaded(text: String)

        /**
         * The presenter calls this with false when a request starts and with true once it
         * completes.
         */
        fun onLoading(isDone: Boolean)

        fun onError(message: String)

        fun onLog(type: Int, tag: String, message: String)
    }
}
