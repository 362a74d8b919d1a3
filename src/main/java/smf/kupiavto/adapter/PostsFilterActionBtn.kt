/*
 * Holds one filter button's state: title, badge count and optional drawable from the constructor,
 * plus filter values set afterwards.
 */
package smf.kupiavto.adapter

import android.graphics.drawable.Drawable

import smf.kupiavto.model.Icon

/**
 *  Action button shown by the posts filter adapter
 **/

data class PostsFilterActionBtn (

    var title: String = "",
    var count: Int = 0,
    var icon: Drawable?
) {
    /**
     * These body properties take no part in the generated equals, hashCode, toString or copy.
     */
    var id: Int = 0
    var iconObj: Icon? = null
    var hasValue: Boolean = false
    var condition: String = ""
    var yearFrom: Int = 0
    var yearTo: Int = 0
}
