/*
 * Renders a dynamic request form as a RecyclerView whose rows are FormElement entries, picking a
 * row layout from each element's type. getItemViewType maps the element type to a view-type
 * constant, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder
 * to that same class and calls its bindData. Holders read and sometimes write the shared
 * FormElement objects in lists, then refresh every row with notifyDataSetChanged after a local
 * edit. Choices that need another screen or dialog are handed out through mClickListener, which
 * must be set for any click to be reported.
 */
package smf.kupiavto.mvp.requests.wizard.adapter

import android.content.Context
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.dynamic_field_checkbox.view.*
import kotlinx.android.synthetic.main.dynamic_field_image.view.*
import kotlinx.android.synthetic.main.dynamic_field_location.view.*
import kotlinx.android.synthetic.main.dynamic_row_garage.view.*
import kotlinx.android.synthetic.main.row_field_list.view.*
import smf.kupiavto.R
import smf.kupiavto.adapter.ImageAdapter
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Car
import smf.kupiavto.model.DYNAMIC_CHECK_BOX
import smf.kupiavto.model.DYNAMIC_DATE
import smf.kupiavto.model.DYNAMIC_DATE_TIME
import smf.kupiavto.model.DYNAMIC_GARAGE
import smf.kupiavto.model.DYNAMIC_IMAGE
import smf.kupiavto.model.DYNAMIC_IMAGES
import smf.kupiavto.model.DYNAMIC_LOCATION
import smf.kupiavto.model.DYNAMIC_MULTI_SELECT
import smf.kupiavto.model.DYNAMIC_SELECT
import smf.kupiavto.model.DYNAMIC_TEXT
import smf.kupiavto.model.DYNAMIC_TEXT_VIEW
import smf.kupiavto.model.DYNAMIC_TIME
import smf.kupiavto.model.CHECK_BOX_DYNAMIC
import smf.kupiavto.model.FormElement
import smf.kupiavto.model.GARAGE_DYNAMIC
import smf.kupiavto.model.IMAGES_DYNAMIC
import smf.kupiavto.model.IMAGE_DYNAMIC
import smf.kupiavto.model.LOCATION_DYNAMIC
import smf.kupiavto.model.MULTI_SELECT_DYNAMIC
import smf.kupiavto.model.SELECT_DYNAMIC
import smf.kupiavto.model.Value

/**
 * Holds the context used for inflating, resources and image loading, and the list of form elements
 * that the row holders both display and mutate.
 */
