/*
 * Shows a form of DataInfoModel fields in a RecyclerView, picking a row layout and a holder class
 * from each model's type number, and writes user edits straight back into those shared model
 * objects. getItemViewType returns the model's type, onCreateViewHolder inflates the layout for
 * that number, and onBindViewHolder casts the holder to the matching class and calls its bindData
 * with the whole list and the index. Holders change value, isError or txtValue on the model and
 * report taps through mClickListener.onListClick, passing the model, the whole list or a Boolean
 * depending on the row kind. Rows whose value holds a list (generations, photos) show it through a
 * nested adapter that works on that same list object. A listener must be set through
 * setOnClickListener before taps can reach the host; until then taps still change the models.
 */
package smf.kupiavto.mvp.post.add

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.stfalcon.frescoimageviewer.ImageViewer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Arrays

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.GridImageAdapter
import smf.kupiavto.adapter.ImageAdapter
import smf.kupiavto.components.EditTextPhoneNumberMask
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Generation
import smf.kupiavto.model.Value
import smf.kupiavto.utils.currencyEditText.NumberTextWatcherForThousand
import smf.kupiavto.utils.itemTouch.ItemTouchHelperViewHolder
import smf.kupiavto.utils.itemTouch.OnStartDragListener
import smf.kupiavto.utils.itemTouch.SimpleItemTouchHelperCallback

/**
 * lists is read directly by getItemCount, getItemViewType and onBindViewHolder, and the holders
 * mutate its elements in place, so a caller that replaces or reorders it has to notify the adapter
 * for the rows to match.
 */
