/*
 * Shows a list of VIN check requests as rows and reports taps on them to one
 * UniversalClickListener. onCreateViewHolder inflates row_vin_check and onBindViewHolder hands
 * each request to ViewHolder.bindData. bindData fills the text fields and chooses which buttons to
 * show from the request's status, insurance-event count and post. Each button calls the listener
 * with a fixed action code and the request. A tap on the whole row passes the row position in
 * place of an action code.
 */
package smf.kupiavto.mvp.vinCheck.myVinChecks

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_vin_check.view.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.VinCheckRequest

/**
 * The list is used exactly as passed in, and its size is the item count.
 */
class MyVinChecksAdapter(
    private val context: Context,
    private var lists: List<VinCheckRequest>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every click handler calls this listener with ?., so taps do nothing until a listener is set.
     */
    var mCrudClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast works because onCreateViewHolder only ever creates this inner ViewHolder type.
        val itemViewHolder = holder as ViewHolder
        itemViewHolder.bindData(lists[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing false lets RecyclerView attach the row itself while the parent still supplies
        // the layout params.
        val listItem = LayoutInflater.from(context)
            .inflate(R.layout.row_vin_check, parent, false)
        return ViewHolder(listItem)
    }

    fun setOnClickListener(click: UniversalClickListener) {
        mCrudClickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are recycled, so both branches set every visibility they depend on.
         */
        fun bindData(_list: VinCheckRequest, position: Int) {
            itemView.findViewById<TextView>(R.id.textViewVinNum).text = _list.vin
            itemView.findViewById<TextView>(R.id.textViewBodyNum).text = _list.bodyNum
            itemView.findViewById<TextView>(R.id.textViewChassiNum).text = _list.chassiNum
            itemView.findViewById<TextView>(R.id.textViewRowPaymentDate).text =
                _list.creationDateStr

            // Only the exact string "OK" counts as a finished check. Any other status, or null,
            // goes to the payment branch.
            if (_list.status == "OK") {
                itemView.penaltyPayButtonLayout.visibility = View.VISIBLE
                // This setting is provisional. The post check further down decides whether the
                // add-to-post button stays visible.
                itemView.textViewViewAddToPost.visibility = View.VISIBLE
                itemView.textViewViewCheck.visibility = View.VISIBLE
                itemView.textViewPayForCheck.visibility = View.GONE
                // With ieCount 3 the text is the label followed by "3". A negative count hides the
                // whole button layout and leaves the text as it was.
                if (_list.ieCount >= 0) {
                    itemView.textViewIECount.text =
                        AvtoVseApplication.cx.resources.getString(R.string.a_strahovyh_sluchaev_na_datu_proverki_) + _list.ieCount
                } else {
                    itemView.penaltyPayButtonLayout.visibility = View.GONE
                }
                // Only a count of exactly 0 is shown in green. Positive and negative counts are
                // shown in red.
                if (_list.ieCount == 0) {
                    itemView.textViewIECount.setTextColor(
                        ContextCompat.getColorStateList(
                            context,
                            R.color.greeen_darl
                        )
                    )
                } else {
                    itemView.textViewIECount.setTextColor(
                        ContextCompat.getColorStateList(
                            context,
                            R.color.red
                        )
                    )
                }

                // Action codes are 0 to view, 1 to add to or show the post, 2 to delete and 3 to
                // pay.
                itemView.textViewViewCheck.setOnClickListener {
                    mCrudClickListener?.onListClick(
                        0,
                        _list
                    )
                }
                itemView.textViewViewAddToPost.setOnClickListener {
                    mCrudClickListener?.onListClick(
                        1,
                        _list
                    )
                }
                itemView.textViewViewDelete.setOnClickListener {
                    mCrudClickListener?.onListClick(
                        2,
                        _list
                    )
                }



                // A request counts as not yet posted when post is null or its code is null or
                // empty.
                if (_list.post == null || _list.post?.code.isNullOrEmpty()) {
                    itemView.addedToPost.visibility = View.GONE
                    itemView.textViewViewAddToPost.visibility = View.VISIBLE
                } else {
                    itemView.addedToPost.visibility = View.VISIBLE
                    itemView.textViewViewAddToPost.visibility = View.GONE
                    // Showing an existing post uses the same code 1 as adding one.
                    itemView.showPost.setOnClickListener {
                        mCrudClickListener?.onListClick(
                            1,
                            _list
                        )
                    }
                }
            } else {
                // Unpaid or unfinished checks show only the pay button, while delete stays
                // available.
                itemView.penaltyPayButtonLayout.visibility = View.GONE
                itemView.textViewViewAddToPost.visibility = View.GONE
                itemView.addedToPost.visibility = View.GONE
                itemView.textViewViewCheck.visibility = View.GONE
                itemView.textViewPayForCheck.visibility = View.VISIBLE
                itemView.textViewViewDelete.setOnClickListener {
                    mCrudClickListener?.onListClick(
                        2,
                        _list
                    )
                }
                itemView.textViewPayForCheck.setOnClickListener {
                    mCrudClickListener?.onListClick(
                        3,
                        _list
                    )
                }
            }
            // Here the first argument is the adapter position, so for rows 0 to 3 it takes the
            // same values as the button action codes.
            itemView.setOnClickListener { mCrudClickListener?.onListClick(position, _list) }
        }
    }
}