class CreateRequestFormAdapter(
    private val context: Context,
    private var lists: ArrayList<FormElement>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Plays the shake animation on the card to flag a field the user still has to fill; a null
     * card means nothing is animated, and the title view is not touched.
     */
    private fun animateMissingCard(cardView: CoordinatorLayout?, tvRowItemTitle: TextView?) {
        val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
        cardView?.startAnimation(shake)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * Dispatches on the same value getItemViewType reports, so each cast matches the holder
     * created for that type; both image types share ImageViewHolder, and any other value,
     * including the multi-select type, is bound as a SelectViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            SELECT_DYNAMIC -> (holder as SelectViewHolder).bindData(lists[position], position)
            GARAGE_DYNAMIC -> (holder as GarageViewHolder).bindData(lists[position], position)
            IMAGES_DYNAMIC -> (holder as ImageViewHolder).bindData(lists[position], position)
            IMAGE_DYNAMIC -> (holder as ImageViewHolder).bindData(lists[position], position)
            CHECK_BOX_DYNAMIC -> (holder as CheckBoxViewHolder).bindData(lists[position], position)
            LOCATION_DYNAMIC -> (holder as LocationViewHolder).bindData(lists[position], position)
            else -> (holder as SelectViewHolder).bindData(lists[position], position)
        }
    }

    /**
     * Folds many element types into a few row kinds: text, select, date, time, date-time and
     * text-view elements all become SELECT_DYNAMIC, so a DYNAMIC_DATE element, for example, is
     * drawn with the row_field_list layout. Types not listed yield 0.
     */
    override fun getItemViewType(position: Int): Int {
        val type = lists[position].type

        return when {
            type == DYNAMIC_TEXT -> SELECT_DYNAMIC
            type == DYNAMIC_LOCATION -> LOCATION_DYNAMIC
            type == DYNAMIC_IMAGES -> IMAGES_DYNAMIC
            type == DYNAMIC_IMAGE -> IMAGE_DYNAMIC
            type == DYNAMIC_SELECT -> SELECT_DYNAMIC
            type == DYNAMIC_CHECK_BOX -> CHECK_BOX_DYNAMIC
            type == DYNAMIC_DATE_TIME -> SELECT_DYNAMIC
            type == DYNAMIC_TIME -> SELECT_DYNAMIC
            type == DYNAMIC_DATE -> SELECT_DYNAMIC
            type == DYNAMIC_MULTI_SELECT -> MULTI_SELECT_DYNAMIC
            type == DYNAMIC_TEXT_VIEW -> SELECT_DYNAMIC
            type == DYNAMIC_GARAGE -> GARAGE_DYNAMIC
            else -> 0
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; a view type
     * without its own branch, such as MULTI_SELECT_DYNAMIC or 0, falls back to row_field_list so
     * that the default cast to SelectViewHolder in onBindViewHolder holds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View

        return when (viewType) {
            SELECT_DYNAMIC -> {
                v = LayoutInflater.from(context).inflate(
                    R.layout.row_field_list,
                    parent, false
                )
                SelectViewHolder(v)
            }

            GARAGE_DYNAMIC -> {
                v = LayoutInflater.from(context).inflate(
                    R.layout.dynamic_row_garage,
                    parent, false
                )
                GarageViewHolder(v)
            }

            IMAGES_DYNAMIC -> {
                v = LayoutInflater.from(context).inflate(
                    R.layout.dynamic_field_image,
                    parent, false
                )
                ImageViewHolder(v)
            }

            IMAGE_DYNAMIC -> {
                v = LayoutInflater.from(context).inflate(
                    R.layout.dynamic_field_image,
                    parent, false
                )
                ImageViewHolder(v)
            }

            LOCATION_DYNAMIC -> {
                v = LayoutInflater.from(context).inflate(
                    R.layout.dynamic_field_location,
                    parent, false
                )
                LocationViewHolder(v)
            }

            CHECK_BOX_DYNAMIC -> {
                v = LayoutInflater.from(context).inflate(
                    R.layout.dynamic_field_checkbox,
                    parent, false
                )
                CheckBoxViewHolder(v)
            }

            else -> {
                v = LayoutInflater.from(context).inflate(
                    R.layout.row_field_list,
                    parent, false
                )
                SelectViewHolder(v)
            }
        }
    }

    /**
     * Receiver of row clicks; while it is null, every click handler below does nothing because
     * each call goes through a safe call.
     */
    var mClickListener: UniversalClickListener? = null

    fun setOnClickListener(click: UniversalClickListener) {
        mClickListener = click
    }

    /**
     * Row for text-like and selectable fields: shows the title, an optional description, the
     * required marker, the current text value, a hint-photo button and a clear button.
     */
    inner class SelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The position passed in is captured by the click handlers, so they report the position
         * this row had when it was bound.
         */
        fun bindData(list: FormElement, position: Int) {

            itemView.textViewCreateRowTitle.text = list.title
            Log.i("Value", list.value.toString())

            // required is read with !!, so it must be non-null for every element bound by this
            // holder and by the other holders that do the same.
            when {
                list.required!! -> {
                    this.itemView.rowItemRequired.visibility = View.VISIBLE
                    if (list.isError) {
                        animateMissingCard(
                            this.itemView.mainLayoutRowItemData,
                            this.itemView.textViewCreateRowTitle
                        )
                    }
                }
                else -> {
                    this.itemView.rowItemRequired.visibility = View.GONE
                }
            }

            // An empty description hides the description line; any other value is shown as its
            // text.
            if(list.description != ""){
                this.itemView.textViewDescFiled.visibility = View.VISIBLE
                this.itemView.textViewDescFiled.text = list.description
            }else{
                this.itemView.textViewDescFiled.visibility = View.GONE
            }

            if (list.isError) {
                animateMissingCard(
                    this.itemView.mainLayoutRowItemData,
                    this.itemView.textViewCreateRowTitle
                )
            }

            // Both null and 0 count as no answer: for value 0 the hint text is cleared, the marker
            // shows required_circle and the clear button is hidden. Any other value switches the
            // marker to done_circle and displays txtValue, not value.
            if (list.value != null && list.value != 0) {
                this.itemView.rowItemRequired.background =
                    context.resources.getDrawable(R.drawable.done_circle)
                // Each datatype branch renders txtValue the same way, as its string form.
                when {
                    list.datatype == "integer" -> {
                        this.itemView.textViewHintFiled.setText("${list.txtValue}")
                    }
                    list.datatype == "double" -> {
                        this.itemView.textViewHintFiled.setText("${list.txtValue}")
                    }
                    else -> {
                        this.itemView.textViewHintFiled.setText("${list.txtValue}")
                    }
                }
                this.itemView.cleanField.visibility = View.VISIBLE
            } else {
                this.itemView.textViewHintFiled.setText("")
                this.itemView.rowItemRequired.background =
                    context.resources.getDrawable(R.drawable.required_circle)
                this.itemView.cleanField.visibility = View.GONE
            }

            // The hint-photo button is shown only when a hint image exists and its big variant is
            // not empty; tapping it displays the normal variant.
            if (list.hintImage != null && list.hintImage?.big != "") {
                itemView.imageViewDataHintPhoto.visibility = View.VISIBLE
            } else {
                itemView.imageViewDataHintPhoto.visibility = View.GONE
            }

            // The dialog is built and shown first, then its view is searched for the image target,
            // and Glide loads the hint image into it.
            this.itemView.imageViewDataHintPhoto.setOnClickListener {
                val dialog = MaterialDialog.Builder(context)
                    .customView(R.layout.dialog_vin_numver, true)
                    .positiveText(R.string.ok)
                    .show()
                val view = dialog.view
                val image = view.findViewById<ImageView>(R.id.imageViewHintImage)

                Glide.with(context).load(list.hintImage?.normal).into(image)
            }

            // Clearing resets the answer in place: the error flag is turned off, value becomes
            // null, and txtValue becomes the choose prompt for required fields or the not-required
            // label otherwise; a null required takes the else branch here.
            this.itemView.cleanField.setOnClickListener {
                list.isError = false
                list.value = null
                when (list.required) {
                    true -> {
                        list.txtValue = itemView.context.getString(R.string.choose)
                    }
                    else -> {
                        list.txtValue = itemView.context.getString(R.string.not_required)
                    }
                }
                // Rebinds every row so this one picks up the null value and shows its empty state.
                notifyDataSetChanged()
            }
            // The hint text, the dropdown icon and the row itself all report the same click with
            // the element, leaving the listener to open the matching picker.
            this.itemView.textViewHintFiled.setOnClickListener {
                mClickListener?.onListClick(position, list)
            }
            this.itemView.dropDownFieldMaterial.setOnClickListener {
                mClickListener?.onListClick(position, list)
            }
            this.itemView.setOnClickListener {
                mClickListener?.onListClick(position, list)
            }
        }
    }

    /**
     * Row for choosing a car, either from the user's garage or from a catalog.
     */
    inner class GarageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(list: FormElement, position: Int) {

            Log.i("Value", list.value.toString())
            when {
                list.required!! -> {
                    this.itemView.autoCarRequired.visibility = View.VISIBLE
                    if (list.isError) {
                        animateMissingCard(this.itemView.mainLayoutGarage, this.itemView.textViewAutoCarTitle)
                    }
                }
                else -> {
                    this.itemView.autoCarRequired.visibility = View.GONE
                }
            }

            // A non-null, non-zero value means a car was chosen; txtValue must then hold a Car,
            // since the cast below throws ClassCastException otherwise. Brand and model titles are
            // shown from it.
            if (list.value != null && list.value != 0) {
                this.itemView.autoCarRequired.background =
                    context.resources.getDrawable(R.drawable.done_circle)

                val car = list.txtValue as Car

                itemView.linearLayoutSelectedCarInfo.visibility = View.VISIBLE
                itemView.textViewSelectedCarBrand.text = car.model.brand.title
                itemView.textViewSelectedCarModel.text = car.model.title

                // Shows the car's first photo when it has any, otherwise the brand icon.
                if (  car.images.isNotEmpty()) {
                    Glide.with(context).load( car.images[0].normal).into(itemView.imageViewSelectedCarImage)
                } else {
                    Glide.with(context).load(car.model.brand.icon.normal).into(itemView.imageViewSelectedCarImage)
                }
            } else {
                itemView.linearLayoutSelectedCarInfo.visibility = View.GONE
                this.itemView.autoCarRequired.background =
                    context.resources.getDrawable(R.drawable.required_circle)
            }

            // The two buttons send the fixed strings fromGarage and fromCatalog rather than the
            // element, so the listener tells the sources apart by that payload.
            itemView.buttonDynamicGetCarFromGarage.setOnClickListener {
                mClickListener?.onListClick(position, "fromGarage")
            }

            itemView.buttonDynamicGetCarFromCatalog.setOnClickListener {
                mClickListener?.onListClick(position, "fromCatalog")
            }
        }
    }

    /**
     * Row for single-image and multi-image fields, listing uploaded images in a horizontal strip
     * next to an add button.
     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(list: FormElement, position: Int) {

            // Completion is judged from uploadedImage, not value: a non-empty list gives
            // done_circle, while a null or empty list gives required_circle.
            val images: ArrayList<Value>? =
                list.uploadedImage
            when {
                list.required!! -> {
                    this.itemView.rowItemRequiredImageView.visibility = View.VISIBLE
                    if (list.isError) {
                        animateMissingCard(this.itemView.cardViewImageView, this.itemView.textViewImageTitleDynamic)
                    }
                }
                else -> {
                    this.itemView.rowItemRequiredImageView.visibility = View.GONE
                }
            }

            if (list.isError) {
                animateMissingCard(this.itemView.cardViewImageView, this.itemView.textViewImageTitleDynamic)
            }

            if (images != null && images.size != 0) {
                this.itemView.rowItemRequiredImageView.background =
                    context.resources.getDrawable(R.drawable.done_circle)
            } else {
                this.itemView.rowItemRequiredImageView.background =
                    context.resources.getDrawable(R.drawable.required_circle)
            }

            if(list.description != ""){
                this.itemView.textViewPhotoDesc.visibility = View.VISIBLE
                this.itemView.textViewPhotoDesc.text = list.description
            }else{
                this.itemView.textViewPhotoDesc.visibility = View.GONE
            }

            this.itemView.textViewImageTitleDynamic.text = list.title

            //Adapter
            if (images != null) {
                // A new ImageAdapter is created on every bind over the element's uploadedImage
                // list, so the strip reflects the images held at bind time; a non-null but empty
                // list still shows the strip.
                this.itemView.recyclerViewImageListDynamic.visibility = View.VISIBLE
                this.itemView.recyclerViewImageListDynamic.layoutManager =
                    LinearLayoutManager(this.itemView.context, RecyclerView.HORIZONTAL, false)
                this.itemView.recyclerViewImageListDynamic.hasFixedSize()
                val adapter = ImageAdapter(this.itemView.context, images)
                this.itemView.recyclerViewImageListDynamic.adapter = adapter

                // When the image adapter reports a removal with true, the element's value is set
                // to null and all rows rebind; the callback's second argument must be a Boolean,
                // or the cast throws.
                adapter.removeImageClick { v, s ->
                    if (s as Boolean) {
                        list.value = null
                        notifyDataSetChanged()
                    }
                }
            } else {
                this.itemView.recyclerViewImageListDynamic.visibility = View.GONE
            }

            // The add button passes the element so the listener can attach new images to it.
            this.itemView.layoutAddImageDynamic.setOnClickListener {
                mClickListener?.onListClick(position, list)
            }
        }
    }

    /**
     * Row for a delivery address, with a checkbox that reveals the address section.
     */
    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Remembers the watcher attached during the last bind so it can be detached when this
         * recycled view is bound to another element.
         */
        private var watcher: TextWatcher? = null

        fun bindData(list: FormElement, position: Int) {

            // Removing the old watcher first keeps the setText below, and any later typing, from
            // reaching the previously bound element.
            watcher?.let { itemView.editTextSelectedDeliverAddressDynamic.removeTextChangedListener(it) }
            // The value must be a String when present; a null value leaves the field's text
            // unchanged.
            if (list.value != null) {
                itemView.editTextSelectedDeliverAddressDynamic.setText(list.value as String)
            }
            // The new watcher, built from this element, is attached after the text is set, so the
            // programmatic setText does not reach it.
            val textWatcher = CreateRequestFormAdapterLocationViewHolderBindDataClosure(list)
            watcher = textWatcher
            itemView.editTextSelectedDeliverAddressDynamic.addTextChangedListener(
                textWatcher
            )

            // Section visibility follows the checkbox's current state, which lives only in the
            // view, not in the element.
            if (itemView.checkboxDeliveryDynamic.isChecked) {
                itemView.layoutDeliveryDynamic.visibility = View.VISIBLE
            } else {
                itemView.layoutDeliveryDynamic.visibility = View.GONE
            }

            // Toggling the checkbox shows or hides the delivery section; the choice is not stored
            // in the element.
            itemView.checkboxDeliveryDynamic.setOnCheckedChangeListener { compoundButton, isChecked ->
                itemView.checkboxDeliveryDynamic.isChecked = isChecked
                if (itemView.checkboxDeliveryDynamic.isChecked) {
                    itemView.layoutDeliveryDynamic.visibility = View.VISIBLE
                } else {
                    itemView.layoutDeliveryDynamic.visibility = View.GONE
                }
            }

            // Picking a location is handed to the listener together with the element.
            itemView.buttomPickLocationDynamic.setOnClickListener {
                mClickListener?.onListClick(position, list)
            }
        }
    }

    /**
     * Row for a boolean field shown as a titled checkbox.
     */
    inner class CheckBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(list: FormElement, position: Int) {

            when {
                list.required!! -> {
                    this.itemView.imageViewDynamicRequiredCheckbox.visibility =
                        View.VISIBLE
                    if (list.isError) {
                        animateMissingCard(this.itemView.mainLayoutRowItemData, this.itemView.textViewCreateRowTitle)
                    }
                }
                else -> {
                    this.itemView.imageViewDynamicRequiredCheckbox.visibility =
                        View.GONE
                }
            }

            if (list.isError) {
                animateMissingCard(this.itemView.cardViewCheckBox, null)
            }

            // Detaching the listener before setting isChecked stops the programmatic change from
            // firing the listener of the previous bind, which would report a click for another
            // position.
            this.itemView.checkBoxDynamicField.setOnCheckedChangeListener(null)
            // A non-null, non-zero value must be a Boolean and sets the box; null or 0 unchecks it
            // and shows the required marker.
            if (list.value != null && list.value != 0) {
                this.itemView.imageViewDynamicRequiredCheckbox.background =
                    context.resources.getDrawable(R.drawable.done_circle)
                this.itemView.checkBoxDynamicField.isChecked = list.value as Boolean
            } else {
                this.itemView.imageViewDynamicRequiredCheckbox.background =
                    context.resources.getDrawable(R.drawable.required_circle)
                this.itemView.checkBoxDynamicField.isChecked = false
            }

            this.itemView.checkBoxDynamicField.text = list.title

            // Reports the new checked state with the position; this holder does not write it into
            // the element.
            this.itemView.checkBoxDynamicField.setOnCheckedChangeListener { buttonView, isChecked ->
                mClickListener?.onListClick(position, isChecked)
            }
        }
    }
}