class DataInfoListAdapter(private val context: Context, var lists: ArrayList<DataInfoModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives every row tap and switch change reported by the holders; while it is null the calls
     * are skipped by the safe call, but model changes made before them (checkbox toggles, picks)
     * still happen.
     */
    var mClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * Used by ViewHolder and MaterialViewHolder when a required field carries isError: the title
     * text turns red and the shake animation from R.anim.shake plays on the card. The red color is
     * applied even if the card lookup returns null; only the animation depends on the card being
     * found.
     */
    private fun animateMissingCard(cardView: CoordinatorLayout?, textView: TextView) {
        textView.setTextColor(Color.RED)
        val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
        if (cardView != null) {
            cardView.startAnimation(animation)
        }
    }

    /**
     * The model's type doubles as the view type, so the numbers handled in onCreateViewHolder and
     * onBindViewHolder must stay in step with the values put into DataInfoModel.type.
     */
    override fun getItemViewType(position: Int): Int {
        return lists[position].type
    }

    /**
     * Each cast relies on onCreateViewHolder having built the matching class for the same number.
     * A type not listed here is created as the fallback ViewHolder but never bound: for type 9 the
     * row shows the bare row_field_list layout with no title or listeners.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        when (lists[i].type) {
            // Types 1, 12 and 13 below all bind as InputViewHolder; they differ only in the layout
            // inflated for them.
            24 -> (viewHolder as PickViewHolder).bindData(lists, i)
            88 -> (viewHolder as DeleteViewHolder).bindData(lists, i)
            13 -> (viewHolder as InputViewHolder).bindData(lists, i)
            12 -> (viewHolder as InputViewHolder).bindData(lists, i)
            22 -> (viewHolder as PhoneViewHolder).bindData(lists, i)
            14 -> (viewHolder as PriceInputViewHolder).bindData(lists, i)
            20 -> (viewHolder as IINInputViewHolder).bindData(lists, i)
            4 -> (viewHolder as SectionViewHolder).bindData(lists, i)
            15 -> (viewHolder as ImageGridViewHolder).bindData(lists, i)
            5 -> (viewHolder as ImageViewHolder).bindData(lists, i)
            // Types 0, 2 and 21 share row_field_list and the same binding; nothing here tells them
            // apart.
            0, 2, 21 -> (viewHolder as ViewHolder).bindData(lists, i)
            1 -> (viewHolder as InputViewHolder).bindData(lists, i)
            16 -> (viewHolder as MaterialViewHolder).bindData(lists, i)
            18 -> (viewHolder as GenerationsViewHolder).bindData(lists, i)
            19 -> (viewHolder as CarPickerViewHolder).bindData(lists, i)
            3 -> (viewHolder as CheckerViewHolder).bindData(lists, i)
            17 -> (viewHolder as CheckerMaterialViewHolder).bindData(lists, i)
            6 -> (viewHolder as EmptySectionViewHolder).bindData(lists, i)
            7 -> (viewHolder as SwitchViewHolder).bindData(lists, i)
        }
    }

    /**
     * Maps each type number to a layout and holder class. Types 12 and 20 inflate the same
     * row_field_input_text layout, but 20 gets IINInputViewHolder, which adds a 12-character limit
     * and no number formatting or text callback.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val sView: View
        when (viewType) {
            24 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_pick, viewGroup, false)
                return PickViewHolder(sView)
            }
            88 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_delete, viewGroup, false)
                return DeleteViewHolder(sView)
            }
            13 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_input_textarea, viewGroup, false)
                return InputViewHolder(sView)
            }
            12 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_input_text, viewGroup, false)
                return InputViewHolder(sView)
            }
            22 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_input_phone, viewGroup, false)
                return PhoneViewHolder(sView)
            }
            14 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_input_price, viewGroup, false)
                return PriceInputViewHolder(sView)
            }
            20 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_input_text, viewGroup, false)
                return IINInputViewHolder(sView)
            }
            4 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_section, viewGroup, false)
                return SectionViewHolder(sView)
            }
            15 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_grid_photo, viewGroup, false)
                return ImageGridViewHolder(sView)
            }
            5 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_photo, viewGroup, false)
                return ImageViewHolder(sView)
            }
            0, 2, 21 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_list, viewGroup, false)
                return ViewHolder(sView)
            }
            1 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_input, viewGroup, false)
                return InputViewHolder(sView)
            }
            16 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_list_material, viewGroup, false)
                return MaterialViewHolder(sView)
            }
            17 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_checker_material, viewGroup, false)
                return CheckerMaterialViewHolder(sView)
            }
            18 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_list_generations, viewGroup, false)
                return GenerationsViewHolder(sView)
            }
            19 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_car_picker, viewGroup, false)
                return CarPickerViewHolder(sView)
            }
            3 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_checker, viewGroup, false)
                return CheckerViewHolder(sView)
            }
            6 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_empty_section, viewGroup, false)
                return EmptySectionViewHolder(sView)
            }
            7 -> {
                sView = LayoutInflater.from(context).inflate(R.layout.row_field_switch, viewGroup, false)
                return SwitchViewHolder(sView)
            }
        }
        // Any type number not matched above falls through to the list-row layout and plain
        // ViewHolder, so creation never fails on an unknown type.
        sView = LayoutInflater.from(context).inflate(R.layout.row_field_list, viewGroup, false)
        return ViewHolder(sView)
    }

    /**
     * Same effect as assigning mClickListener directly; the holders read the field at tap time, so
     * a listener set after binding still receives later taps.
     */
    fun setOnClickListener(click: UniversalClickListener) {
        this.mClickListener = click
    }

    /**
     * Binds type 3: a checkbox row whose whole area toggles the box. The model's value is read as
     * a Boolean, and the click handler stores the new checked state back into it before reporting
     * the model.
     */
    inner class CheckerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val model = _list[position]
            itemView.findViewById<TextView>(R.id.textViewCheckerTitle).text = model.title
            // The description is shown only when it has text; there is no else branch, so in other
            // cases the description view keeps whatever visibility it already had.
            if (model.description != null && model.description!!.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.textViewCheckerDescFiled).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewCheckerDescFiled).text = model.description
            }
            // The error state is applied only to required fields and is cleared whenever isError
            // is false, so the caller sets isError and rebinds to show or hide the message.
            if (model.required) {
                itemView.findViewById<TextView>(R.id.textViewCheckerRequired).visibility = View.VISIBLE
                if (model.isError) {
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutCheckerFieldList).isErrorEnabled = true
                    // The error text is the field title followed directly by the a__ne_ukazano
                    // string resource, with no separator added here.
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutCheckerFieldList).error = model.title + AvtoVseApplication.cx.resources.getString(R.string.a__ne_ukazano)
                } else {
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutCheckerFieldList).isErrorEnabled = false
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutCheckerFieldList).error = null
                }
            } else {
                itemView.findViewById<TextView>(R.id.textViewCheckerRequired).visibility = View.GONE
            }
            // A non-null value must be a Boolean, or the cast throws ClassCastException. A set
            // value shows txtValue in black; a null value unchecks the box and shows txtValue in
            // gray.
            if (model.value != null) {
                itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked = model.value as Boolean
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).text = model.txtValue.toString()
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).setTextColor(Color.BLACK)
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).typeface = Typeface.DEFAULT
            } else {
                itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked = false
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).text = model.txtValue
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).setTextColor(Color.GRAY)
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).typeface = Typeface.DEFAULT
            }
            // Toggles the box first and then copies its new state into model.value, so the model
            // always ends up matching what is on screen; the error flag is cleared because a
            // choice has now been made.
            itemView.setOnClickListener {
                itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked = !itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked
                model.value = itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked
                model.isError = false
                // position is the index captured when this row was bound; the listener gets the
                // model with its value already updated to the new Boolean.
                mClickListener?.onListClick(position, model)
            }
        }
    }

    /**
     * Binds type 17 with the same logic as CheckerViewHolder; the one difference is that the
     * description is shown whenever it is non-null, even if it is an empty string.
     */
    inner class CheckerMaterialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val model = _list[position]
            itemView.findViewById<TextView>(R.id.textViewCheckerTitle).text = model.title
            if (model.description != null) {
                itemView.findViewById<TextView>(R.id.textViewCheckerDescFiled).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewCheckerDescFiled).text = model.description
            }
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
            if (model.value != null) {
                itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked = model.value as Boolean
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).text = model.txtValue.toString()
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).setTextColor(Color.BLACK)
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).typeface = Typeface.DEFAULT
            } else {
                itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked = false
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).text = model.txtValue
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).setTextColor(Color.GRAY)
                itemView.findViewById<TextView>(R.id.textViewCheckerHintFiled).typeface = Typeface.DEFAULT
            }
            itemView.setOnClickListener {
                itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked = !itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked
                model.value = itemView.findViewById<CheckBox>(R.id.checkBoxRowItem).isChecked
                model.isError = false
                mClickListener?.onListClick(position, model)
            }
        }
    }

    /**
     * Binds type 7: a Switch whose label is txtValue and whose checked state comes from
     * model.value as a Boolean, with null treated as off.
     */
    inner class SwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            itemView.findViewById<Switch>(R.id.switchField).text = _list[position].txtValue
            // The old listener is removed before isChecked is set, so restoring the state on a
            // recycled row does not report a change for whichever row it was bound to before.
            itemView.findViewById<Switch>(R.id.switchField).setOnCheckedChangeListener(null)
            if (_list[position].value != null) {
                itemView.findViewById<Switch>(R.id.switchField).isChecked = _list[position].value as Boolean
            } else {
                itemView.findViewById<Switch>(R.id.switchField).isChecked = false
            }
            // Only the listener hears about the change: it receives the Boolean isChecked instead
            // of the model, and model.value is not written here.
            itemView.findViewById<Switch>(R.id.switchField).setOnCheckedChangeListener { _, isChecked -> mClickListener?.onListClick(position, isChecked) }
        }
    }

    /**
     * Binds type 88: a row with no content from the model whose tap hands the whole list to the
     * listener along with the row's index.
     */
    inner class DeleteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            itemView.setOnClickListener {
                mClickListener?.onListClick(position, _list)
            }

        }
    }

    /**
     * Binds type 24: shows the title, and a tap marks the model chosen by setting value to true
     * and clearing isError before reporting it.
     */
    inner class PickViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val model = _list[position]
            itemView.findViewById<TextView>(R.id.textViewBottomSheetTitle).text = model.title
            itemView.setOnClickListener {
                model.value = true
                model.isError = false
                mClickListener?.onListClick(position, model)
            }
        }
    }

    /**
     * Binds types 0, 2 and 21 and any unknown type: a selectable list row showing the title, an
     * optional description, the chosen text, a required marker and a clear button. A tap reports
     * the model; choosing a value is left to the listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val model = _list[position]
            itemView.findViewById<TextView>(R.id.textViewCreateRowTitle).text = model.title
            // Logs the current value on every bind.
            Log.i("Value", model.value.toString())
            if (model.required) {
                itemView.findViewById<ImageView>(R.id.rowItemRequired).visibility = View.VISIBLE
                // The shake only runs during binding, so it plays when the caller sets isError and
                // then rebinds the row, and again on each later rebind while the flag stays set.
                if (model.isError) {
                    animateMissingCard(itemView.findViewById(R.id.mainLayoutRowItemData), itemView.findViewById(R.id.textViewCreateRowTitle))
                }
            } else {
                itemView.findViewById<ImageView>(R.id.rowItemRequired).visibility = View.GONE
            }
            // The description is compared with an empty string, not checked for null, so a null
            // description makes the view visible with no text.
            if (model.description != "") {
                itemView.findViewById<TextView>(R.id.textViewDescFiled).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewDescFiled).text = model.description
            } else {
                itemView.findViewById<TextView>(R.id.textViewDescFiled).visibility = View.GONE
            }

            // A value counts as unset when it is null or equals the boxed Int 0. For example value
            // = 0 shows empty text, the required_circle background and no clear button, while a
            // Long 0L or the String "0" counts as set and shows txtValue with done_circle.
            if (model.value == null || model.value == 0) {
                itemView.findViewById<EditText>(R.id.textViewHintFiled).setText("")
                itemView.findViewById<ImageView>(R.id.rowItemRequired).background = context.resources.getDrawable(R.drawable.required_circle)
                itemView.findViewById<ImageView>(R.id.cleanField).visibility = View.GONE
            } else {
                itemView.findViewById<EditText>(R.id.textViewHintFiled).setText(model.txtValue.toString())
                itemView.findViewById<ImageView>(R.id.rowItemRequired).background = context.resources.getDrawable(R.drawable.done_circle)
                itemView.findViewById<ImageView>(R.id.cleanField).visibility = View.VISIBLE
            }
            if (model.hasPhotoHint) {
                itemView.findViewById<ImageView>(R.id.imageViewDataHintPhoto).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.imageViewDataHintPhoto).visibility = View.GONE
            }
            // The hint photo opens a dialog chosen by model.key: "grnz" shows dialog_gos_number,
            // while "vin" and "tp" both show dialog_techpassport. Any other key makes the tap do
            // nothing.
            itemView.findViewById<ImageView>(R.id.imageViewDataHintPhoto).setOnClickListener {
               when(model.key) {
                   "grnz" -> {
                       MaterialDialog.Builder(context)
                               .customView(R.layout.dialog_gos_number, true)
                               .positiveText(R.string.ok)
                               .show()
                   }
                   "vin" -> {
                       MaterialDialog.Builder(context)
                               .customView(R.layout.dialog_techpassport, true)
                               .positiveText(R.string.ok)
                               .show()
                   }
                   "tp" -> {
                       MaterialDialog.Builder(context)
                               .customView(R.layout.dialog_techpassport, true)
                               .positiveText(R.string.ok)
                               .show()
                   }
               }

            }
            // Clearing resets the model to its unset state (value null, error cleared, txtValue
            // set to the choose or not_required string) and rebinds every row through
            // notifyDataSetChanged so this row redraws; the listener is not told about the
            // clearing.
            itemView.findViewById<ImageView>(R.id.cleanField).setOnClickListener {
                model.isError = false
                model.value = null
                if (model.required) {
                    model.txtValue = itemView.context.getString(R.string.choose)
                } else {
                    model.txtValue = itemView.context.getString(R.string.not_required)
                }
                notifyDataSetChanged()

            }
            // The whole row reports the model; what happens next, such as showing choices, is up
            // to the listener.
            itemView.setOnClickListener {
                mClickListener?.onListClick(position, model)
            }
        }
    }

    /**
     * Binds type 16: the same field logic as ViewHolder on the material layout, except that an
     * unset field shows txtValue as placeholder text with a drop-down icon, and a set field swaps
     * the icon for the clear button.
     */
    inner class MaterialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val model = _list[position]
            itemView.findViewById<TextView>(R.id.textViewCreateRowTitleMaterial).text = model.title
            Log.i("Value", model.value.toString())
            if (model.required) {
                itemView.findViewById<ImageView>(R.id.rowItemRequiredMaterial).visibility = View.VISIBLE
                if (model.isError) {
                    animateMissingCard(itemView.findViewById(R.id.mainLayoutRowItemDataMaterial), itemView.findViewById(R.id.textViewCreateRowTitleMaterial))
                }
            } else {
                itemView.findViewById<ImageView>(R.id.rowItemRequiredMaterial).visibility = View.GONE
            }
            if (model.description != "") {
                itemView.findViewById<TextView>(R.id.textViewDescFiledMaterial).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewDescFiledMaterial).text = model.description
            } else {
                itemView.findViewById<TextView>(R.id.textViewDescFiledMaterial).visibility = View.GONE
            }

            // Unset again means null or the boxed Int 0, as in ViewHolder.
            if (model.value == null || model.value == 0) {

                // After the clear button runs, txtValue holds the choose or not_required string,
                // so that string is what appears in the field once it is unset.
                if (model.txtValue != null) {
                    itemView.findViewById<EditText>(R.id.editTextHintFiled).setText(model.txtValue)
                } else {
                    itemView.findViewById<EditText>(R.id.editTextHintFiled).setText("")
                }
                itemView.findViewById<ImageView>(R.id.rowItemRequiredMaterial).background = context.resources.getDrawable(R.drawable.required_circle)
                itemView.findViewById<ImageView>(R.id.cleanFieldMaterial).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.dropDownFieldMaterial).visibility = View.VISIBLE
            } else {
                itemView.findViewById<EditText>(R.id.editTextHintFiled).setText(model.txtValue.toString())
                itemView.findViewById<ImageView>(R.id.rowItemRequiredMaterial).background = context.resources.getDrawable(R.drawable.done_circle)
                itemView.findViewById<ImageView>(R.id.cleanFieldMaterial).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.dropDownFieldMaterial).visibility = View.GONE
            }
            if (model.hasPhotoHint) {
                itemView.findViewById<ImageView>(R.id.imageViewDataHintPhotoMaterial).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.imageViewDataHintPhotoMaterial).visibility = View.GONE
            }
            itemView.findViewById<ImageView>(R.id.imageViewDataHintPhotoMaterial).setOnClickListener {
                when(model.key) {
                    "grnz" -> {
                        MaterialDialog.Builder(context)
                                .customView(R.layout.dialog_gos_number, true)
                                .positiveText(R.string.ok)
                                .show()
                    }
                    "vin" -> {
                        MaterialDialog.Builder(context)
                                .customView(R.layout.dialog_techpassport, true)
                                .positiveText(R.string.ok)
                                .show()
                    }
                    "tp" -> {
                        MaterialDialog.Builder(context)
                                .customView(R.layout.dialog_techpassport, true)
                                .positiveText(R.string.ok)
                                .show()
                    }
                }
            }
            // Same clearing as in ViewHolder: the model goes back to unset and all rows rebind,
            // without a call to the listener.
            itemView.findViewById<ImageView>(R.id.cleanFieldMaterial).setOnClickListener {
                model.isError = false
                model.value = null
                if (model.required) {
                    model.txtValue = itemView.context.getString(R.string.choose)
                } else {
                    model.txtValue = itemView.context.getString(R.string.not_required)
                }
                notifyDataSetChanged()

            }
            // The EditText, the drop-down icon and the row all get their own listener because each
            // view handles its own clicks, so a tap on the field or the icon does not fall through
            // to itemView.
            itemView.findViewById<EditText>(R.id.editTextHintFiled).setOnClickListener {
                mClickListener?.onListClick(position, model)
            }
            itemView.findViewById<ImageView>(R.id.dropDownFieldMaterial).setOnClickListener {
                mClickListener?.onListClick(position, model)
            }
            itemView.setOnClickListener {
                mClickListener?.onListClick(position, model)

            }

        }
    }

    /**
     * Binds type 6: the layout is static and nothing from the model is shown.
     */
    inner class EmptySectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {

        }
    }

    /**
     * Binds type 4: a section title with an optional description. As in ViewHolder, only an empty
     * string hides the description, while null shows the view with no text.
     */
    inner class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            itemView.findViewById<TextView>(R.id.textViewSectionTitle).text = _list[position].title
            if (_list[position].description != "") {
                itemView.findViewById<TextView>(R.id.textViewSectionDescFiled).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewSectionDescFiled).text = _list[position].description
            } else {
                itemView.findViewById<TextView>(R.id.textViewSectionDescFiled).visibility = View.GONE
            }

        }
    }

    /**
     * Binds type 19: nothing from the model is displayed; both the row and the
     * layoutAddCarGeneration area report the model to the listener.
     */
    inner class CarPickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val model = _list[position]
            itemView.setOnClickListener {
                mClickListener?.onListClick(position, model)
            }
            itemView.findViewById<LinearLayout>(R.id.layoutAddCarGeneration).setOnClickListener {
                mClickListener?.onListClick(position, model)
            }
        }
    }

    /**
     * Binds type 18: lists the model's generations in a nested RecyclerView and reports taps on
     * the add area. The nested adapter works on the very list held in model.value, so removals
     * made there change the model without involving this outer adapter.
     */
    inner class GenerationsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holds the same ArrayList object as model.value after a successful cast, not a copy.
         */
        private var listData: ArrayList<Generation> = arrayListOf()
        lateinit var adapter: GenerationViewAdapter

        @SuppressLint("SetTextI18n")
        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val model = _list[position]
            var list: ArrayList<Generation> = arrayListOf()
            // A null value, or one that is not an ArrayList, makes the cast throw; the exception
            // is swallowed and an empty list is shown. That empty list is not stored back into the
            // model.
            try {
                list = model.value as ArrayList<Generation>
            } catch (e: Exception) {

            }

            val recyclerViewGenerationsPicker = itemView.findViewById<RecyclerView>(R.id.recyclerViewGenerationsPicker)
            // A new layout manager and adapter are created on every bind; nested scrolling is off
            // so the inner list scrolls together with the outer form.
            recyclerViewGenerationsPicker.layoutManager = LinearLayoutManagerWithSmoothScroller(context)
            recyclerViewGenerationsPicker.isNestedScrollingEnabled = false
            listData = list
            adapter = GenerationViewAdapter(context, listData)
            recyclerViewGenerationsPicker.adapter = adapter
            adapter.notifyDataSetChanged()
            // The add area reports the model; adding generations to its list is left to the
            // listener.
            itemView.findViewById<LinearLayout>(R.id.layoutAddCarGeneration).setOnClickListener {
                mClickListener?.onListClick(position, model)
            }
        }
    }

    /**
     * Shows each Generation's displayTitle with a remove button. lists is the list passed in by
     * GenerationsViewHolder, so removing from it also removes from the outer model's value.
     */
    inner class GenerationViewAdapter(private val context: Context, private var lists: ArrayList<Generation>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Removes in place and animates only this row out; the outer adapter is not notified, but
         * model.value already reflects the removal.
         */
        fun delete(position: Int) {
            lists.removeAt(position)
            notifyItemRemoved(position)
        }

        override fun getItemCount(): Int {
            return lists.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as GenerationsItemViewHolder).bindData(lists, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.row_generation_item, parent, false)
            return GenerationsItemViewHolder(itemView)
        }

        inner class GenerationsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            @SuppressLint("SetTextI18n")
            fun bindData(_list: ArrayList<Generation>, position: Int) {
                itemView.findViewById<TextView>(R.id.textViewGenerationTitle).text = _list[position].displayTitle
                itemView.findViewById<ImageView>(R.id.cleanGenerationField).setOnClickListener {
                    // Uses the holder's current adapterPosition instead of the bound position,
                    // since earlier removals shift indexes: with [A, B, C], removing A moves B
                    // from index 1 to 0. NO_POSITION means the row is already leaving the list,
                    // and the tap is ignored.
                    if (adapterPosition != RecyclerView.NO_POSITION) delete(adapterPosition)
                }
            }
        }
    }

    /**
     * Binds type 15: a two-column grid of Value photos taken from model.value. The same holder
     * acts as the drag starter for GridImageAdapter and as the ItemTouchHelperViewHolder that
     * highlights during a drag; taps open a full-screen viewer or request a rotation from the
     * server.
     */
    inner class ImageGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), OnStartDragListener, ItemTouchHelperViewHolder {
        /**
         * Rebuilt on each bind that has photos and used by onStartDrag; it stays null if no bind
         * has had photos yet, and then drag requests do nothing.
         */
        private var touchHelper: ItemTouchHelper? = null

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val recyclerViewAddCarPhotoList = itemView.findViewById<RecyclerView>(R.id.recyclerViewAddCarPhotoList)

            recyclerViewAddCarPhotoList.layoutManager = GridLayoutManager(context, 2)
            recyclerViewAddCarPhotoList.hasFixedSize()
            // Photos are read only when value is non-null and must be an ArrayList of Value; the
            // grid adapter receives this holder so its drag handles can call onStartDrag.
            if (_list[position].value != null) {
                val carPhoto: ArrayList<Value> = _list[position].value as ArrayList<Value>
                val adapter = GridImageAdapter(context, carPhoto, this)
                recyclerViewAddCarPhotoList.adapter = adapter
                // The touch callback wraps the same adapter so drag and swipe gestures act on the
                // photo list held by the model.
                val callback = SimpleItemTouchHelperCallback(adapter)
                touchHelper = ItemTouchHelper(callback)
                touchHelper?.attachToRecyclerView(itemView.findViewById<RecyclerView>(R.id.recyclerViewAddCarPhotoList))
                // Opens the image viewer with a one-element list holding the tapped photo's big
                // field, starting at the tapped index i.
                adapter.viewClickListener { i, obj ->
                    val images = Arrays.asList(
                            (obj as Value).big
                    )
                    ImageViewer.Builder(context, images)
                            .setStartPosition(i)
                            .show()
                }
                adapter.rotateClickListener { i, obj ->
                    val value = obj as Value
                    // Photos whose code starts with loading_ are skipped, so no rotate request is
                    // sent for them.
                    if (!value.code.startsWith("loading_")) {
                        // The spinner flag is set and the cell redrawn before the request; both
                        // the success and the error path clear it again so the cell does not stay
                        // busy.
                        value.isRefreshing = true
                        adapter.notifyItemChanged(i)
                        // Builds the request body
                        // {"command":"rotate_image","params":{"code":<value.code>}} and sends it
                        // as a string.
                        val `object` = JsonObject()
                        val paramsObject = JsonObject()
                        `object`.addProperty("command", "rotate_image")
                        paramsObject.addProperty("code", value.code)
                        `object`.add("params", paramsObject)
                        // The request runs on the IO scheduler and the results come back on the
                        // main thread, so the callbacks can change the adapter; the subscription
                        // is not kept, so nothing here cancels it.
                        AvtoVseApplication.api.rotateImage(`object`.toString())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ model ->
                                    value.isRefreshing = false

                                    // A reply whose status is not 200 shows the error toast and
                                    // keeps the old thumbnail; on 200 only the small image is
                                    // replaced, with the one from the reply.
                                    if (model.status != 200) {
                                        BaseActivity.showToast(context, AvtoVseApplication.cx.resources.getString(R.string.a_proizoshla_oshibka_poprobuyte_esche_raz))
                                    } else {
                                        value.small = model.image.small
                                    }
                                    // Redraws the cell at index i, the position captured when the
                                    // rotate tap happened.
                                    adapter.notifyItemChanged(i)

                                }) {
                                    // A failed request, such as a network error, gets the same
                                    // handling as a non-200 reply: spinner off, cell redrawn,
                                    // toast shown.
                                    value.isRefreshing = false
                                    adapter.notifyItemChanged(i)
                                    BaseActivity.showToast(context, AvtoVseApplication.cx.resources.getString(R.string.a_proizoshla_oshibka_poprobuyte_esche_raz))
                                }
                    }
                }
            }

            // The add-photo area hands the whole list to the listener, as ImageViewHolder does.
            itemView.findViewById<LinearLayout>(R.id.layoutAddCarImage).setOnClickListener {
                mClickListener?.onListClick(position, _list)
            }
        }

        /**
         * Highlights this whole grid row in light gray while an item is being dragged; onItemClear
         * sets the background color back to 0, which is fully transparent.
         */
        override fun onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY)
        }

        override fun onItemClear() {
            itemView.setBackgroundColor(0)

        }

        /**
         * Called by GridImageAdapter's drag handles; passes the photo's holder to the current
         * ItemTouchHelper.
         */
        override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
            touchHelper?.startDrag(viewHolder)
        }
    }

    /**
     * Binds type 5: a horizontal, read-only strip of the model's Value photos, plus an add area
     * that hands the whole list to the listener. Without a value no adapter is set.
     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val recyclerViewAddCarPhotoList = itemView.findViewById<RecyclerView>(R.id.recyclerViewAddCarPhotoList)
            recyclerViewAddCarPhotoList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerViewAddCarPhotoList.hasFixedSize()
            if (_list[position].value != null) {
                val carPhoto: ArrayList<Value> = _list[position].value as ArrayList<Value>
                val adapter = ImageAdapter(context, carPhoto)
                recyclerViewAddCarPhotoList.adapter = adapter
            }

            itemView.findViewById<LinearLayout>(R.id.layoutAddCarImage).setOnClickListener {
                mClickListener?.onListClick(position, _list)
            }
        }
    }

    /**
     * Binds type 20: a single-line text field limited to 12 characters, with txtValue as its hint.
     * Each edit updates model.value and the filled-in marker, but unlike InputViewHolder it does
     * not call textChangedCallback.
     */
    inner class IINInputViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Kept so the next bind can detach it; otherwise this holder's old watcher would write
         * text into the model it was bound to before.
         */
        private var textWatcher: TextWatcher? = null

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val model = _list[position]
            itemView.findViewById<TextView>(R.id.textViewCreateRowTitleInputField).text = model.title
            itemView.findViewById<TextInputEditText>(R.id.inputEditTextFieldInput).hint = model.txtValue
            itemView.findViewById<TextInputEditText>(R.id.inputEditTextFieldInput).filters = arrayOf(InputFilter.LengthFilter(12))
            // The old watcher is removed before setText, so restoring this model's text does not
            // write it into the previous row's model.
            textWatcher?.let { itemView.findViewById<TextInputEditText>(R.id.inputEditTextFieldInput).removeTextChangedListener(it) }
            // The value must be a String or null, or the cast throws.
            itemView.findViewById<TextInputEditText>(R.id.inputEditTextFieldInput).setText(model.value as String?)
            if (!TextUtils.isEmpty(model.value as String?)) {
                itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.done_circle)
                // Places the cursor after the restored text.
                itemView.findViewById<TextInputEditText>(R.id.inputEditTextFieldInput).setSelection(itemView.findViewById<TextInputEditText>(R.id.inputEditTextFieldInput).length())
            } else {
                itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.required_circle)
            }
            // Keeps the model value and the filled-in marker in sync with the typed text
            itemView.findViewById<TextInputEditText>(R.id.inputEditTextFieldInput).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    model.value = s.toString()
                    if (!TextUtils.isEmpty(s)) {
                        itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.done_circle)
                    } else {
                        itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.required_circle)
                    }
                }
            }.also { textWatcher = it })
            // Shows the required marker and error only for required fields; the error text is
            // built as in the other input rows, the title followed by a__ne_ukazano.
            if (model.required) {
                itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).visibility = View.VISIBLE
                if (model.isError) {
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutFieldInput).isErrorEnabled = true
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
     * Binds types 1, 12 and 13: a text field whose value is a String, with optional
     * thousand-separator formatting, an optional description, a filled-in marker and a required
     * error. Every edit is written to model.value and passed on to model.textChangedCallback.
     */
    inner class InputViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both watchers are kept so the next bind can detach them before attaching new ones for
         * the new model.
         */
        private var numberWatcher: TextWatcher? = null
        private var textWatcher: TextWatcher? = null

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val model = _list[position]
            Log.d("InputHolder", " list: $position ${model.value}")
            val itemRow = itemView.findViewById<TextInputEditText>(R.id.inputEditTextFieldInput)
            // Detaching both watchers first stops the restore below from writing into, or
            // formatting for, the previous model.
            numberWatcher?.let { itemRow.removeTextChangedListener(it) }
            textWatcher?.let { itemRow.removeTextChangedListener(it) }
            // Number formatting is added only when the inputType is exactly TYPE_CLASS_NUMBER (2).
            // A layout with number plus decimal flag gives 2 | 8192 = 8194, which does not match,
            // so no formatting is added. It is attached before setText, so the restored value goes
            // through the formatter.
            if (itemRow.inputType == InputType.TYPE_CLASS_NUMBER) itemRow.addTextChangedListener(NumberTextWatcherForThousand(itemRow).also { numberWatcher = it })
            itemView.findViewById<TextView>(R.id.textViewCreateRowTitleInputField).text = model.title
            itemRow.hint = model.txtValue
            // The value must be a String or null. The model watcher is added only after this call,
            // so restoring the text does not call textChangedCallback.
            itemRow.setText(model.value as String?)

            // Only layouts that contain textViewDescFiled show a description; when the view
            // exists, a null description throws at the non-null assertion.
            if (itemView.findViewById<TextView>(R.id.textViewDescFiled) != null) {
                itemView.findViewById<TextView>(R.id.textViewDescFiled).text = model.description
                if (model.description!!.isNotEmpty()) {
                    itemView.findViewById<TextView>(R.id.textViewDescFiled).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.textViewDescFiled).visibility = View.GONE
                }
            }
            if (!TextUtils.isEmpty(model.value as String?)) {
                itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.done_circle)
                itemRow.setSelection(itemRow.length())
            } else {
                itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.required_circle)
            }
            // Keeps the model value and the filled-in marker in sync with the typed text
            itemRow.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Stores the text as shown, including any separators added by the number
                    // watcher, and passes that same string to textChangedCallback.
                    model.value = itemRow.text.toString()
                    model.textChangedCallback?.process(model.value)
                    if (!TextUtils.isEmpty(s)) {
                        itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.done_circle)
                    } else {
                        itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.required_circle)
                    }
                }
            }.also { textWatcher = it })

            // Required fields show the marker and, when isError is set, the title followed by
            // a__ne_ukazano as the error; optional fields hide the marker.
            if (model.required) {
                itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).visibility = View.VISIBLE
                if (model.isError) {
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutFieldInput).isErrorEnabled = true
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
     * Binds type 22: a phone field with a fixed +7 prefix and a digit mask applied once in init.
     * Each edit stores the typed text in model.value and passes it to textChangedCallback;
     * optional rows also get a delete icon.
     */
    inner class PhoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var countryCode: String = "7"
        private var phoneWatcher: TextWatcher? = null
        private var firstTime: Boolean = true
        private val maskPhoneNumberKaz = "### ### ## ##"
        private val maskPhoneNumberRus = "### ### ## ##"
        private val maskPhoneNumberUz = "## ### ## ##"

        /**
         * The mask watcher and the prefix are set up once per holder; bindData removes only
         * phoneWatcher, so the mask stays attached across rebinds.
         */
        init {
            val pun = EditTextPhoneNumberMask.insert(itemView.findViewById<EditText>(R.id.editTextPhoneNumber2), maskPhoneNumberRus)
            itemView.findViewById<TextView>(R.id.textVIewRegisterSendSmsCountryPicker).text = "+7"
            itemView.findViewById<EditText>(R.id.editTextPhoneNumber2).addTextChangedListener(pun)
            itemView.findViewById<EditText>(R.id.editTextPhoneNumber2).hint = "XXX XXX XX XX"
        }

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val model = _list[position]
            Log.d("InputHolder", "list: $position ${model.value}")
            // The previous model's watcher is removed first. The new one is attached before
            // setText, so restoring a saved number writes the same text back into model.value and
            // calls textChangedCallback.
            phoneWatcher?.let { itemView.findViewById<EditText>(R.id.editTextPhoneNumber2).removeTextChangedListener(it) }
            // Stores the typed phone number in the model
            itemView.findViewById<EditText>(R.id.editTextPhoneNumber2).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    model.value = s.toString()
                    model.textChangedCallback?.process(model.value)
                }
            }.also { phoneWatcher = it })
            // Only a non-empty value is restored; a null or empty value leaves whatever text the
            // field already holds.
            if (model.value != null && model.value.toString().isNotEmpty()) {
                itemView.findViewById<EditText>(R.id.editTextPhoneNumber2).setText(model.value.toString())
            }
            // Only optional phone rows get the delete icon, which hands the model to
            // cleanCallback; removing the row is left to that callback.
            if (!model.required) {
                itemView.findViewById<ImageView>(R.id.deletePhoneItem).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.deletePhoneItem).setOnClickListener {
                    model.cleanCallback?.process(model)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.deletePhoneItem).visibility = View.GONE
            }

        }
    }

    /**
     * Binds type 14: a price field formatted with thousand separators and limited to 15
     * characters. model.value keeps the displayed text, while textChangedCallback receives it with
     * commas removed.
     */
    inner class PriceInputViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var numberWatcher: TextWatcher? = null
        private var textWatcher: TextWatcher? = null

        fun bindData(_list: ArrayList<DataInfoModel>, position: Int) {
            val model = _list[position]
            itemView.findViewById<TextView>(R.id.textViewCreateRowTitleInputField).text = model.title
            itemView.findViewById<TextView>(R.id.textViewDescInputField).text = model.description
            val priceEdit = itemView.findViewById<TextInputEditText>(R.id.inputEditTextPriceFieldInput)
            numberWatcher?.let { priceEdit.removeTextChangedListener(it) }
            textWatcher?.let { priceEdit.removeTextChangedListener(it) }
            // A null value clears the field while no watchers are attached, so clearing triggers
            // no callback.
            if (model.value == null) priceEdit.setText("")
            // The 15-character limit counts what is displayed, separators included.
            priceEdit.filters = arrayOf(InputFilter.LengthFilter(15))
            // The number watcher is attached before the model watcher, so on each change it runs
            // first.
            priceEdit.addTextChangedListener(NumberTextWatcherForThousand(priceEdit).also { numberWatcher = it })
            priceEdit.hint = ""
            // Keeps the model value and the filled-in marker in sync with the typed price
            priceEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    model.value = priceEdit.text.toString()
                    // model.value keeps the text as displayed, while the callback gets the result
                    // of NumberTextWatcherForThousand.trimCommaOfString on that text.
                    model.textChangedCallback?.process(NumberTextWatcherForThousand.trimCommaOfString(priceEdit.text.toString()))
                    if (!TextUtils.isEmpty(s)) {
                        itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.done_circle)
                    } else {
                        itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.required_circle)
                    }
                }
            }.also { textWatcher = it })
            // Restoring happens after both watchers are attached, so it goes through the formatter
            // and also calls textChangedCallback. A non-null value must be a String.
            if (model.value != null) {
                priceEdit.setText(model.value as String)
                if (!TextUtils.isEmpty(model.value as String?)) {
                    itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.done_circle)
                    priceEdit.setSelection(priceEdit.text.toString().length)
                } else {
                    itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.required_circle)
                }
            }
            // Same required marker and error handling as in InputViewHolder.
            if (model.required) {
                itemView.findViewById<ImageView>(R.id.textViewRequiredInputField).visibility = View.VISIBLE
                if (model.isError) {
                    itemView.findViewById<TextInputLayout>(R.id.inputLayoutFieldInput).isErrorEnabled = true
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

    // Нажатие на поле в форме, которой его ждёт мастер заявки (RequestInfoFragment)
    interface OnItemClickListener : UniversalClickListener {
        /**
         * Receives the position and, through the onListClick default below, the reported object as
         * a String or null.
         */
        fun onItemClick(position: Int, facturaNumber: String?)
        /**
         * Any object that is not a String arrives as null. For example, SwitchViewHolder reports a
         * Boolean, so onItemClick gets (position, null); rows that report a DataInfoModel or the
         * whole list also arrive as null.
         */
        override fun onListClick(position: Int, `object`: Any?) = onItemClick(position, `object` as? String)
    }
}
