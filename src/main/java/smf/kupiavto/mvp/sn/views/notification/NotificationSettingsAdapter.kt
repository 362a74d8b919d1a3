/*
 * Renders NotificationSettings as rows with a title and an on/off switch. Switch changes are
 * written back into the item, and both toggles and row taps are reported to an optional
 * UniversalClickListener. All rows share one view type. The list passed in is held and mutated in
 * place, so the caller's items reflect isOn changes directly.
 */
package smf.kupiavto.mvp.sn.views.notification

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.mvp.sn.models.NotificationSettings

class NotificationSettingsAdapter(
    private val context: Context,
    private var lists: ArrayList<NotificationSettings>,
    private val img: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When null, toggles still update isOn but nothing is notified; it can be set directly or
     * through setOnItemClickListener.
     */
    var clickListener: UniversalClickListener? = null

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemCount(): Int = lists.size

    /**
     * The cast holds because onCreateViewHolder only ever creates this inner ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[position], position)
    }

    /**
     * Inflates with the constructor's context rather than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_notification_settings, parent, false))

    fun setOnItemClickListener(click: UniversalClickListener) {
        this.clickListener = click
    }




    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(notification: NotificationSettings, position: Int) {
            itemView.findViewById<TextView>(R.id.title).text = notification.title
            // Holders are recycled, so the old listener is removed first; otherwise setting
            // isChecked would write into the previously bound item and fire a spurious callback.
            itemView.findViewById<Switch>(R.id.unmuteSwitch).setOnCheckedChangeListener(null)
            itemView.findViewById<Switch>(R.id.unmuteSwitch).isChecked = notification.isOn
            itemView.findViewById<Switch>(R.id.unmuteSwitch).setOnCheckedChangeListener { compoundButton, b ->
                notification.isOn = b
                // The position is captured at bind time and can be stale if items move without
                // being rebound.
                clickListener?.onListClick(position, notification)

            }
            // A row tap reports the same item without changing isOn.
            itemView.setOnClickListener {
                clickListener?.onListClick(position, notification)
            }
        }
    }
}
