/*
 * Contract for the post filter: the presenter turns filter fields into search parameters and
 * reports them to the view with the match count, or sends an error or log line.
 */
package smf.kupiavto.mvp.post.filter

import org.json.JSONObject
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.SearchPostCountModel
import smf.kupiavto.mvp.base.BasePresenter

interface FilterContract {
    interface FilterView {
        fun onLoaded(jsonParams: JSONObject, result: SearchPostCountModel?)
        fun onError(message: String)
        fun onLog(type: Int, tag: String, message: String)
    }

    interface FilterPresenter : BasePresenter<FilterView> {
        fun updateButtonCount(postType: Int, listData: ArrayList<DataInfoModel>)
    }
}
