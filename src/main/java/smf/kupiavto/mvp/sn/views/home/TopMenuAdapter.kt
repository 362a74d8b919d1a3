/*
 * Adapts a list of menu items to rows in one of two layouts, chosen by type: 0 uses the top menu
 * row and any other value the garage row. Binding fills whichever views the chosen layout
 * provides, so the card, description and count views are looked up as optional. updateItems
 * replaces the list through a DiffUtil pass, and a row click reports the item id to the listener,
 * adding car when type is 1 and a car is set.
 */
package smf.kupiavto.mvp.sn.views.home

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.sn.common.SimpleCallback
import smf.kupiavto.mvp.sn.models.TopMenuItem
import smf.kupiavto.utils.CommonUtils

class TopMenuAdapter(
    private val listener: Listener,
    private val type: Int = 0
) : RecyclerView.Adapter<TopMenuAdapter.ViewHolder>() {
    private var menuItems: List<TopMenuItem> = listOf()
    /**
     * Read when a row is clicked, not when it is bound, so setting it later still affects rows
     * already on screen.
     */
    var car: Car? = null

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface Listener {
        fun topMenuClicked(itemId: Int, car: Car)
        fun topMenuClicked(itemId: Int)
    }

    override fun getItemCount(): Int {
        return menuItems.size
    }

    /**
     * The diff uses the old list, so menuItems is replaced only after the diff is computed and
     * before it is dispatched, keeping getItemCount in step with the notifications.
     */
    fun updateItems(newPosts: List<TopMenuItem>) {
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
            val topMenuIcon = findViewById<ImageView>(R.id.topMenuIcon)
            // An icon of 0 means no resource and hides the image.
            if (menuItem.icon != 0) {
                topMenuIcon.setImageResource(menuItem.icon)
            } else {
                topMenuIcon.visibility = View.GONE
            }
            findViewById<TextView>(R.id.topMenuTitle).setText(menuItem.title)
            val topMenuCard: CardView? = findViewById(R.id.topMenuCard)
            // Color.parseColor throws IllegalArgumentException if the hex string is not in a form
            // it accepts, such as #RRGGBB.
            if (topMenuCard != null && menuItem.bgColorHex.isNotEmpty())
                topMenuCard.setCardBackgroundColor(Color.parseColor(menuItem.bgColorHex))

            val badgeCount = findViewById<TextView>(R.id.badgeCount)
            if (menuItem.badge.isEmpty() || menuItem.badge == "0") {
                badgeCount.visibility = View.GONE
            } else {
                badgeCount.visibility = View.VISIBLE
                // Shown as given, without the countSuffix formatting that the count below uses.
                badgeCount.text = menuItem.badge
            }
            findViewById<TextView?>(R.id.topMenuDescription)?.let {
                if (menuItem.countsStr.isNullOrEmpty()) {
                    it.text = ""
                } else {
                    it.text = menuItem.countsStr
                }
            }
            // The second lookup is not null-checked, so any layout that has
            // topMenuCountDescription must also have topMenuDescriptionCount; a count of 0 or less
            // hides both views.
            findViewById<TextView?>(R.id.topMenuCountDescription)?.let { topMenuCountDescription ->
                val topMenuDescriptionCount = findViewById<TextView>(R.id.topMenuDescriptionCount)
                if (menuItem.count > 0) {
                    topMenuDescriptionCount.visibility = View.VISIBLE
                    topMenuCountDescription.visibility = View.VISIBLE

                    topMenuDescriptionCount.text = CommonUtils.countSuffix(menuItem.count)
                    topMenuCountDescription.text = menuItem.countsStr
                } else {
                    topMenuDescriptionCount.visibility = View.GONE
                    topMenuCountDescription.visibility = View.GONE
                }
            }
            findViewById<LinearLayout>(R.id.linearLayoutTopMenuItem).setOnClickListener {
                if (type == 1) {
                    if (car != null)
                        // car!! is needed because a mutable property cannot be smart-cast after
                        // the null check.
                        listener.topMenuClicked(menuItem.id, car!!)
                    else
                        listener.topMenuClicked(menuItem.id)
                }else {
                    listener.topMenuClicked(menuItem.id)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = when (type) {
            0 -> {
                inflater.inflate(R.layout.row_top_menu_item, parent, false)
            }
            else -> {
                inflater.inflate(R.layout.row_garage_top_menu_item, parent, false)
            }
        }
        return ViewHolder(view)
    }

}
