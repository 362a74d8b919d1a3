/*
 * Renders a list of FormElement objects as editable form rows in a RecyclerView and passes user
 * actions back to a single UniversalClickListener. getItemViewType maps each element's type to a
 * view-type constant, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts
 * the holder back and calls its bindData. Each bindData reads state from the element (required,
 * isError, value, txtValue, uploadedImage) and sets required or done markers, a shake animation
 * and click handlers. Several handlers change the element directly and then call
 * notifyDataSetChanged so every row is bound again. Others pass the position plus a payload to
 * mClickListener: the element, a Boolean, or a "fromGarage"/"fromCatalog" tag. Until a listener is
 * set, those clicks are dropped.
 */
package smf.kupiavto.adapter

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import android.content.Context
import kotlinx.android.synthetic.main.dynamic_field_checkbox.view.*
import kotlinx.android.synthetic.main.dynamic_field_image.view.*
import kotlinx.android.synthetic.main.dynamic_field_location.view.*
import kotlinx.android.synthetic.main.dynamic_row_garage.view.*
import kotlinx.android.synthetic.main.row_field_list.view.*
import kotlinx.android.synthetic.main.row_field_list.view.mainLayoutRowItemData
import kotlinx.android.synthetic.main.row_field_list.view.textViewCreateRowTitle
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Car
import smf.kupiavto.model.DYNAMIC_CHECK_BOX
import smf.kupiavto.model.CHECK_BOX_DYNAMIC
import smf.kupiavto.model.DYNAMIC_DATE
import smf.kupiavto.model.DYNAMIC_DATE_TIME
import smf.kupiavto.model.DYNAMIC_GARAGE
import smf.kupiavto.model.GARAGE_DYNAMIC
import smf.kupiavto.model.DYNAMIC_IMAGE
import smf.kupiavto.model.IMAGE_DYNAMIC
import smf.kupiavto.model.DYNAMIC_IMAGES
import smf.kupiavto.model.IMAGES_DYNAMIC
import smf.kupiavto.model.DYNAMIC_LOCATION
import smf.kupiavto.model.LOCATION_DYNAMIC
import smf.kupiavto.model.DYNAMIC_MULTI_SELECT
import smf.kupiavto.model.MULTI_SELECT_DYNAMIC
import smf.kupiavto.model.DYNAMIC_SELECT
import smf.kupiavto.model.DYNAMIC_TEXT
import smf.kupiavto.model.DYNAMIC_TEXT_VIEW
import smf.kupiavto.model.DYNAMIC_TIME
import smf.kupiavto.model.SELECT_DYNAMIC
import smf.kupiavto.model.FormElement

/**
 * context is used for inflating, resources, Glide and dialogs. lists is the live backing data,
 * read directly for the item count and for each bind.
 */
