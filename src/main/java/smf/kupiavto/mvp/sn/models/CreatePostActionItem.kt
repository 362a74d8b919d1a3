/*
 * An immutable action item whose title, id, icon and badge default to empty or zero.
 */
package smf.kupiavto.mvp.sn.models

data class CreatePostActionItem(val title: String = "",
                           val id: Int = 0,
                           val icon: Int = 0,
                           val badge: Int = 0
)
