/*
 * Binds FeedPost questions into row_suggest_question rows. Each shows the creator's small avatar
 * and nickname, the title, the question text and the comment count. updateItems diffs through
 * SimpleCallback over each post's code before swapping lists. A row tap reports the post and its
 * position to Listener.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay.suggested

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_suggest_question.view.*
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.models.FeedPost

/** Car questions suggested on the home feed: who asks, about which car, the question and its answers count. */
class SuggestedQuestionsAdapter(private val listener: Listener) :
        RecyclerView.Adapter<SuggestedQuestionsAdapter.ViewHolder>() {

    /**
     * Replaced only by updateItems.
     */
    private var items: List<FeedPost> = emptyList()

    fun updateItems(newPosts: List<FeedPost>) {
        // The diff is computed from the old list before the swap, and dispatched after it.
        val result = DiffUtil.calculateDiff(SimpleCallback(this.items, newPosts) { it.code })
        items = newPosts
        result.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.view.run {
            loadUserPhoto(questionCreatorAvatar, item.creator.avatar.small)
            questionCreatorUsername.text = item.creator.nickname
            questionTitle.text = item.title
            // carQuestion.plusText wins when it is non-empty. Example: plusText "" and text "Which
            // oil?" show "Which oil?".
            questionText.text = item.carQuestion.plusText.ifEmpty { item.text }
            // The Int count is shown as plain digits.
            questionCommentsCount.text = item.comment_count.toString()
            setOnClickListener { listener.postsViewClicked(item, position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_suggest_question, parent, false))

    override fun getItemCount() = items.size

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface Listener {
        fun postsViewClicked(post: FeedPost, itemId: Int)
    }
}
