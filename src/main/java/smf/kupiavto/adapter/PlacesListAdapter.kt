/*
 * Shows ServiceCompany entries as rows with a title, a description, a discount badge and a
 * thumbnail, and reports taps to an optional UniversalClickListener with the row position and the
 * company. onBindViewHolder passes each company to the inner ViewHolder. The ViewHolder rewrites
 * every view on each bind because RecyclerView reuses rows for other companies.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.ServiceCompany

class PlacesListAdapter(private val context: Context, private var lists: ArrayList<ServiceCompany>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val userViewHolder = holder as ViewHolder
        val serviceCompany = lists[position]
        userViewHolder.bindData(serviceCompany,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.row_club_places_list, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(click: UniversalClickListener) {
        clickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(serviceCompany: ServiceCompany, position: Int) {
            itemView.findViewById<TextView>(R.id.textViewClubPlacesTitle).text=serviceCompany.title
            itemView.findViewById<TextView>(R.id.textViewClubPlacesDesc).text=serviceCompany.descr
            // A discount of 15 becomes the text -15%. The text is set even when the badge is then
            // hidden.
            itemView.findViewById<TextView>(R.id.discount).text="-" + serviceCompany.discount.toString() + "%"
            // The discount badge is shown only for a non-zero discount
            if(serviceCompany.discount==0){
                // Visibility is set in both branches so that a reused row that showed a badge does
                // not keep it for a company with no discount.
                itemView.findViewById<RelativeLayout>(R.id.circleRed).visibility=View.GONE
            }else{
                itemView.findViewById<RelativeLayout>(R.id.circleRed).visibility=View.VISIBLE
            }
            // Only the big URL of the first picture is loaded as the thumbnail.
            if(serviceCompany.pics.isNotEmpty()){
                Glide.with(context).load(serviceCompany.pics[0].big).into(itemView.findViewById<ImageView>(R.id.imageViewClubPlacesThumb))
            }else{
                // With no pictures, clearing Glide's request for this view cancels any load still
                // pending from a previous company. The drawable is then emptied so the reused row
                // shows no old image.
                Glide.with(context).clear(itemView.findViewById<ImageView>(R.id.imageViewClubPlacesThumb))
                itemView.findViewById<ImageView>(R.id.imageViewClubPlacesThumb).setImageDrawable(null)
            }
            // Taps report the position captured at bind time together with the ServiceCompany
            // object.
            itemView.setOnClickListener { clickListener?.onListClick(position, serviceCompany) }
        }
    }

}
