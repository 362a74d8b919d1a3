/*
 * Binds a list of ProfileListModel rows into a RecyclerView, inflating row_profile_menu for each
 * and passing row taps, with their position and model, to a UniversalClickListener set after
 * construction. Rows with type 0 use the count view for a badge number, and other rows show their
 * region text there. setUserCountry writes the region of the element at index 5 and redraws every
 * row, so the list must hold at least six items or it throws IndexOutOfBoundsException.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.row_profile_menu.view.*

import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.ProfileListModel

class ProfileMenuAdapter(private val context: Context, private var lists: ArrayList<ProfileListModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called; until then taps are ignored through the
     * safe call.
     */
    var clickListener: UniversalClickListener? = null
    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_profile_menu, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(click: UniversalClickListener){
        clickListener=click
    }
    fun setUserCountry(countryTitle:String){
        lists[5].region=countryTitle
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(profile: ProfileListModel, position: Int) {
            itemView.textViewProfileListTitle.text = profile.title
            itemView.imageViewProfileListThumb.setImageResource(profile.thumb)
            // A type 0 row with a badge count of zero hides the count view entirely; every other
            // type forces it visible with the region text.
            if(profile.type==0){
                if(profile.badgeCount!=0){
                    itemView.count.text=profile.badgeCount.toString()
                } else {
                    itemView.count.visibility=View.GONE
                }
            } else {
                itemView.count.visibility=View.VISIBLE
                itemView.count.text = profile.region
            }
            // The listener is read when the tap happens, so one set after binding still receives
            // it; position is the value captured at bind time.
            itemView.setOnClickListener { clickListener?.onListClick(position,profile) }
        }
    }
}
