/*
 * Shows profile menu entries in a RecyclerView, each row with an icon, a title, an optional badge
 * and a click that reports the entry id to the listener. updateItems swaps in a new list and lets
 * DiffUtil notify the adapter, which then rebinds the changed rows through onBindViewHolder.
 */
package smf.kupiavto.mvp.sn.views.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.models.TopMenuItem
import smf.kupiavto.utils.CommonUtils

class ProfileTopMenuAdapter(
    private val listener: Listener
) : RecyclerView.Adapter<ProfileTopMenuAdapter.ViewHolder>() {
    private var menuItems: List<TopMenuItem> = listOf()

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface Listener {
        fun profileTopMenuClicked(itemId: Int)
    }

    override fun getItemCount(): Int {
        return menuItems.size
    }

    fun updateItems(newPosts: List<TopMenuItem>) {
        // The diff must be computed against the old list before menuItems is replaced and
        // dispatched afterwards, so getItemCount already returns the new size when the
        // notifications fire.
        val diff = DiffUtil.calculateDiff(
            SimpleCallback(
                this.menuItems,
                newPosts,
                { it.id }))
        menuItems = newPosts
        diff.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val menuItem = menuItems[position]
        with(holder.view) {
            findViewById<ImageView>(R.id.topMenuIcon).setImageResource(menuItem.icon)
            findViewById<TextView>(R.id.topMenuTitle).setText(menuItem.title)
            val badgeCount = findViewById<TextView>(R.id.badgeCount)
            // An empty badge or "0" hides it; any other value goes through toInt, so a non-numeric
            // badge throws NumberFormatException.
            if (menuItem.badge.isEmpty() || menuItem.badge == "0") {
                badgeCount.visibility = View.GONE
            } else {
                badgeCount.visibility = View.VISIBLE
                badgeCount.text = CommonUtils.countSuffix(menuItem.badge.toInt())
                // Pads short labels: "5" gets two spaces on each side, a two-character label gets
                // two spaces before and one after, and longer labels are left as they are.
                if (badgeCount.text.length == 1) badgeCount.text =
                "  ${badgeCount.text}  " else if (badgeCount.text.length == 2) badgeCount.text =
                "  ${badgeCount.text} "
            }
            findViewById<LinearLayout>(R.id.linearLayoutTopMenuItem).setOnClickListener {
                listener.profileTopMenuClicked(menuItem.id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_profile_top_menu_item, parent, false)
        return ProfileTopMenuAdapter.ViewHolder(view)
    }

}
