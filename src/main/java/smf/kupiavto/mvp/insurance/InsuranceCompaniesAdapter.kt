/*
 * Shows insurance company profiles in a RecyclerView, with one of two row layouts per item.
 * getItemViewType maps each ProfileData to type 0 or 1 from its verified flag, onCreateViewHolder
 * inflates the matching layout and holder class, and onBindViewHolder casts the holder back by the
 * same type before filling it. Both holder classes pass taps to the shared Listener along with the
 * bound position and profile. The public lists field is read directly by every callback, so
 * whoever replaces or edits it must notify the adapter for RecyclerView to see the change.
 */
package smf.kupiavto.mvp.insurance

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.utils.getFormattedText

class InsuranceCompaniesAdapter(val context: Context, val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing data: its size is the item count, and its indices are the positions handed to
     * Listener callbacks.
     */
    var lists = ArrayList<ProfileData>()

    override fun getItemCount(): Int {
        return lists.size
    }

    // Verified companies use the premium row layout
    override fun getItemViewType(position: Int): Int {
        return if (lists[position].verified) 1 else 0
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds only while verified for this position matches the type used when the
        // holder was created; if it changed without a notify, a recycled holder of the other class
        // would fail the cast.
        if (getItemViewType(position) == 0)
            (holder as InsuranceCompanyViewHolder).bindData(lists[position], position)
        else
            (holder as InsuranceCompanyPremiumViewHolder).bindData(lists[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == 0) {
            // attachToRoot is false so RecyclerView attaches the row itself, while parent still
            // supplies the layout params.
            val view = LayoutInflater.from(context).inflate(R.layout.row_insurance_standart, parent, false)
            holder = InsuranceCompanyViewHolder(view, listener)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.row_insurance_premium, parent, false)
            holder = InsuranceCompanyPremiumViewHolder(view, listener)
        }
        return holder
    }

    /**
     * Each callback gets both the position and the profile, so the receiver need not look the item
     * up in lists again.
     */
    interface Listener {
        fun itemClicked(position: Int, profile: ProfileData)
        fun subscribeClicked(position: Int, profile: ProfileData)
        fun orderClicked(position: Int, profile: ProfileData)
    }


    class InsuranceCompanyViewHolder(itemView: View, val listener: InsuranceCompaniesAdapter.Listener) :
            RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(_list: ProfileData, position: Int) = with(itemView) {
            val ivUserAvatar = findViewById(R.id.imageServiceLogo) as ImageView
            ivUserAvatar.loadUserPhoto(_list.avatar.small)
            findViewById<TextView>(R.id.textViewServiceCompanyTitle).text = _list.name
            findViewById<TextView>(R.id.services_text_type_service).text = "Страховая компания"
            val markNum = findViewById<RatingBar>(R.id.ratingBarService)
            markNum.rating = _list.rating.toFloat()

            // The position is captured at bind time and is not refreshed if items shift without a
            // rebind.
            setOnClickListener { listener.itemClicked(position, _list) }
            val checkView = findViewById<ImageView>(R.id.imageRow)
            checkView.visibility = View.GONE
            // The review count and three resource strings are passed to getFormattedText to build
            // the label.
            findViewById<TextView>(R.id.serviceCompanyRatingCount).text = getFormattedText(_list.reviews_count, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_otzyv), AvtoVseApplication.cx.resources.getString(R.string.a_otzyva), AvtoVseApplication.cx.resources.getString(R.string.a_otzyvov)))
            // Holders are recycled, so the check icon is reset on every bind rather than only when
            // it should show.
            if (_list.verified) {
                checkView.visibility = View.VISIBLE
            } else {
                checkView.visibility = View.GONE
            }
        }
    }

    class InsuranceCompanyPremiumViewHolder(itemView: View, val listener: InsuranceCompaniesAdapter.Listener) :
            RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        @RequiresApi(Build.VERSION_CODES.M)
        fun bindData(_list: ProfileData, position: Int) = with(itemView) {
            val ivUserAvatar = findViewById(R.id.imageServiceLogo) as ImageView
            ivUserAvatar.loadUserPhoto(_list.avatar.small)
            findViewById<TextView>(R.id.textViewServiceCompanyTitle).text = _list.name
            findViewById<TextView>(R.id.services_text_type_service).text = "Страховая компания"
            val markNum = findViewById<RatingBar>(R.id.ratingBarService)
            markNum.rating = _list.rating.toFloat()

            setOnClickListener { listener.itemClicked(position, _list) }

            // The order button exists only in the premium layout and reports through orderClicked.
            findViewById<TextView>(R.id.buyBtn).setOnClickListener { listener.orderClicked(position, _list) }
            val buttonToSubscriptions = findViewById<TextView>(R.id.buttonSubscribe)
            // Both branches set text, colour, background and the click handler, because a recycled
            // row may still carry the other state's styling; both route to subscribeClicked,
            // leaving the Listener to act on canSubscribe.
            if (_list.canSubscribe) {
                buttonToSubscriptions.text = AvtoVseApplication.cx.resources.getString(R.string.a_podpisatisya)
                buttonToSubscriptions.setTextColor(context.getColorStateList(R.color.white))
                buttonToSubscriptions.background = ContextCompat.getDrawable(context, R.drawable.bg_btn_blue_material)
                buttonToSubscriptions.setOnClickListener { listener.subscribeClicked(position, _list) }
            } else {
                buttonToSubscriptions.text = AvtoVseApplication.cx.resources.getString(R.string.a_v_podpiskah)
                buttonToSubscriptions.background = ContextCompat.getDrawable(context, R.drawable.bg_btn_light_gray_blue_material)
                buttonToSubscriptions.setTextColor(context.getColorStateList(R.color.black_effective))
                buttonToSubscriptions.setOnClickListener { listener.subscribeClicked(position, _list) }
            }
            findViewById<TextView>(R.id.companyBioText).text = _list.bio

            val checkView = findViewById<ImageView>(R.id.imageRow)
            checkView.visibility = View.GONE
            findViewById<TextView>(R.id.serviceCompanyRatingCount).text = getFormattedText(_list.reviews_count, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_otzyv), AvtoVseApplication.cx.resources.getString(R.string.a_otzyva), AvtoVseApplication.cx.resources.getString(R.string.a_otzyvov)))
            // Through the adapter this holder only receives verified profiles, so this branch
            // normally shows the icon.
            if (_list.verified) {
                checkView.visibility = View.VISIBLE
            } else {
                checkView.visibility = View.GONE
            }
        }
    }

}
