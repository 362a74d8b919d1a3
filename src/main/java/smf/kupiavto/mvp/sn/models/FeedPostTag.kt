/*
 * Java-serializable tag attached to a post.
 */
package smf.kupiavto.mvp.sn.models

import java.io.Serializable

data class FeedPostTag(
    val code: String = "",
    val title: String = "",
    val type: FeedPostTagType = FeedPostTagType.TEXT,
    @Transient var added: Boolean = false
) : Serializable
