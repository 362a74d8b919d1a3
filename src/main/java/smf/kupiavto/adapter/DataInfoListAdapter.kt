/*
 * Shows a list of DataInfoModel rows as a form in a RecyclerView, choosing a row layout and holder
 * class from each model's type. onCreateViewHolder and onBindViewHolder switch on the same type
 * numbers, and each pairing must match or the cast in onBindViewHolder fails. Each holder reads
 * its model from the shared list and writes the title, value, required mark and error state into
 * its views. Taps go to mClickListener along with the row position. A clear button edits the model
 * in place, calls notifyDataSetChanged to rebind every row, and then reports to mOnClearItem.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Value
import smf.kupiavto.utils.currencyEditText.NumberTextWatcherForThousand

/**
 * lists is held by reference, not copied. The holders change its models directly (value, txtValue,
 * isError), so the caller's list and getItems both see those edits.
 */
class DataInfoListAdapter(private val context: Context, private var lists: ArrayList<DataInfoModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The handlers read this field only when a tap happens, so replacing it takes effect without a
     * rebind. While it is null, taps are ignored.
     */
    var mClickListener: UniversalClickListener? = null
    /**
     * This listener is passed into bindData and captured by the clear handlers at bind time. A
     * listener set later reaches only rows bound after that.
     */
    var mOnClearItem: DataInfoListInterface? = null

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * The model's type is also the RecyclerView view type, so only rows with equal type share
     * recycled holders.
     */
    override fun getItemViewType(position: Int): Int {
        return lists[position].type
    }

    fun getItem(position: Int): DataInfoModel {
        return lists[position]
    }

    /**
     * Returns the live list rather than a copy, including any edits the holders have made to its
     * models.
     */
    fun getItems(): ArrayList<DataInfoModel> {
        return lists
    }

    /**
     * Each branch must cast to the holder class that onCreateViewHolder built for the same type.
     * Types 0, 2, 8 and any unlisted type all use ViewHolder. Only ViewHolder, YearSectionsVH,
     * PriceSectionsVH, PriceCurrencyVH and MaterialViewHolder receive the clear listener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (lists[position].type) {
            0 -> (holder as ViewHolder).bindData(lists, position,mOnClearItem)
            1 -> (holder as InputViewHolder).bindData(lists, position)
            2 -> (holder as ViewHolder).bindData(lists, position,mOnClearItem)
            3 -> (holder as CheckerViewHolder).bindData(lists, position)
            4 -> (holder as SectionViewHolder).bindData(lists, position)
            5 -> (holder as ImageViewHolder).bindData(lists, position)
            6 -> (holder as EmptySectionViewHolder).bindData(lists, position)
            7 -> (holder as SwitchViewHolder).bindData(lists, position)
            8 -> (holder as ViewHolder).bindData(lists, position,mOnClearItem)
            9 -> (holder as YearSectionsVH).bindData(lists,position,mOnClearItem)
            10 -> (holder as PriceSectionsVH).bindData(lists,position,mOnClearItem)
            11 -> (holder as PriceCurrencyVH).bindData(lists,position,mOnClearItem)
            16 -> (holder as MaterialViewHolder).bindData(lists, position,mOnClearItem)
            else -> (holder as ViewHolder).bindData(lists, position,mOnClearItem)
        }
    }

    /**
     * Types 0, 2, 8 and unlisted types all inflate row_field_list into a ViewHolder. Types 9 and
     * 10 share row_field_doubled_list but bind through different holders. Views are inflated with
     * attachToRoot false because RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder?
        when (viewType) {
            0 -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_list, parent, false)
                viewHolder = ViewHolder(v1)
            }
            1 -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_input, parent, false)
                viewHolder = InputViewHolder(v1)
            }
            2 -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_list, parent, false)
                viewHolder = ViewHolder(v1)
            }
            3 -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_checker, parent, false)
                viewHolder = CheckerViewHolder(v1)
            }
            4 -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_section, parent, false)
                viewHolder = SectionViewHolder(v1)
            }
            5 -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_photo, parent, false)
                viewHolder = ImageViewHolder(v1)
            }
            6 -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_empty_section, parent, false)
                viewHolder = EmptySectionViewHolder(v1)
            }
            7 -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_switch, parent, false)
                viewHolder = SwitchViewHolder(v1)
            }
            8 -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_list, parent, false)
                viewHolder = ViewHolder(v1)
            }
            9 -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_doubled_list, parent, false)
                viewHolder = YearSectionsVH(v1)
            }
            10 -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_doubled_list, parent, false)
                viewHolder = PriceSectionsVH(v1)
            }
            11 -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_price_currency, parent, false)
                viewHolder = PriceCurrencyVH(v1)
            }
            16 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.row_field_list_material, parent, false)
                viewHolder = MaterialViewHolder(view)
            }
            else -> {
                val v1 = LayoutInflater.from(context).inflate(R.layout.row_field_list, parent, false)
                viewHolder = ViewHolder(v1)
            }
        }
        return viewHolder
    }

    /**
     * Has the same effect as assigning mClickListener directly.
     */
    fun setOnClickListener(click: UniversalClickListener) {
        mClickListener = click
    }

    // Форма слушателя, которую FilterFragment2 передаёт в setOnClickListener
    interface OnDataSelectedListener : UniversalClickListener {
        fun OnSelected(position: Int, dataInfoModel: DataInfoModel?)
        /**
         * Casts the payload to DataInfoModel?. A null payload passes through as null. A non-model
         * payload, such as the list sent by ImageViewHolder or the Boolean sent by
         * SwitchViewHolder, throws ClassCastException here.
         */
        override fun onListClick(position: Int, `object`: Any?) = OnSelected(position, `object` as DataInfoModel?)
    }

    /**
     * Must be called before rows are bound to reach them; see mOnClearItem.
     */
    fun setOnItemClearListener(listener: DataInfoListInterface) {
        mOnClearItem = listener
    }

    /**
     * Marks a required row as missing by turning the title red and playing the shake animation on
     * the card, if the card is found. The red colour is not undone here, so a caller that reuses
     * the row has to restore it, as ViewHolder does when isError is false.
     */
    private fun animateMissingCard(cardView : CoordinatorLayout?,textView: TextView){
        textView.setTextColor(Color.RED)
        val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
        cardView?.startAnimation(shake)
    }

    /**
     * Binds a pick-from-list row: title, required mark, optional description, chosen text, clear
     * button and photo-hint button.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(_list: ArrayList<DataInfoModel>, position: Int,mOnClearItem: DataInfoListInterface?) {

            val model = _list[position]

            itemView.findViewById<TextView>(R.id.textViewCreateRowTitle).text = model.title
            Log.i("Value","${model.value}")
            // The required mark and the error highlight apply only to required models. An optional
            // row with isError set shows no error.
            if (model.required) {
                itemView.findViewById<ImageView>(R.id.rowItemRequired).visibility = View.VISIBLE
                if (model.isError) {
                    animateMissingCard(itemView.findViewById(R.id.mainLayoutRowItemData),itemView.findViewById(R.id.textViewCreateRowTitle))

                } else {
                    itemView.findViewById<TextView>(R.id.textViewCreateRowTitle).setTextColor(ContextCompat.getColor(itemView.context,R.color.item_title_text))

                }
            } else {
                itemView.findViewById<ImageView>(R.id.rowItemRequired).visibility = View.GONE


            }

            // Only a description equal to the empty string hides the description line.
            if (model.description!="") {
                itemView.findViewById<TextView>(R.id.textViewDescFiled).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewDescFiled).text = model.description
            } else {

                itemView.findViewById<TextView>(R.id.textViewDescFiled).visibility = View.GONE


            }

            // A value counts as set unless it is null or equal to Int 0. Because value is compared
            // with equals, a Long 0 or the string "0" counts as set. This one test picks the done
            // or required circle, fills the field with txtValue, and shows or hides the clear
            // button.
            if (model.value != null&&model.value!=0) {
                itemView.findViewById<ImageView>(R.id.rowItemRequired).background = ContextCompat.getDrawable(itemView.context, R.drawable.done_circle)
                itemView.findViewById<EditText>(R.id.textViewHintFiled).setText("${model.txtValue}")
                itemView.findViewById<ImageView>(R.id.cleanField).visibility = View.VISIBLE

            } else {
                itemView.findViewById<EditText>(R.id.textViewHintFiled).setText("")
                itemView.findViewById<ImageView>(R.id.rowItemRequired).background = ContextCompat.getDrawable(itemView.context, R.drawable.required_circle)


                itemView.findViewById<ImageView>(R.id.cleanField).visibility = View.GONE

            }

            if (model.hasPhotoHint) {
                itemView.findViewById<ImageView>(R.id.imageViewDataHintPhoto).visibility = View.VISIBLE

            } else {

                itemView.findViewById<ImageView>(R.id.imageViewDataHintPhoto).visibility = View.GONE


            }
            // Only the keys "tp", "vin" and "grnz" open a dialog, and "tp" and "vin" share one
            // layout. For any other key the tap does nothing, even while the hint icon is visible.
            itemView.findViewById<ImageView>(R.id.imageViewDataHintPhoto).setOnClickListener {
                when(model.key){
                    "tp","vin"->{

                        com.afollestad.materialdialogs.MaterialDialog.Builder(context)
                            .customView(R.layout.dialog_techpassport, true)
                            .positiveText(R.string.ok)
                            .show()
                    }
                    "grnz"->{
                        com.afollestad.materialdialogs.MaterialDialog.Builder(context)
                            .customView(R.layout.dialog_gos_number, true)
                            .positiveText(R.string.ok)
                            .show()
                    }
                }

            }
            // Clearing resets the model in place instead of removing it. value becomes null, so
            // the next bind takes the empty branch. txtValue goes back to the choose or
            // not_required text, depending on required. notifyDataSetChanged rebinds every row
            // before the listener is told, and the listener gets the position captured at bind
            // time.
            itemView.findViewById<ImageView>(R.id.cleanField).setOnClickListener {
                model.isError = false
                model.value = null

                if (model.required) {
                    model.txtValue = itemView.context.getString(R.string.choose)

                } else {
                    model.txtValue = itemView.context.getString(R.string.not_required)
                }
                notifyDataSetChanged()
                mOnClearItem?.onItemCleared(position,model)
            }

            // Sends this row's model with the position from this bind.
            itemView.setOnClickListener {
                if (mClickListener != null) {
                    mClickListener!!.onListClick(position,model)
                }
            }
        }
    }
    /**
     * Binds a two-field range row. Both fields and the row itself send the same list click, so the
     * range is picked elsewhere and only displayed here.
     */
    inner class YearSectionsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int,mOnClearItem: DataInfoListInterface?) {

            val model = _list[position]

            itemView.findViewById<TextView>(R.id.tvTitle).text = model.title
            if (model.value != null&&model.value!=0) {
                // value holds the range as "from-to"
                val values = "${model.value}".split("-")
                // For example, "2010-2015" splits into "2010" and "2015" and fills both fields. A
                // value with no '-' gives a single part, so only the first field is set.
                itemView.findViewById<EditText>(R.id.tvValue1).setText(values[0])
                if(values.size > 1) itemView.findViewById<EditText>(R.id.tvValue2).setText(values[1])
                itemView.findViewById<ImageView>(R.id.imgClearValues).visibility = View.VISIBLE

            } else {
                itemView.findViewById<EditText>(R.id.tvValue1).setText("")
                itemView.findViewById<EditText>(R.id.tvValue2).setText("")
                itemView.findViewById<ImageView>(R.id.imgClearValues).visibility = View.GONE

            }

            // Clears only value and isError; unlike in ViewHolder, txtValue is kept.
            itemView.findViewById<ImageView>(R.id.imgClearValues).setOnClickListener {
                model.isError = false
                model.value = null
                notifyDataSetChanged()
                mOnClearItem?.onItemCleared(position,model)
            }

            itemView.setOnClickListener {
                if (mClickListener != null) {
                    mClickListener!!.onListClick(position,model)
                }
            }

            // Taps on either field send the same model as a tap on the row.
            itemView.findViewById<EditText>(R.id.tvValue1).setOnClickListener {
                if (mClickListener != null) {
                    mClickListener!!.onListClick(position,model)
                }
            }
            itemView.findViewById<EditText>(R.id.tvValue2).setOnClickListener {
                if (mClickListener != null) {
                    mClickListener!!.onListClick(position,model)
                }
            }
        }
    }

    /**
     * Binds a price range row the same way as YearSectionsVH, except that an upper bound of "0" is
     * shown as an empty second field.
     */
    inner class PriceSectionsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int,mOnClearItem: DataInfoListInterface?) {

            val model = _list[position]

            itemView.findViewById<TextView>(R.id.tvTitle).text = model.title
            if (model.value != null&&model.value!=0) {
                // value holds the range as "from-to", an upper bound of "0" means none
                val values = "${model.value}".split("-")

                // For example, "1000-0" shows 1000 and an empty second field, while "1000-5000"
                // fills both. The value must contain '-': values[1] is read without a size check,
                // so a value without it throws IndexOutOfBoundsException.
                itemView.findViewById<EditText>(R.id.tvValue1).setText(values[0])
                if(!values[1].equals("0"))itemView.findViewById<EditText>(R.id.tvValue2).setText(values[1])
                else itemView.findViewById<EditText>(R.id.tvValue2).setText("")
                itemView.findViewById<ImageView>(R.id.imgClearValues).visibility = View.VISIBLE

            } else {
                itemView.findViewById<EditText>(R.id.tvValue1).setText("")
                itemView.findViewById<EditText>(R.id.tvValue2).setText("")
                itemView.findViewById<ImageView>(R.id.imgClearValues).visibility = View.GONE

            }

            // Resets only value and isError before the rebind and the clear callback; txtValue is
            // left as it was.
            itemView.findViewById<ImageView>(R.id.imgClearValues).setOnClickListener {
                model.isError = false
                model.value = null
                notifyDataSetChanged()
                mOnClearItem?.onItemCleared(position,model)
            }
            itemView.setOnClickListener {
                if (mClickListener != null) {
                    mClickListener!!.onListClick(position,model)
                }
            }
            itemView.findViewById<EditText>(R.id.tvValue1).setOnClickListener {
                if (mClickListener != null) {
                    mClickListener!!.onListClick(position,model)
                }
            }
            itemView.findViewById<EditText>(R.id.tvValue2).setOnClickListener {
                if (mClickListener != null) {
                    mClickListener!!.onListClick(position,model)
                }
            }
        }
    }


    /**
     * Binds a price row with a currency spinner that only displays: the spinner is disabled and
     * its selection comes from the value. A new ArrayAdapter over currency_types is built on every
     * bind.
     */
    inner class PriceCurrencyVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int,mOnClearItem: DataInfoListInterface?) {

            val model = _list[position]

            itemView.findViewById<TextView>(R.id.tvPriceTitle).text = model.title
            val adapter = ArrayAdapter(itemView.context,
                android.R.layout.simple_spinner_item,  itemView.context.resources.getStringArray(R.array.currency_types))
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            itemView.findViewById<Spinner>(R.id.spinnerCurrency).adapter = adapter
            itemView.findViewById<Spinner>(R.id.spinnerCurrency).isEnabled = false

            if(model.required) itemView.findViewById<ImageView>(R.id.imgRequired).visibility = View.VISIBLE
            else itemView.findViewById<ImageView>(R.id.imgRequired).visibility = View.GONE

            if (model.value != null&&model.value!=0) {
                // value holds "price-currencyIndex"
                val values = "${model.value}".split("-")

                itemView.findViewById<TextView>(R.id.tvValue).text = values[0]
                // The second part must parse as an Int, or toInt throws NumberFormatException.
                // That Int is used as the spinner position in currency_types. For example,
                // "15000-1" shows 15000 with the second currency selected.
                itemView.findViewById<Spinner>(R.id.spinnerCurrency).setSelection(values[1].toInt())
                itemView.findViewById<ImageView>(R.id.imgClearPrice).visibility = View.VISIBLE

            } else {
                itemView.findViewById<TextView>(R.id.tvValue).text = ""
                // With no price set, the spinner goes back to the first currency.
                itemView.findViewById<Spinner>(R.id.spinnerCurrency).setSelection(0)
                itemView.findViewById<ImageView>(R.id.imgClearPrice).visibility = View.GONE

            }

            // This handler also nulls txtValue, whereas the other clear handlers keep it or reset
            // it to a prompt.
            itemView.findViewById<ImageView>(R.id.imgClearPrice).setOnClickListener {
                model.isError = false
                model.value = null
                model.txtValue = null
                notifyDataSetChanged()
                mOnClearItem?.onItemCleared(position,model)
            }
            // Only the row itself forwards taps; the price text and spinner have no handler of
            // their own.
            itemView.setOnClickListener {
                if (mClickListener != null) {
                    mClickListener!!.onListClick(position,model)
                }
            }
        }
    }

    /**
     * Binds the same kind of list row as ViewHolder, using the Material layout ids. It adds a
     * drop-down icon that swaps with the clear icon: the drop-down shows only while no value is
     * set.
     */
    inner class MaterialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(_list: ArrayList<DataInfoModel>, position: Int,mOnClearItem: DataInfoListInterface?) {

            val model = _list[position]

            itemView.findViewById<TextView>(R.id.textViewCreateRowTitleMaterial).text = model.title
            Log.i("Value","${model.value}")
            if (model.required) {
                itemView.findViewById<ImageView>(R.id.rowItemRequiredMaterial).visibility = View.VISIBLE
                if (model.isError) {
                    animateMissingCard(itemView.findViewById(R.id.mainLayoutRowItemDataMaterial),itemView.findViewById(R.id.textViewCreateRowTitleMaterial))
                }
            } else {
                itemView.findViewById<ImageView>(R.id.rowItemRequiredMaterial).visibility = View.GONE
            }

            if (model.description!="") {
                itemView.findViewById<TextView>(R.id.textViewDescFiledMaterial).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewDescFiledMaterial).text = model.description
            } else {

                itemView.findViewById<TextView>(R.id.textViewDescFiledMaterial).visibility = View.GONE


            }

            // Uses the same set/unset test as ViewHolder. When set, the row shows the done circle,
            // the text and the clear icon. Otherwise it shows the required circle, empty text and
            // the drop-down icon.
            if (model.value != null&&model.value!=0) {
                itemView.findViewById<ImageView>(R.id.rowItemRequiredMaterial).background = context.resources.getDrawable(R.drawable.done_circle)
                itemView.findViewById<EditText>(R.id.editTextHintFiled).setText("${model.txtValue}")
                itemView.findViewById<ImageView>(R.id.cleanFieldMaterial).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.dropDownFieldMaterial).visibility = View.GONE
            } else {
                itemView.findViewById<EditText>(R.id.editTextHintFiled).setText("")
                itemView.findViewById<ImageView>(R.id.rowItemRequiredMaterial).background = context.resources.getDrawable(R.drawable.required_circle)
                itemView.findViewById<ImageView>(R.id.cleanFieldMaterial).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.dropDownFieldMaterial).visibility = View.VISIBLE
            }

            if (model.hasPhotoHint) {
                itemView.findViewById<ImageView>(R.id.imageViewDataHintPhotoMaterial).visibility = View.VISIBLE

            } else {

                itemView.findViewById<ImageView>(R.id.imageViewDataHintPhotoMaterial).visibility = View.GONE


            }
            itemView.findViewById<ImageView>(R.id.imageViewDataHintPhotoMaterial).setOnClickListener {
                when(model.key){
                    "tp","vin"->{

                        com.afollestad.materialdialogs.MaterialDialog.Builder(context)
                            .customView(R.layout.dialog_techpassport, true)
                            .positiveText(R.string.ok)
                            .show()
                    }
                    "grnz"->{
                        com.afollestad.materialdialogs.MaterialDialog.Builder(context)
                            .customView(R.layout.dialog_gos_number, true)
                            .positiveText(R.string.ok)
                            .show()
                    }
                }

            }
            itemView.findViewById<ImageView>(R.id.cleanFieldMaterial).setOnClickListener {
                model.isError = false
                model.value = null

                if (model.required) {
                    model.txtValue = itemView.context.getString(R.string.choose)

                } else {
                    model.txtValue = itemView.context.getString(R.string.not_required)
                }
                notifyDataSetChanged()
                mOnClearItem?.onItemCleared(position,model)
            }

            // The text field, the drop-down icon and the row all send the same click, so whichever
            // area is tapped opens the same choice.
            itemView.findViewById<EditText>(R.id.editTextHintFiled).setOnClickListener {
                if (mClickListener != null) {
                    mClickListener!!.onListClick(position,model)
                }
            }

            itemView.findViewById<ImageView>(R.id.dropDownFieldMaterial).setOnClickListener {
                if (mClickListener != null) {
                    mClickListener!!.onListClick(position,model)
                }
            }

            itemView.setOnClickListener {
                if (mClickListener != null) {
                    mClickListener!!.onListClick(position,model)
                }
            }
        }
    }

    /**
     * Binds a free-text input row. Its txtValue is shown as the hint, not as the text, and nothing
     * in this holder writes typed text back into the model.
     */
    inner class InputViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {

            val model = _list[position]
            val inputEditTextField: TextInputEditText = itemView.findViewById(R.id.inputEditTextFieldInput)
            itemView.findViewById<TextView>(R.id.textViewCreateRowTitleInputField).text = model.title

            inputEditTextField.hint = model.txtValue
            inputEditTextField.addTextChangedListener(NumberTextWatcherForThousand(inputEditTextField))

            // hasPhotoHint switches the field to plain text input; otherwise the field keeps the
            // inputType from its layout.
            if (model.hasPhotoHint) inputEditTextField.inputType = InputType.TYPE_CLASS_TEXT

            if (model.required) {
                itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).visibility = View.VISIBLE
                if (model.isError) {
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutFieldInput).isErrorEnabled = true
                    // The error text is the model title followed by the a__ne_ukazano string,
                    // which is read through AvtoVseApplication.cx rather than the item view's
                    // context.
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutFieldInput).error = model.title + AvtoVseApplication.cx.resources.getString(R.string.a__ne_ukazano)
                } else {
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutFieldInput).isErrorEnabled = false
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutFieldInput).error = null
                }
            } else {
                itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).visibility = View.GONE
            }

        }
    }

    /**
     * Binds a checkbox row whose value holds a Boolean. A tap anywhere on the row toggles the box,
     * stores the new state in the model, clears the error and then notifies the listener.
     */
    inner class CheckerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {

            val model = _list[position]

            itemView.findViewById<TextView>(R.id.textViewCheckerTitle).text = model.title


            if (model.required) {
                itemView.findViewById<TextView>(R.id.textViewCheckerRequired).visibility = View.VISIBLE
                if (model.isError) {
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutCheckerFieldList).isErrorEnabled = true
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutCheckerFieldList).error = model.title + AvtoVseApplication.cx.resources.getString(R.string.a__ne_ukazano)
                } else {
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutCheckerFieldList).isErrorEnabled = false
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutCheckerFieldList).error = null
                }
            } else {
                itemView.findViewById<TextView>(R.id.textViewCheckerRequired).visibility = View.GONE
            }

            // Any non-null value is cast to Boolean, so this type may only store Boolean values. A
            // null value shows the box unchecked with grey hint text; a set value shows black
            // text.
            if (model.value != null) {

                itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked = model.value as Boolean
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).text = "${model.txtValue}"
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).setTextColor(Color.BLACK)
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).typeface = Typeface.DEFAULT

            } else {
                itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked = false
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).text = model.txtValue
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).setTextColor(Color.GRAY)
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).typeface = Typeface.DEFAULT

            }

            // The model is updated before onListClick, so the listener sees the new checked state
            // in model.value. No rebind is triggered, so an error already shown stays until the
            // next bind.
            itemView.setOnClickListener {
                itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked = !itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked

                model.value = itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked
                model.isError = false

                if (mClickListener != null) {
                    mClickListener!!.onListClick(position,model)
                }
            }
        }
    }

    /**
     * Binds a header row: the title, plus a description line that is hidden when the description
     * is empty. No click handler is set.
     */
    inner class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {


            itemView.findViewById<TextView>(R.id.textViewSectionTitle).text = _list[position].title

            if (_list[position].description!="") {
                itemView.findViewById<TextView>(R.id.textViewSectionDescFiled).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewSectionDescFiled).text = _list[position].description
            } else {

                itemView.findViewById<TextView>(R.id.textViewSectionDescFiled).visibility = View.GONE


            }

        }
    }

    /**
     * Binds the photo row: a horizontal list of images taken from value, plus a button to add a
     * photo.
     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {

            val rvPhotos = itemView.findViewById<View>(R.id.recyclerViewAddCarPhotoList) as RecyclerView

            rvPhotos.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rvPhotos.hasFixedSize()

            // A new ImageAdapter is set only when value is non-null. The cast to ArrayList<Value>
            // is unchecked, so a wrong element type fails only when the elements are read.
            if (_list[position].value != null) {

                val adapter = ImageAdapter(context, _list[position].value as ArrayList<Value>)
                rvPhotos.adapter = adapter
            }

            // Sends the whole list as the payload instead of the row's model, so the listener must
            // expect an ArrayList<DataInfoModel> for this row.
            itemView.findViewById<LinearLayout>(R.id.layoutAddCarImage).setOnClickListener {
                if (mClickListener != null) {
                    mClickListener!!.onListClick(position, _list)
                }
            }

        }
    }

    /**
     * Shows row_field_empty_section as inflated; binding sets nothing.
     */
    inner class EmptySectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {


        }
    }

    /**
     * Binds a switch labelled with txtValue whose state comes from the Boolean value, with null
     * meaning off.
     */
    inner class SwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {

            itemView.findViewById<Switch>(R.id.switchField).text = _list[position].txtValue
            // The old listener is removed before isChecked is set. This keeps the state restore on
            // a recycled view from calling onListClick with the previous row's position.
            itemView.findViewById<Switch>(R.id.switchField).setOnCheckedChangeListener(null)
            itemView.findViewById<Switch>(R.id.switchField).isChecked = (_list[position].value as Boolean?) ?: false


            itemView.findViewById<Switch>(R.id.switchField).setOnCheckedChangeListener{ _: CompoundButton?, isChecked: Boolean ->

                if (mClickListener != null) {
                    // Sends the new Boolean as the payload, not the model. The model's value is
                    // not changed here, so the listener has to store it.
                    mClickListener!!.onListClick(position,isChecked)
                }
            }

        }
    }

    /**
     * Called after a clear handler has reset the model and rebound the list. position is the one
     * captured when the row was bound.
     */
    interface DataInfoListInterface {
        fun onItemCleared(position: Int,dataInfoModel: DataInfoModel)
    }
}