class CreatePerformerAdapter(private val context: Context, private var lists: ArrayList<FormElement>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts as null. Every handler calls it through ?., so taps do nothing until
     * setOnClickListener or a direct assignment sets it.
     */
    var mClickListener: UniversalClickListener? = null

    /**
     * Bound for text, select, date, time, date-time and text-view elements, and for any type that
     * getItemViewType does not send to another holder.
     */
    inner class SelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(list: FormElement, position: Int) {
            itemView.textViewCreateRowTitle.text = list.title
            Log.i("Value", list.value.toString())
            // required acts as a precondition here: a null value makes the !! assertion throw
            // while binding.
            if (list.required!!) {
                itemView.rowItemRequired.visibility = View.VISIBLE
                if (list.isError) animateMissingCard(itemView.mainLayoutRowItemData, itemView.textViewCreateRowTitle)
            } else {
                itemView.rowItemRequired.visibility = View.GONE
            }

            if (list.description != "") {
                itemView.textViewDescFiled.visibility = View.VISIBLE
                itemView.textViewDescFiled.text = list.description
            } else {
                itemView.textViewDescFiled.visibility = View.GONE
            }

            if (list.isError) animateMissingCard(itemView.mainLayoutRowItemData, itemView.textViewCreateRowTitle)

            // A field counts as filled when value is non-null and not equal to the Int 0. For
            // example, value 5 shows the done circle and the clear button. Value 0 or null clears
            // the text and shows the required circle. A Double 0.0 is not equal to Int 0, so it
            // counts as filled.
            if (list.value != null && list.value != 0) {
                itemView.rowItemRequired.background = context.resources.getDrawable(R.drawable.done_circle)

                if (list.datatype == "integer") {
                    // The text shown comes from txtValue. value only decides whether the row
                    // counts as filled.
                    itemView.textViewHintFiled.setText(list.txtValue.toString())
                } else if (list.datatype == "double") {
                    itemView.textViewHintFiled.setText(list.txtValue.toString())
                } else {
                    itemView.textViewHintFiled.setText(list.txtValue.toString())
                }
                itemView.cleanField.visibility = View.VISIBLE
            } else {
                itemView.textViewHintFiled.setText("")
                itemView.rowItemRequired.background = context.resources.getDrawable(R.drawable.required_circle)
                itemView.cleanField.visibility = View.GONE
            }


            // The hint icon appears only when hintImage exists and its big URL is not empty. The
            // dialog opened by the icon loads the normal URL instead.
            if (list.hintImage != null && list.hintImage!!.big != "") itemView.imageViewDataHintPhoto.visibility = View.VISIBLE
            else itemView.imageViewDataHintPhoto.visibility = View.GONE


            // Each tap builds and shows a new dialog. The image view is looked up only after
            // show(), from the dialog's custom view.
            itemView.imageViewDataHintPhoto.setOnClickListener {
                val show = MaterialDialog.Builder(context)
                        .customView(R.layout.dialog_vin_numver, true)
                        .positiveText(R.string.ok)
                        .show()
                val imageView = show.view.findViewById<ImageView>(R.id.imageViewHintImage)
                Glide.with(context).load(list.hintImage?.normal).into(imageView)
            }

            // Resets the element to unset. txtValue becomes the choose prompt for required fields
            // or the not-required label otherwise. notifyDataSetChanged then rebinds every row, so
            // this row goes through the unfilled branch above.
            itemView.cleanField.setOnClickListener {
                list.isError = false
                list.value = null
                if (list.required!!) list.txtValue = itemView.context.getString(R.string.choose)
                else list.txtValue = itemView.context.getString(R.string.not_required)
                notifyDataSetChanged()
            }

            // The row and its hint text both pass the same element and the position captured at
            // bind time.
            itemView.setOnClickListener {
                mClickListener?.onListClick(position, list)
            }

            itemView.textViewHintFiled.setOnClickListener {
                mClickListener?.onListClick(position, list)
            }
        }
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * Several form types share SELECT_DYNAMIC. An unmatched type yields 0, which falls to the else
     * branches of both onCreateViewHolder and onBindViewHolder, unless it equals one of the listed
     * constants.
     */
    override fun getItemViewType(position: Int): Int = when (lists[position].type) {
        DYNAMIC_TEXT -> SELECT_DYNAMIC
        DYNAMIC_LOCATION -> LOCATION_DYNAMIC
        DYNAMIC_IMAGES -> IMAGES_DYNAMIC
        DYNAMIC_IMAGE -> IMAGE_DYNAMIC
        DYNAMIC_SELECT -> SELECT_DYNAMIC
        DYNAMIC_CHECK_BOX -> CHECK_BOX_DYNAMIC
        DYNAMIC_DATE_TIME -> SELECT_DYNAMIC
        DYNAMIC_TIME -> SELECT_DYNAMIC
        DYNAMIC_DATE -> SELECT_DYNAMIC
        DYNAMIC_MULTI_SELECT -> MULTI_SELECT_DYNAMIC
        DYNAMIC_TEXT_VIEW -> SELECT_DYNAMIC
        DYNAMIC_GARAGE -> GARAGE_DYNAMIC
        else -> 0
    }

    /**
     * The view type is computed again here so that each cast matches the holder onCreateViewHolder
     * built for the same type. MULTI_SELECT_DYNAMIC and unmatched types reach the else branch,
     * which also gives a SelectViewHolder at creation, so the cast holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pos = getItemViewType(position)
        if (pos == SELECT_DYNAMIC) {
            val selectViewHolder = holder as SelectViewHolder
            selectViewHolder.bindData(lists[position], position)
        } else if (pos == GARAGE_DYNAMIC) {
            val garageViewHolder = holder as GarageViewHolder
            garageViewHolder.bindData(lists[position], position)
        } else if (pos == IMAGES_DYNAMIC) {
            val imageViewHolder = holder as ImageViewHolder
            imageViewHolder.bindData(lists[position], position)
        } else if (pos == IMAGE_DYNAMIC) {
            val imageViewHolder = holder as ImageViewHolder
            imageViewHolder.bindData(lists[position], position)
        } else if (pos == CHECK_BOX_DYNAMIC) {
            val checkBoxViewHolder = holder as CheckBoxViewHolder
            checkBoxViewHolder.bindData(lists[position], position)
        } else if (pos == LOCATION_DYNAMIC) {
            val locationViewHolder = holder as LocationViewHolder
            locationViewHolder.bindData(lists[position], position)
        } else {
            val selectViewHolder = holder as SelectViewHolder
            selectViewHolder.bindData(lists[position], position)
        }
    }

    /**
     * The first when returns early for SELECT_DYNAMIC, and the second covers the other types.
     * Every layout is inflated with attachToRoot false because RecyclerView attaches the views
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            SELECT_DYNAMIC -> {
                val v: View = LayoutInflater.from(context).inflate(R.layout.row_field_list, parent, false)
                return SelectViewHolder(v)
            }
        }
        when (viewType) {
            GARAGE_DYNAMIC -> {
                val v: View = LayoutInflater.from(context).inflate(R.layout.dynamic_row_garage, parent, false)
                return GarageViewHolder(v)
            }
            IMAGES_DYNAMIC -> {
                val v: View = LayoutInflater.from(context).inflate(R.layout.dynamic_field_image, parent, false)
                return ImageViewHolder(v)
            }
            IMAGE_DYNAMIC -> {
                val v: View = LayoutInflater.from(context).inflate(R.layout.dynamic_field_image, parent, false)
                return ImageViewHolder(v)
            }
            LOCATION_DYNAMIC -> {
                val v: View = LayoutInflater.from(context).inflate(R.layout.dynamic_field_location, parent, false)
                return LocationViewHolder(v)
            }
            CHECK_BOX_DYNAMIC -> {
                val v: View = LayoutInflater.from(context).inflate(R.layout.dynamic_field_checkbox, parent, false)
                return CheckBoxViewHolder(v)
            }
            else -> {
                val v: View = LayoutInflater.from(context).inflate(R.layout.row_field_list, parent, false)
                return SelectViewHolder(v)
            }
        }
    }

    /**
     * Same effect as assigning mClickListener directly.
     */
    fun setOnClickListener(click: UniversalClickListener) {
        mClickListener = click
    }

    /**
     * textWatcher keeps the watcher from the last bind. It is removed before setText, so reusing
     * the view for another element does not write the new text into the old element or stack up
     * watchers.
     */
    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var textWatcher: TextWatcher? = null
        fun bindData(list: FormElement, position: Int) {
            textWatcher?.let { itemView.editTextSelectedDeliverAddressDynamic.removeTextChangedListener(it) }
            // A non-null value is cast to String, so any other type throws here.
            if (list.value != null) itemView.editTextSelectedDeliverAddressDynamic.setText(list.value as String)
            textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Every edit is copied into list.value at once. No notify call is made, so other
                // rows are not rebound.
                override fun afterTextChanged(s: Editable?) {
                    list.value = s.toString()
                }
            }
            itemView.editTextSelectedDeliverAddressDynamic.addTextChangedListener(textWatcher)
            // The delivery section follows the checkbox's own view state. Nothing from FormElement
            // is involved, so the state stays with the recycled view.
            if (itemView.checkboxDeliveryDynamic.isChecked) {
                itemView.layoutDeliveryDynamic.visibility = View.VISIBLE
            } else {
                itemView.layoutDeliveryDynamic.visibility = View.GONE
            }


            itemView.checkboxDeliveryDynamic.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                itemView.checkboxDeliveryDynamic.isChecked = isChecked
                if (itemView.checkboxDeliveryDynamic.isChecked) {
                    itemView.layoutDeliveryDynamic.visibility = View.VISIBLE
                } else {
                    itemView.layoutDeliveryDynamic.visibility = View.GONE
                }
            }

            // The pick button passes the element so the listener can fill in the location.
            itemView.buttomPickLocationDynamic.setOnClickListener { mClickListener?.onListClick(position, list) }
        }
    }

    /**
     * Shows the chosen car for a garage field and offers two ways to pick one.
     */
    inner class GarageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(list: FormElement, position: Int) {
            Log.i("Value", list.value.toString())
            if (list.required!!) {
                itemView.autoCarRequired.visibility = View.VISIBLE
                if (list.isError) animateMissingCard(itemView.mainLayoutGarage, itemView.textViewAutoCarTitle)
            } else {
                itemView.autoCarRequired.visibility = View.GONE
            }


            // The same filled test as in SelectViewHolder. When filled, txtValue must hold a Car
            // or the cast throws. The picture is the car's first image, or the brand icon when the
            // car has no images.
            if (list.value != null && list.value != 0) {
                itemView.autoCarRequired.background = context.resources.getDrawable(R.drawable.done_circle)
                val car = list.txtValue as Car
                itemView.linearLayoutSelectedCarInfo.visibility = View.VISIBLE
                itemView.textViewSelectedCarBrand.text = car.model.brand.title
                itemView.textViewSelectedCarModel.text = car.model.title
                if (!car.images.isEmpty()) {
                    Glide
                            .with(context)
                            .load(car.images[0].normal)
                            .into(itemView.imageViewSelectedCarImage)
                } else {
                    Glide
                            .with(context)
                            .load(car.model.brand.icon.normal)
                            .into(itemView.imageViewSelectedCarImage)
                }
            } else {
                itemView.linearLayoutSelectedCarInfo.visibility = View.GONE
                itemView.autoCarRequired.background = context.resources.getDrawable(R.drawable.required_circle)
            }

            // These buttons send a string tag instead of the element, so the listener can tell the
            // garage source from the catalog source by the tag.
            itemView.buttonDynamicGetCarFromGarage.setOnClickListener { mClickListener?.onListClick(position, "fromGarage") }
            itemView.buttonDynamicGetCarFromCatalog.setOnClickListener { mClickListener?.onListClick(position, "fromCatalog") }
        }
    }

    /**
     * The filled state here comes from uploadedImage, not value.
     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(list: FormElement, position: Int) {
            val value = list.uploadedImage
            if (list.required!!) {
                itemView.rowItemRequiredImageView.visibility = View.VISIBLE
                if (list.isError) animateMissingCard(itemView.cardViewImageView, itemView.textViewImageTitleDynamic)
            } else {
                itemView.rowItemRequiredImageView.visibility = View.GONE
            }

            if (list.isError) animateMissingCard(itemView.cardViewImageView, itemView.textViewImageTitleDynamic)

            // The done circle needs at least one uploaded image. A null or empty list shows the
            // required circle.
            if (value != null && value.size != 0) itemView.rowItemRequiredImageView.background = context.resources.getDrawable(R.drawable.done_circle)
            else itemView.rowItemRequiredImageView.background = context.resources.getDrawable(R.drawable.required_circle)


            if (list.description != "") {
                itemView.textViewPhotoDesc.visibility = View.VISIBLE
                itemView.textViewPhotoDesc.text = list.description
            } else {
                itemView.textViewPhotoDesc.visibility = View.GONE
            }

            itemView.textViewImageTitleDynamic.text = list.title
            // A new horizontal layout manager and ImageAdapter are created on every bind. A
            // non-null but empty list still shows the image strip.
            if (value != null) {
                itemView.recyclerViewImageListDynamic.visibility = View.VISIBLE
                itemView.recyclerViewImageListDynamic.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                itemView.recyclerViewImageListDynamic.hasFixedSize()

                val adapter = ImageAdapter(itemView.context, value)
                itemView.recyclerViewImageListDynamic.adapter = adapter
                // When ImageAdapter reports true, list.value is set to null and every row is
                // rebound.
                adapter.removeImageClick { _, o ->
                    val delete = o as Boolean
                    if (delete) {
                        list.value = null
                        notifyDataSetChanged()
                    }
                }
            } else {
                itemView.recyclerViewImageListDynamic.visibility = View.GONE
            }

            // The add-image area passes the element so the listener can start picking images.
            itemView.layoutAddImageDynamic.setOnClickListener { mClickListener?.onListClick(position, list) }
        }
    }

    /**
     * Binds a single checkbox whose checked state comes from value.
     */
    inner class CheckBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(list: FormElement, position: Int) {
            if (list.required!!) {
                itemView.imageViewDynamicRequiredCheckbox.visibility = View.VISIBLE
                if (list.isError) animateMissingCard(itemView.mainLayoutRowItemData, itemView.textViewCreateRowTitle)
            } else {
                itemView.imageViewDynamicRequiredCheckbox.visibility = View.GONE
            }

            if (list.isError) animateMissingCard(itemView.cardViewCheckBox, null)

            // The old listener is detached first, so setting isChecked during bind does not fire
            // onListClick with this view's earlier position.
            itemView.checkBoxDynamicField.setOnCheckedChangeListener(null)
            // When non-null and not 0, value must be a Boolean. A stored false counts as filled:
            // it shows the done circle with the box unchecked.
            if (list.value != null && list.value != 0) {
                itemView.imageViewDynamicRequiredCheckbox.background = context.resources.getDrawable(R.drawable.done_circle)
                itemView.checkBoxDynamicField.isChecked = list.value as Boolean
            } else {
                itemView.imageViewDynamicRequiredCheckbox.background = context.resources.getDrawable(R.drawable.required_circle)
                itemView.checkBoxDynamicField.isChecked = false
            }


            itemView.checkBoxDynamicField.text = list.title
            // Sends the position and the new Boolean, not the element. The adapter does not write
            // list.value itself, so the stored state changes only if the listener updates it.
            itemView.checkBoxDynamicField.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                mClickListener?.onListClick(
                        position,
                        isChecked
                )
            }
        }
    }

    /**
     * Loads R.anim.shake on each call and starts it on cardView. A null cardView is skipped
     * without error.
     */
    private fun animateMissingCard(cardView: CoordinatorLayout?, textView: TextView?) {
        val shake: Animation = AnimationUtils.loadAnimation(context, R.anim.shake)
        cardView?.startAnimation(shake)
    }
}
