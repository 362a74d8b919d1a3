/*
 * Renders a form of DataInsurance rows, picking a layout and holder class from the ordinal of each
 * item's ListType. addListItems replaces all rows. Text and IIN rows write typed text back into
 * the item's value, the checkbox row stores a Boolean, and the signature row forwards taps to the
 * listener from setOnSignatureClickListener. Items are edited in place and are the same objects
 * the caller passed in, so the caller can read the entered values from its own list.
 * getItemViewType, onCreateViewHolder and onBindViewHolder must all agree on the ordinal-to-holder
 * mapping.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.components.EditTextCustomMask
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.DataInsurance
import smf.kupiavto.model.ListType

class KaskoInsuranceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mItemClickListener: UniversalClickListener? = null
    private var mItemSignatureClickListener: UniversalClickListener? = null
    /**
     * Internal copy of the row list; only the list is copied, and the DataInsurance objects stay
     * shared with the caller.
     */
    private val lists: MutableList<DataInsurance>? = ArrayList()

    /**
     * Clears and refills the rows, then redraws every row.
     */
    fun addListItems(parentLists: List<DataInsurance>) {
        lists?.clear()
        lists?.addAll(parentLists)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (lists == null) 0 else lists.size
    }

    /**
     * The ordinal chosen here is the viewType that onCreateViewHolder receives; each item's type
     * must be non-null.
     */
    override fun getItemViewType(position: Int): Int {
        return lists?.get(position)?.type?.ordinal!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any exception while binding, such as a holder whose class doesn't fit the type, is
        // caught and ignored.
        try {
            if (lists != null) {
                val itemType = getItemViewType(position)
                // For example, a CHECK_BOX item gets a CheckBoxViewHolder, because
                // onCreateViewHolder built one for the same ordinal.
                when (itemType) {
                    ListType.SECTION.ordinal -> (holder as SectionViewHolder).bindData(lists[position], position)
                    ListType.EDIT_TEXT.ordinal -> (holder as EditTextHolder).bindData(lists[position], position)
                    ListType.IIN.ordinal -> (holder as IINTextHolder).bindData(lists[position], position)
                    ListType.CHECK_BOX.ordinal -> (holder as CheckBoxViewHolder).bindData(lists[position], position)
                    ListType.LIST.ordinal -> (holder as ListViewHolder).bindData(lists[position], position)
                    ListType.SIGNATURE.ordinal -> (holder as SignatureViewHolder).bindData(lists[position], position)
                }
            }
        } catch (ignore: Exception) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {

            ListType.SECTION.ordinal -> {
                val viewSection = LayoutInflater.from(parent.context).inflate(R.layout.row_list_section, parent, false)
                SectionViewHolder(viewSection)
            }

            ListType.EDIT_TEXT.ordinal -> {
                val viewEditText = LayoutInflater.from(parent.context).inflate(R.layout.row_kasko_edit_text, parent, false)
                EditTextHolder(viewEditText)
            }

            ListType.IIN.ordinal -> {
                val viewEditIIN = LayoutInflater.from(parent.context).inflate(R.layout.row_kasko_edit_iin, parent, false)
                IINTextHolder(viewEditIIN)
            }

            ListType.LIST.ordinal -> {
                val viewList = LayoutInflater.from(parent.context).inflate(R.layout.row_kasko_list, parent, false)
                ListViewHolder(viewList)
            }

            ListType.CHECK_BOX.ordinal -> {
                val viewCheckBox = LayoutInflater.from(parent.context).inflate(R.layout.row_kasko_check_box, parent, false)
                CheckBoxViewHolder(viewCheckBox)
            }

            ListType.SIGNATURE.ordinal -> {
                val viewSignature = LayoutInflater.from(parent.context).inflate(R.layout.row_kasko_signature, parent, false)
                SignatureViewHolder(viewSignature)
            }


            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_field_section, parent, false)
                SectionViewHolder(view)
            }
        }
    }

    inner class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(dataItem: DataInsurance, position: Int) {
            itemView.findViewById<TextView>(R.id.textViewRowSectionTitle).text = dataItem.title
        }
    }


    inner class EditTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Keeps the watcher added at the last bind, so it can be removed before this holder is
         * reused for another item.
         */
        private var textWatcher: TextWatcher? = null

        @SuppressLint("SetTextI18n")
        fun bindData(dataItem: DataInsurance, position: Int) {
            itemView.findViewById<TextView>(R.id.textViewRowKaskoEditTextTitle).text = dataItem.title
            // Removing the old watcher before setText keeps the new text from being written into
            // the previously bound item.
            textWatcher?.let { itemView.findViewById<EditText>(R.id.editTextRowKasko).removeTextChangedListener(it) }
            // value must be a String or null here; any other type fails the cast and ends the bind
            // in the catch above.
            itemView.findViewById<EditText>(R.id.editTextRowKasko).setText(dataItem.value as String?)
            itemView.findViewById<EditText>(R.id.editTextRowKasko).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Each edit stores the text in the item and switches the status icon to done
                    // for non-empty text or to required for empty text.
                    dataItem.value = s.toString()
                    if (!TextUtils.isEmpty(s)) {
                        itemView.findViewById<ImageView>(R.id.statusRequiredRowKaskoEditText).setImageResource(R.drawable.done_circle)
                    } else {
                        itemView.findViewById<ImageView>(R.id.statusRequiredRowKaskoEditText).setImageResource(R.drawable.required_circle)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }.also { textWatcher = it })
            // Only an exactly empty description hides the description line; any other value is
            // shown.
            if (dataItem.description != "") {
                itemView.findViewById<TextView>(R.id.textViewRowKaskoEditTextDescription).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewRowKaskoEditTextDescription).text = dataItem.description
            } else {
                itemView.findViewById<TextView>(R.id.textViewRowKaskoEditTextDescription).visibility = View.GONE
            }
        }
    }


    inner class IINTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Same role as in EditTextHolder: the value watcher from the last bind, removed at the
         * next bind.
         */
        private var textWatcher: TextWatcher? = null

        @SuppressLint("SetTextI18n")
        fun bindData(dataItem: DataInsurance, position: Int) {
            itemView.findViewById<TextView>(R.id.textViewRowKaskoEditIINTitle).text = dataItem.title
            textWatcher?.let { itemView.findViewById<EditText>(R.id.editIINRowKasko).removeTextChangedListener(it) }
            itemView.findViewById<EditText>(R.id.editIINRowKasko).setText(dataItem.value as String?)
            itemView.findViewById<EditText>(R.id.editIINRowKasko).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    dataItem.value = s.toString()
                    if (!TextUtils.isEmpty(s)) {
                        itemView.findViewById<ImageView>(R.id.statusRequiredRowKaskoIINText).setImageResource(R.drawable.done_circle)
                    } else {
                        itemView.findViewById<ImageView>(R.id.statusRequiredRowKaskoIINText).setImageResource(R.drawable.required_circle)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }.also { textWatcher = it })
            // Adds a mask watcher built from the pattern ###-###-###-###, four groups of three
            // placeholders; it isn't stored, so the removal above covers only the value watcher.
            itemView.findViewById<EditText>(R.id.editIINRowKasko).addTextChangedListener(EditTextCustomMask.insert(itemView.findViewById(R.id.editIINRowKasko), "###-###-###-###"))
            if (dataItem.description != "") {
                itemView.findViewById<TextView>(R.id.textViewRowKaskoEditIINDescription).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewRowKaskoEditIINDescription).text = dataItem.description
            } else {
                itemView.findViewById<TextView>(R.id.textViewRowKaskoEditIINDescription).visibility = View.GONE
            }
        }
    }

    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(dataItem: DataInsurance, position: Int) {
            // List rows show only the title and neither read nor write the item's value.
            itemView.findViewById<TextView>(R.id.textViewRowKaskoListTitle).text = dataItem.title
        }
    }

    inner class CheckBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(dataItem: DataInsurance, position: Int) {
            itemView.findViewById<CheckBox>(R.id.checkBoxRowKasko).text = dataItem.title
            // A null or non-Boolean value shows as unchecked.
            itemView.findViewById<CheckBox>(R.id.checkBoxRowKasko).isChecked = dataItem.value as? Boolean ?: false
            // A tap on the whole row inverts the box, then stores the new state in the item as a
            // Boolean.
            itemView.setOnClickListener {
                itemView.findViewById<CheckBox>(R.id.checkBoxRowKasko).isChecked = itemView.findViewById<CheckBox>(R.id.checkBoxRowKasko).isChecked == false
                dataItem.value = itemView.findViewById<CheckBox>(R.id.checkBoxRowKasko).isChecked
            }
        }
    }

    inner class SignatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(dataItem: DataInsurance, position: Int) {
            // Passes the position captured at bind time and the item; taps do nothing until
            // setOnSignatureClickListener has been called.
            itemView.setOnClickListener {
                if (mItemSignatureClickListener != null) {
                    mItemSignatureClickListener?.onListClick(position, dataItem)
                }
            }
        }
    }


    fun setOnClickListener(click: UniversalClickListener) {
        this.mItemClickListener = click
    }

    /**
     * Sets the listener that gets signature row taps as onListClick(position, item).
     */
    fun setOnSignatureClickListener(click: UniversalClickListener) {
        mItemSignatureClickListener = click
    }

}
