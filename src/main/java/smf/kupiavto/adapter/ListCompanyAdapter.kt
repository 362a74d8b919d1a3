/*
 * Lists service companies with a name, address, discount, rating, logo and club badge, and reports
 * taps to a UniversalClickListener. Data enters only through addItems, which either appends a page
 * or replaces the whole list. get reads an item back by position. ViewHolder fills one row from a
 * ServiceCompany each time RecyclerView binds it.
 */
package smf.kupiavto.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.ServiceCompany

class ListCompanyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val modelList: MutableList<ServiceCompany>? = ArrayList()
    var clickListener: UniversalClickListener? = null

    fun addItems(models: List<ServiceCompany>, isPagination: Boolean) {
        if (isPagination) {
            this.modelList!!.addAll(models)
            // After the page is appended, itemCount already includes it, so the start index equals
            // the old size. With 20 rows and 10 new ones, itemCount is 30 and rows 20 to 29 are
            // reported as inserted.
            notifyItemRangeInserted(itemCount - models.size, models.size)
        } else {
            // Without pagination the list is replaced outright, and a full refresh is signalled
            // because any row may have changed.
            modelList?.clear()
            modelList?.addAll(models)
            notifyDataSetChanged()
        }
    }

    operator fun get(position: Int): ServiceCompany? {
        return modelList?.get(position)
    }

    override fun getItemCount(): Int {
        return modelList?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(modelList?.get(position)!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_list_company, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(companyItem: ServiceCompany) {
            itemView.findViewById<TextView>(R.id.tvName).text = companyItem.title
            itemView.findViewById<TextView>(R.id.tvAddress).text = companyItem.address
            // A discount of 15 is shown as "-15%".
            itemView.findViewById<TextView>(R.id.tvOffer).text = "-" + companyItem.discount + "%"
            itemView.findViewById<RatingBar>(R.id.rateCompany).rating = companyItem.rating.toFloat()
            // An empty small logo URL loads the placeholder drawable instead. Both branches load
            // into imgLogo, so a recycled row never keeps another company's logo.
            if (companyItem.logo.small.isNotEmpty()) {
                Glide.with(itemView.context).load(companyItem.logo.small)
                    .into(itemView.findViewById<RoundedImageView>(R.id.imgLogo));
            } else {
                Glide.with(itemView.context).load(R.drawable.ic_company_placeholder)
                    .into(itemView.findViewById<RoundedImageView>(R.id.imgLogo));
            }
            // Visibility is set in both cases because recycled rows keep the badge state of the
            // last company they showed.
            if (companyItem.agreeBeInClub)
                itemView.findViewById<ImageView>(R.id.imgApproved).visibility = View.VISIBLE
            else
                itemView.findViewById<ImageView>(R.id.imgApproved).visibility = View.GONE
            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens rather than at bind time, so it
                // reflects any rows inserted above since then.
                if (clickListener != null) clickListener!!.onListClick(adapterPosition, companyItem)
            }
        }
    }

    fun setOnItemClickListener(click: UniversalClickListener) {
        clickListener = click
    }
}
