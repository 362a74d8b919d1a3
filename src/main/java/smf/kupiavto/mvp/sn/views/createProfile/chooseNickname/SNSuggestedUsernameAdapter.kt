/*
 * RecyclerView adapter for suggested usernames. Each row shows the username as its title and the
 * description as its subtitle, and a tap on a row goes to the Listener with the item and its
 * position. The list only grows: updateList appends new items and notifies just that range.
 */
package smf.kupiavto.mvp.sn.views.createProfile.chooseNickname

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import kotlinx.android.synthetic.main.sn_suggest_username_item.view.*

import smf.kupiavto.R
import smf.kupiavto.model.SuggestedUsername

class SNSuggestedUsernameAdapter(
    val listener: Listener
) : RecyclerView.Adapter<SNSuggestedUsernameAdapter.ViewHolder>() {
    var list = arrayListOf<SuggestedUsername>()

    override fun getItemCount() = list.size

    fun updateList(newList: List<SuggestedUsername>) {
        val currentSize = list.size
        // Items already present are skipped, compared with equals, and so are repeats inside
        // newList, because the list grows while it is checked. Example: list [a, b] and newList
        // [b, c, c] gives [a, b, c], with 1 item inserted at position 2.
        val addItemsCount = newList.run {
            count { newItem ->
                !list.contains(newItem).also { contains ->
                    if (!contains) list.add(newItem)
                }
            }
        }
        notifyItemRangeInserted(currentSize, addItemsCount)
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        list[position].let { item ->
            holder.view.apply {
                searchTitle.text = item.username
                searchSubtitle.text = item.description

                // The position passed to the listener is the one this row was bound with.
                searchLayout.setOnClickListener { listener.clickItem(item, position)}
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.sn_suggest_username_item, parent, false)
        )
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)


    interface Listener {
        fun clickItem(item: SuggestedUsername, position: Int)
    }
}
