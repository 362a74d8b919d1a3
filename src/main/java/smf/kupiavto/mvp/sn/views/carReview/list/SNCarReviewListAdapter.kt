/*
 * Shows car reviews as RecyclerView rows, or a single placeholder row when noData is true. The
 * item count and the view type both branch on noData, and onCreateViewHolder picks the review,
 * placeholder or load-more layout from that type. Rows report taps through Listener: a review row
 * passes the review and its bound position, and the placeholder asks to create a review.
 * updateList only swaps the data, while setting noData triggers a full redraw.
 */
package smf.kupiavto.mvp.sn.views.carReview.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.horizontal_car_review_item.view.*
import kotlinx.android.synthetic.main.horizontal_car_review_no_data.view.*

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.models.CarReview

class SNCarReviewListAdapter(val listener: Listener) :
    RecyclerView.Adapter<SNCarReviewListAdapter.ViewHolder>() {

    private var list: List<CarReview> = listOf()
    /**
     * Readable from outside but settable only here. onCreateViewHolder and onBindViewHolder
     * compare view types against these three values.
     */
    var COMMON_ITEM_TYPE = 0
        private set
    val LOAD_MORE_ITEM_TYPE = 1
    val NO_DATA_TYPE = 2
    override fun getItemCount(): Int {
        // With noData the placeholder is the only row, so 7 stored reviews still give a count of
        // 1.
        return if (noData) 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (noData) {
            NO_DATA_TYPE
        } else {
            COMMON_ITEM_TYPE
        }
    }

    var hasMore: Boolean = false
        set(value) {
            field = value
            // Redraws only the last review position, for example index 4 when there are five
            // reviews, instead of the whole list.
            notifyItemChanged(list.size - 1)
        }

    var noData: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    fun updateList(newList: List<CarReview>) {
        // Copies newList into a new list, so later changes to the caller's list do not show here.
        // No notify call is made.
        this.list = newList.toMutableList()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val viewType = getItemViewType(position)

        if (viewType == COMMON_ITEM_TYPE) {
            val review = list[position]
            with(holder.view) {
                photo.loadUserPhoto(
                    review.profile.avatar.small

                )
                searchTitle.text =review.profile.nickname
                ratingAvg.text = review.ratingAvg.toString()
                // Both branches set visibility because recycled rows keep their previous state: 3
                // comments show "3", and 0 hides the badge.
                if(review.commentsCount>0){
                    badge.text = review.commentsCount.toString()
                    badge.visibility = View.VISIBLE
                }else{
                    badge.visibility = View.GONE
                }



                ratingExterior.rating = review.ratingExterior.toFloat()
                ratingInterior.rating = review.ratingInterior.toFloat()
                ratingSafety.rating = review.ratingSafety.toFloat()
                ratingReliability.rating = review.ratingReliability.toFloat()
                ratingRoad.rating = review.ratingRoad.toFloat()
                textViewAvgRating.text = review.ratingAvg.toString()

                setOnClickListener {
                    // position is the value captured when the row was bound.
                    listener.clickItem(review, position)
                }

            }
        } else if(viewType == NO_DATA_TYPE) {
            with(holder.view) {
                // The placeholder row starts review creation through the listener.
                linearLayoutEmptyResponse.setOnClickListener {
                    listener.createReviewClicked()
                }
            }
        }else{
            with(holder.view) {
                setOnClickListener {

                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mainView: View

        if (viewType == COMMON_ITEM_TYPE) {
            mainView =
                LayoutInflater.from(parent.context).inflate(R.layout.horizontal_car_review_item, parent, false)

        } else if(viewType == NO_DATA_TYPE) {
            mainView =
                LayoutInflater.from(parent.context).inflate(R.layout.horizontal_car_review_no_data, parent, false)
        }else{
            mainView =
                LayoutInflater.from(parent.context).inflate(R.layout.sn_comment_load_more_item, parent, false)
        }
        return ViewHolder(mainView)
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface Listener {
        fun loadMore()
        fun createReviewClicked()
        fun clickItem(item: CarReview, position: Int)
    }

}
