/*
 * Turns a list of garage notification types into rows, each with a coloured status strip, a title
 * and a description chosen by the type, and reports row taps to an optional listener.
 * onCreateViewHolder inflates the row layout, onBindViewHolder hands the type at each position to
 * the inner ViewHolder, and that holder picks the texts and the colour in one when block. The
 * listener lives on the outer adapter and is shared by all holders, so it can be set or replaced
 * at any time and is read only when a row is tapped.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.mvp.home_fragment.HomeFragmentLight

class GarageNotificationsAdapter(
    private val context: Context,
    private var lists: List<HomeFragmentLight.GarageNotificationType>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While this is null, taps are ignored; setOnClickListener and direct assignment both replace
     * it.
     */
    var mCrudClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        val page = holder as GarageNotificationsAdapter.ViewHolder
        page.bindData(
            lists[position],
            position
        )
    }


    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.row_garage_notification, parent, false)
        return ViewHolder(view)
    }

    fun setOnClickListener(click: UniversalClickListener) {
        mCrudClickListener = click
    }

    inner class ViewHolder
    internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bindData(list: HomeFragmentLight.GarageNotificationType, position: Int) {
            // Both texts start empty, so a type that matches no branch shows blank texts and keeps
            // whatever strip colour the recycled row last had.
            var title: String = ""
            var description: String = ""
            when (list) {
                HomeFragmentLight.GarageNotificationType.INSURANCE_NOT_SET -> {
                    // Insurance and tech review share the orange strip; the IIN/BIN case uses red
                    // and the SMS case uses green.
                    itemView.findViewById<View>(R.id.viewNotificationStatus).setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.home_fragment_orange_color)
                    )
                    // Texts come from the application-wide context held in AvtoVseApplication.cx,
                    // not from the row's own context.
                    title = AvtoVseApplication.cx.resources.getString(R.string.a_ne_ukazana_data_istecheniya_strahovki)
                    description = AvtoVseApplication.cx.resources.getString(R.string.a_my_napomnim_ob_istekayuschey_strahovke_zaranee_i_predlozhim_luchshie_tseny_na_rynke)
                }
                HomeFragmentLight.GarageNotificationType.TECHREVIEW_NOT_SET -> {
                    itemView.findViewById<View>(R.id.viewNotificationStatus).setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.home_fragment_orange_color)
                    )
                    title = AvtoVseApplication.cx.resources.getString(R.string.a_ne_ukazana_data_istecheniya_teh_osmotra)
                    description = AvtoVseApplication.cx.resources.getString(R.string.a_my_napomnim_ob_istekayuschem_polise_teh_smotra_i_predlozhim_vam_blizhayshie_punkty)
                }
                HomeFragmentLight.GarageNotificationType.IIN_OR_BIN_NOT_SET -> {
                    itemView.findViewById<View>(R.id.viewNotificationStatus).setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.av_red)
                    )
                    title = AvtoVseApplication.cx.resources.getString(R.string.a_ne_ukazan_iin_ili_bin_vladelitsa)
                    description = AvtoVseApplication.cx.resources.getString(R.string.a_ukazhite_dannye_vladelitsa_i_my_budem_avtomaticheski_proveryati_nalichie_shtrafov)
                }
                HomeFragmentLight.GarageNotificationType.SMS_NOTIFICATION_NOT_SET -> {
                    itemView.findViewById<View>(R.id.viewNotificationStatus).setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.status_green)
                    )
                    title = AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_podpisany_na_sms_uvedomleniya)
                    description = AvtoVseApplication.cx.resources.getString(R.string.a_smsuvedomleniya_o_shtrafah_ne_zavisyat_ot_nalichiya_interneta_i_proveryayutsya_kazhdye_2_chasa)
                }

            }

            itemView.findViewById<TextView>(R.id.textViewNotificationTitle).text =
                title
            itemView.findViewById<TextView>(R.id.textViewNotificationDescription).text =
                description

            // The listener is set again on each bind and captures the position and type of that
            // binding, so a tap reports the values the row was last bound with.
            itemView.setOnClickListener {
                mCrudClickListener?.onListClick(position, list);
            }
        }
    }
}
