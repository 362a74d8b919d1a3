package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Post2
import smf.kupiavto.modelData.dao.PostFilterDataObject

class PostListAdapter(
    var postsCountsHashMap: HashMap<String, Int>?,
    var getPostDataListener: UniversalClickListener?,
    var addPostClickListener: UniversalClickListener?,
    var addBuyPostClickListener: UniversalClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ViewHolderMiniFilterCheckers(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int) {
            if (PostFilterDataObject.getPostFilterParams().carType != "AUTOMOBILE") {
                itemView.findViewById<CardView>(R.id.cardViewPostFragmentCounter).visibility = View.GONE
            }
            // Фильтры чекеры
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAuction).setOnCheckedChangeListener { compoundButton, isChecked ->
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAuction).isChecked = isChecked
                if (triggerPostTypes(isChecked, 0)) {
                    getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                }
            }
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentProdam).setOnCheckedChangeListener { compoundButton, isChecked ->
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentProdam).isChecked = isChecked
                if (triggerPostTypes(isChecked, 3)) {
                    getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                }
            }
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentObmen).setOnCheckedChangeListener { compoundButton, isChecked ->
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentObmen).isChecked = isChecked
                if (triggerPostTypes(isChecked, 2)) {
                    getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                }
            }
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAvtoSalon).setOnCheckedChangeListener { compoundButton, isChecked ->
                itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAvtoSalon).isChecked = isChecked
                if (triggerPostTypes(isChecked, 4)) {
                    getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                }
            }

            // Нажатие на счетчики обьявлений аукцио, авто с пробегом и т.п.
            itemView.findViewById<TextView>(R.id.textViewPostFragmentAuctionCount1).setOnClickListener {
                PostFilterDataObject.getPostFilterParams().postTypes.clear()
                PostFilterDataObject.getPostFilterParams().postTypes.add(0)
                getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                updateCheckers()
            }
            itemView.findViewById<TextView>(R.id.textViewPostFragmentProdamCount1).setOnClickListener {
                PostFilterDataObject.getPostFilterParams().postTypes.clear()
                PostFilterDataObject.getPostFilterParams().postTypes.add(3)
                getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                updateCheckers()
            }
            itemView.findViewById<TextView>(R.id.textViewPostFragmentAvtoSalonCount1).setOnClickListener {
                PostFilterDataObject.getPostFilterParams().postTypes.clear()
                PostFilterDataObject.getPostFilterParams().postTypes.add(4)
                getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                updateCheckers()
            }
            itemView.findViewById<TextView>(R.id.textViewPostFragmentObmenCount1).setOnClickListener {
                PostFilterDataObject.getPostFilterParams().postTypes.clear()
                PostFilterDataObject.getPostFilterParams().postTypes.add(2)
                getPostDataListener?.onListClick(position, PostFilterDataObject.getPostFilterParams())
                updateCheckers()
            }

            updateCheckers()

            // счетчики
            val textViewPostFragmentAuctionCount = postsCountsHashMap!!["0"]!!
            val textViewPostFragmentProdamCount = postsCountsHashMap!!["3"]!!
            val textViewPostFragmentObmenCount = postsCountsHashMap!!["2"]!!
            val textViewPostFragmentAvtoSalonCount = postsCountsHashMap!!["4"]!!
            if (textViewPostFragmentAuctionCount > 0) itemView.findViewById<TextView>(R.id.textViewPostFragmentAuctionCount1).text = textPostsCountFormat(
                textViewPostFragmentAuctionCount) else itemView.findViewById<TextView>(R.id.textViewPostFragmentAuctionCount1).text = ""
            if (textViewPostFragmentProdamCount > 0) itemView.findViewById<TextView>(R.id.textViewPostFragmentProdamCount1).text = textPostsCountFormat(
                textViewPostFragmentProdamCount) else itemView.findViewById<TextView>(R.id.textViewPostFragmentProdamCount1).text = ""
            if (textViewPostFragmentObmenCount > 0) itemView.findViewById<TextView>(R.id.textViewPostFragmentObmenCount1).text = textPostsCountFormat(
                textViewPostFragmentObmenCount) else itemView.findViewById<TextView>(R.id.textViewPostFragmentObmenCount1).text = ""
            if (textViewPostFragmentAvtoSalonCount > 0) itemView.findViewById<TextView>(R.id.textViewPostFragmentAvtoSalonCount1).text = textPostsCountFormat(
                textViewPostFragmentAvtoSalonCount) else itemView.findViewById<TextView>(R.id.textViewPostFragmentAvtoSalonCount1).text = ""
        }

        fun triggerPostTypes(isChecked: Boolean, post_type: Int): Boolean {
            var triggered = false
            if (isChecked) {
                if (!PostFilterDataObject.getPostFilterParams().postTypes.contains(post_type)) {
                    PostFilterDataObject.getPostFilterParams().postTypes.add(post_type)
                    triggered = true
                }
            } else {
                if (PostFilterDataObject.getPostFilterParams().postTypes.contains(post_type)) {
                    PostFilterDataObject.getPostFilterParams().postTypes.remove(post_type)
                    triggered = true
                }
            }
            if (triggered) updateCheckers()
            return triggered
        }

        fun updateCheckers() {
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAuction).isChecked = PostFilterDataObject.getPostFilterParams().postTypes.contains(0)
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentAvtoSalon).isChecked = PostFilterDataObject.getPostFilterParams().postTypes.contains(4)
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentObmen).isChecked = PostFilterDataObject.getPostFilterParams().postTypes.contains(2)
            itemView.findViewById<CheckBox>(R.id.checkBoxPostFragmentProdam).isChecked = PostFilterDataObject.getPostFilterParams().postTypes.contains(3)
        }

        // Форма слова выбирается по последней цифре числа
        fun textPostsCountFormat(digit: Int): String {
            var text = digit.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__obiyavleniy)
            val num = digit.toString().substring(digit.toString().length - 1).toInt()
            when (num) {
                1 -> {
                    text = digit.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__obiyavlenie)
                    return text
                }
                2 -> {
                    text = digit.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__obiyavleniya)
                    return text
                }
            }
            return text
        }

    }

    inner class ViewHolderPostListActionRow(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int) {
            itemView.findViewById<LinearLayout>(R.id.btnAddPost).setOnClickListener {
                addPostClickListener?.onListClick(position, __list)
            }
            itemView.findViewById<LinearLayout>(R.id.btnCreateBuyPost).setOnClickListener {
                addBuyPostClickListener?.onListClick(position, __list)
            }
        }
    }

    inner class ViewHolderPostListEmpty(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int) {
        }
    }

    inner class ViewHolderPostListCounters(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int) {
        }
    }

}
