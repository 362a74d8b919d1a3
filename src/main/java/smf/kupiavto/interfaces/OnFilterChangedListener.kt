/*
 * Callback that receives new filter parameters as JSON, an int post type and the list data.
 */
package smf.kupiavto.interfaces

import org.json.JSONObject
import smf.kupiavto.model.DataInfoModel

interface OnFilterChangedListener {
    fun onFilterChanged(dataParams: JSONObject?, filterPostType: Int, listData: ArrayList<DataInfoModel>)
}
