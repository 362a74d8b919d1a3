/*
 * Shows the user's cars in a bottom-sheet list, each row built from the car's title with an
 * optional plate, year and volume, plus its brand icon when one is set. Cars whose code appears in
 * the comma-separated selectedText start checked, and a row tap flips that state, writes it into
 * the Car and forwards the car to the listener. The radio button and the checkbox are both hidden,
 * so the checked state is held but not shown.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Car

/**
 * selectedText holds comma-separated car codes; null means no car starts checked.
 */
class GarageSheetAdapter(
    private val context: Context,
    private var lists: List<Car>,
    var selectedText: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var mCrudClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val page = holder as GarageSheetAdapter.ViewHolder
        page.bindData(
            lists[position],
            position
        )
    }


    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.row_crud_list_bottom_sheet, parent, false)
        return ViewHolder(view)
    }

    fun setOnClickListener(click: UniversalClickListener) {
        mCrudClickListener = click
    }

    inner class ViewHolder
    internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bindData(list: Car, position: Int) {
            // The split is on bare commas with no trimming, so "12,34" yields "12" and "34", while
            // "12, 34" yields " 34", which matches no code.
            val selectedIds: List<String>? =
                if ((selectedText != null)) (selectedText)?.split(",") else null
            if (selectedIds != null) {
                for (select in selectedIds) {
                    if (list.code.equals(select)) {
                        itemView.findViewById<RadioButton>(R.id.radioButtonBottomSheet).isChecked =
                            true
                    }
                }
            }

            // An empty icon URL hides the icon view; otherwise Glide loads the URL into it.
            if (!(list.brand.icon.normal.equals(""))) {
                itemView.findViewById<ImageView>(R.id.imageViewCrudIcon).visibility =
                    View.VISIBLE
                Glide.with(itemView.context).load(list.brand.icon.normal).into(
                    itemView.findViewById<ImageView>(R.id.imageViewCrudIcon)
                )

            } else {
                itemView.findViewById<ImageView>(R.id.imageViewCrudIcon).visibility =
                    View.GONE
            }

            // Each part is appended only when present: a null or blank plate, or a year or volume
            // that is not above zero, is left out, so a car with only a title shows that title
            // alone.
            var title = list.title
            if (list.govNumber != null && !list.govNumber!!.isBlank()) {
                title += " [ " + list.govNumber + " ] "
            }

            if (list.year > 0) {
                title += (" [ "
                        + list.year
                        + AvtoVseApplication.cx.resources.getString(R.string.a__g__))
            }

            if (list.volume > 0) {
                title += (" [ " + list.volume + AvtoVseApplication.cx.resources.getString(
                    R.string.a__l__1635317402874
                ))
            }

            itemView.findViewById<TextView>(R.id.textViewBottomSheetTitle).text =
                title
            itemView.findViewById<RadioButton>(R.id.radioButtonBottomSheet).visibility =
                View.GONE
            itemView.findViewById<CheckBox>(R.id.checkboxButtonBottomSheet).visibility =
                View.GONE

            itemView.setOnClickListener {
                val radioButton =
                    itemView.findViewById<RadioButton>(R.id.radioButtonBottomSheet)
                // Toggling the hidden radio button keeps the state for each row, and copying it
                // into Car.selected lets the listener read the new choice from the car it
                // receives.
                radioButton.isChecked = !radioButton.isChecked;
                list.selected = radioButton.isChecked
                mCrudClickListener?.onListClick(position, list);
            }
        }
    }
}
