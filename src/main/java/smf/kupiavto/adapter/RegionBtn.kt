package smf.kupiavto.adapter

/**
 * A region button of the posts' mini filter (PostListAdapter.ViewHolder2)
 */
data class RegionBtn(var title: String = "", var count: Int = 0, var selected: Boolean = false)
