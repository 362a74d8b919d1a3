/*
 * A horizontal RecyclerView adapter that shows the cars of the first GarageModel in its list. Each
 * row shows the car's first small image, its model and brand titles on two lines, and a larger
 * name when the car is selected. onBindViewHolder passes the whole car list and the position to
 * bindData, which picks out the car. Taps pass the position and that whole list to a
 * ClickListener. lists must contain at least one garage, because getItemCount and onBindViewHolder
 * both read lists[0].
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import smf.kupiavto.R
import smf.kupiavto.interfaces.ClickListener
import smf.kupiavto.model.Car
import smf.kupiavto.model.GarageModel

class GarageHorizontalAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private var lists : ArrayList<GarageModel>
    private val context : Context
    var mClickListener: ClickListener? = null

    constructor(context: Context, lists: ArrayList<GarageModel>){
        this.context = context
        this.lists = lists
    }

    /**
     * The whole car list goes to bindData along with the position, so the click handler can pass
     * the full list on.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[0].cars, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_horizontal_garage, parent, false))
    }

    // Only the cars of the first garage are shown
    override fun getItemCount(): Int {
        // If lists is empty, this throws IndexOutOfBoundsException as soon as the RecyclerView
        // asks for the count.
        return lists[0].cars.size
    }

    fun  setOnClickListener(click: ClickListener){
        mClickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(_list: List<Car>, position: Int) {
            var _model = _list[position]

            // A selected car's name is drawn at 22sp and all others at 12sp, since
            // setTextSize(float) uses sp units. Both branches set the size so that a recycled row
            // is reset.
            if(_list[position].selected){
                itemView.findViewById<TextView>(R.id.textViewHorizontalGarageName).setTextSize(22F)
            } else{
                itemView.findViewById<TextView>(R.id.textViewHorizontalGarageName).setTextSize(12F)
            }

            // When a car has no images, clear cancels any pending load and empties the view, so a
            // recycled row does not show the previous car's photo.
            if(!_model.images.isEmpty()){
                Glide.with(itemView.context).load(_model.images[0].small).into(itemView.findViewById<RoundedImageView>(R.id.imageViewHorizontalGarageImage))
            } else {
                Glide.with(itemView.context).clear(itemView.findViewById<RoundedImageView>(R.id.imageViewHorizontalGarageImage))
            }

            // A model title A and a brand title B display as A on the first line and B on the
            // second. The SetTextI18n suppression above covers this concatenation.
            itemView.findViewById<TextView>(R.id.textViewHorizontalGarageName).setText(_model.model.title + "\n" + _model.model.brand.title)

            // The listener receives the full car list, not the single car, so the receiver must
            // index it by the position captured at bind time.
            itemView.setOnClickListener { mClickListener?.onListClick(position, _list) }
        }
    }
}
