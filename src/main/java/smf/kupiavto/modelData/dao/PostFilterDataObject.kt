package smf.kupiavto.modelData.dao

import smf.kupiavto.fragment.tab.PostFilterParams

/**
 * The search filters of the posts and parts lists, shared by every screen that opens or changes them.
 */
object PostFilterDataObject {
    @JvmField
    var postFilterParams = PostFilterParams()

    @JvmField
    var partsFilterParams = PostFilterParams()

    fun getPostFilterParams(): PostFilterParams = postFilterParams

    fun getPartsFilterParams(): PostFilterParams = partsFilterParams
}
