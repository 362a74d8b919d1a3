/*
 * Drives one RecyclerView for the filterable list screens: a filter header on top, followed by
 * parts, PhaetonPart items, services, posts, notifications or reviews held in CommonListContainer
 * entries. Headers read the shared filterParams together with the cities and categories fields,
 * and they report each user choice through Listener. Item rows either open detail screens
 * themselves or call Listener. The view type is the ordinal of the entry's CommonListType, so
 * onCreateViewHolder, onBindViewHolder and that enum must stay in step. Both cleanUp methods rely
 * on the header sitting at the front of lists.
 */
package smf.kupiavto.mvp.base

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.like.LikeButton

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.model.City
import smf.kupiavto.model.Post
import smf.kupiavto.model.Review
import smf.kupiavto.mvp.parts.list.PartsViewActivity
import smf.kupiavto.mvp.sn.common.loadImage
import smf.kupiavto.mvp.sn.models.PhaetonPart
import smf.kupiavto.mvp.sn.models.PhaetonPartsCategory
import smf.kupiavto.mvp.sn.views.posts.view.SNViewNewCarGeneration

// Общий список экранов с фильтром: шапка-фильтр (по типу списка) и элементы (запчасти, услуги, объявления, отзывы)
class CommonFilterAdapter(
    private val context: Context,
    val lists: ArrayList<CommonListContainer>,
    var filterParams: PostFilterParams,
    val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class Referrer { MAIN, MY_BUSINESS }

    /**
     * Callbacks to the host screen; the adapter only forwards the user's choices and never loads
     * data itself.
     */
    interface Listener {
        fun changePostTab(position: Int)
        fun searchVinChanged(vin: String)
        fun searchTextChanged(text: String)
        fun searchClicked()
        fun selectCity(city: City)
        fun clearCityClicked()
        fun selectPhaetonCategory(category: PhaetonPartsCategory)
        fun clearPhaetonCategory()
        fun buyPartClicked(part: PhaetonPart)
        fun deleteReview(review: Review, position: Int)
        fun likeReview(review: Review, like: Boolean)
        fun optionsPostClicked(post: Post)
    }

    /**
     * Filled in by the host; while it is empty, tapping the city label does nothing.
     */
    var cities: List<City> = emptyList()
    /**
     * Categories listed in the VIN header; while it is empty, that row stays blank.
     */
    var categories: List<PhaetonPartsCategory> = emptyList()

    override fun getItemCount() = lists.size

    /**
     * The ordinal becomes the view type, and onCreateViewHolder turns it back with
     * values()[viewType].
     */
    override fun getItemViewType(position: Int) = lists[position].type.ordinal

    // Удаляет всё, кроме шапки-фильтра
    fun cleanUpExceptFilter() {
        // Header rows are recognised only by their type name ending in "_FILTER".
        val filters = lists.filter { it.type.name.endsWith("_FILTER") }
        val removed = lists.size - filters.size
        lists.retainAll(filters)
        // The range assumes headers come first: for [POSTS_FILTER, a, b] it reports 2 rows removed
        // starting at position 1.
        if (removed > 0) notifyItemRangeRemoved(filters.size, removed)
    }

    // Смена вида поиска запчастей (по поколению или по VIN): шапка пересоздаётся под новый вид
    fun cleanUpExceptFilter(partsType: Enum<*>) {
        // Only an enum constant named "VIN" selects the PHAETON_PARTS_FILTER header; any other
        // value gets PARTS_FILTER.
        val filterType = if (partsType.name == "VIN") CommonListType.PHAETON_PARTS_FILTER
        else CommonListType.PARTS_FILTER
        val size = lists.size
        lists.clear()
        lists.add(CommonListContainer(filterType))
        // With 5 rows before the call, rows 1 to 4 are reported removed and row 0 is rebound under
        // the view type of its new header.
        notifyItemRangeRemoved(1, size - 1)
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Three filter types share one plain header. The two parts headers use the same layout but
        // reveal their own fields in init. Every other non-review type falls to the generic item
        // row.
        return when (CommonListType.values()[viewType]) {
            CommonListType.POSTS_FILTER, CommonListType.SERVICES_FILTER, CommonListType.REVIEWS_FILTER ->
                ViewHolderMiniFilter(inflater.inflate(R.layout.row_common_filter_header, parent, false))
            CommonListType.PARTS_FILTER -> ViewHolderPartsMiniFilter(inflater.inflate(R.layout.row_common_filter_header, parent, false))
            CommonListType.PHAETON_PARTS_FILTER -> ViewHolderPhaetonPartsMiniFilter(inflater.inflate(R.layout.row_common_filter_header, parent, false))
            CommonListType.REVIEWS -> ViewHolderReview(inflater.inflate(R.layout.row_common_filter_review, parent, false))
            else -> ViewHolderItem(inflater.inflate(R.layout.row_common_filter_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Review rows must carry a non-null review, or the !! throws.
        when (holder) {
            is ViewHolderMiniFilter -> holder.bindData(lists[position])
            is ViewHolderPartsMiniFilter -> holder.bindData()
            is ViewHolderPhaetonPartsMiniFilter -> holder.bindData()
            is ViewHolderReview -> holder.bindData(lists[position].review!!, position)
            is ViewHolderItem -> holder.bindData(lists[position], position)
        }
    }

    /**
     * Setup shared by all headers: shows filterParams.postsCount and wires the search button to
     * searchClicked.
     */
    private fun bindCount(view: View) {
        view.findViewById<TextView>(R.id.textViewMiniFilterCount).text = filterParams.postsCount.toString()
        view.findViewById<Button>(R.id.buttonMiniFilterSearch).setText(R.string.search)
        view.findViewById<EditText>(R.id.editTextMiniFilterSearch).setHint(R.string.search)
        view.findViewById<EditText>(R.id.editTextMiniFilterVin).setHint(R.string.vin)
        view.findViewById<Button>(R.id.buttonMiniFilterSearch).setOnClickListener { listener.searchClicked() }
    }

    private fun bindCity(view: View) {
        val cityView = view.findViewById<TextView>(R.id.textViewMiniFilterCity)
        val clearView = view.findViewById<TextView>(R.id.textViewMiniFilterCityClear)
        // A city id above 0 means a city is chosen; 0 or below shows "all cities" and hides the
        // clear link.
        cityView.text = if (filterParams.city.id > 0) filterParams.city.title
        else AvtoVseApplication.cx.resources.getString(R.string.a_vse_goroda)
        clearView.visibility = if (filterParams.city.id > 0) View.VISIBLE else View.GONE
        clearView.setOnClickListener { listener.clearCityClicked() }
        cityView.setOnClickListener {
            // The dialog's index points straight into cities, so the tapped title and the city
            // passed to selectCity are the same entry.
            if (cities.isNotEmpty()) AlertDialog.Builder(context)
                .setItems(cities.map { it.title }.toTypedArray()) { _, which -> listener.selectCity(cities[which]) }
                .show()
        }
    }

    /**
     * Header for posts, services and reviews; only the posts variant gets category tabs.
     */
    inner class ViewHolderMiniFilter(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: CommonListContainer) {
            bindCount(itemView)
            bindCity(itemView)
            val tabs = itemView.findViewById<TabLayout>(R.id.tabLayoutMiniFilter)
            // Holders are reused, so the tabs and their listener are added only while the layout
            // has none; otherwise each rebind would stack duplicates. Tab positions 0 to 3 follow
            // the order of this list.
            if (item.type == CommonListType.POSTS_FILTER && tabs.tabCount == 0) {
                tabs.visibility = View.VISIBLE
                for (title in listOf(R.string.a_vse_kategorii, R.string.a_prodazha, R.string.auction, R.string.a_novye))
                    tabs.addTab(tabs.newTab().setText(title))
                tabs.addOnTabSelectedListener(CommonFilterAdapterViewHolderMiniFilterBindDataClosure(this@CommonFilterAdapter))
            }
        }
    }

    inner class ViewHolderPartsMiniFilter(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val search = itemView.findViewById<EditText>(R.id.editTextMiniFilterSearch)

        /**
         * Watchers are attached once per holder rather than in bindData, so rebinding never adds
         * more. One toggles the clear link and the other reports the text; tapping the clear link
         * therefore also reports an empty string.
         */
        init {
            search.visibility = View.VISIBLE
            search.addTextChangedListener(CommonFilterAdapterViewHolderPartsMiniFilterBindDataClosure(itemView))
            search.addTextChangedListener(CommonFilterAdapterViewHolderPhaetonPartsMiniFilterSearchClosure(this@CommonFilterAdapter))
            itemView.findViewById<TextView>(R.id.textViewPartsMiniFilterSearchTxtClear).setOnClickListener { search.setText("") }
        }

        fun bindData() {
            bindCount(itemView)
            bindCity(itemView)
            // setText fires the watchers, so it runs only when the filter text differs. This keeps
            // a rebind from sending a repeated searchTextChanged.
            if (search.text.toString() != filterParams.searchText) search.setText(filterParams.searchText)
        }
    }

    /**
     * VIN header: a VIN field, a search field and a row of part categories.
     */
    inner class ViewHolderPhaetonPartsMiniFilter(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val vin = itemView.findViewById<EditText>(R.id.editTextMiniFilterVin)
        private val search = itemView.findViewById<EditText>(R.id.editTextMiniFilterSearch)

        init {
            vin.visibility = View.VISIBLE
            search.visibility = View.VISIBLE
            vin.addTextChangedListener(CommonFilterAdapterViewHolderPhaetonPartsMiniFilterClosure(this@CommonFilterAdapter))
            search.addTextChangedListener(CommonFilterAdapterViewHolderPhaetonPartsMiniFilterSearchClosure(this@CommonFilterAdapter))
        }

        fun bindData() {
            bindCount(itemView)
            bindCity(itemView)
            // Same guard as for search text: the VIN is written back only when it differs.
            if (vin.text.toString() != filterParams.vin) vin.setText(filterParams.vin)
            val layout = itemView.findViewById<LinearLayout>(R.id.linearLayoutMiniFilterCategories)
            // The category row is rebuilt on every bind, starting with an "all categories" entry
            // that clears the choice.
            layout.removeAllViews()
            if (categories.isEmpty()) return
            val all = TextView(context)
            all.text = AvtoVseApplication.cx.resources.getString(R.string.a_vse_kategorii)
            all.setOnClickListener { listener.clearPhaetonCategory() }
            layout.addView(all)
            for (category in categories) {
                val view = TextView(context)
                // For example, a category titled Brakes with count 12 shows "Brakes (12)". The
                // entry whose id matches the filter's chosen category is marked selected.
                view.text = "${category.title} (${category.count})"
                view.isSelected = filterParams.phaetonPartsCategory?.id == category.id
                view.setOnClickListener { listener.selectPhaetonCategory(category) }
                layout.addView(view)
            }
        }
    }

    inner class ViewHolderReview(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(review: Review, position: Int) {
            itemView.findViewById<TextView>(R.id.textViewReviewMessage).text = review.message
            val like = itemView.findViewById<LikeButton>(R.id.likeButtonReview)
            // Liked means the review can no longer be liked, hence the inverted flag.
            like.isLiked = !review.canLike
            // The listener keeps this bind's position, which likeClicked later uses for the
            // callback and the rebind.
            like.setOnLikeListener(CommonFilterAdapterViewHolderReviewBindDataClosure(review, this, position))
            itemView.findViewById<Button>(R.id.buttonReviewDelete).setText(R.string.delete)
            itemView.findViewById<Button>(R.id.buttonReviewDelete).setOnClickListener { listener.deleteReview(review, position) }
        }

        // Отметка «нравится»: одна на отзыв, повторное нажатие снимает
        fun likeClicked(review: Review, position: Int, view: View) {
            // Example: canLike true becomes false and likeReview receives true; a second tap
            // restores canLike and sends false. Rebinding the row then shows the new state.
            review.canLike = !review.canLike
            listener.likeReview(review, !review.canLike)
            notifyItemChanged(position)
        }
    }

    inner class ViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: CommonListContainer, position: Int) {
            val title = itemView.findViewById<TextView>(R.id.textViewCommonItemTitle)
            val price = itemView.findViewById<TextView>(R.id.textViewCommonItemPrice)
            val image = itemView.findViewById<ImageView>(R.id.imageViewCommonItem)
            val action = itemView.findViewById<Button>(R.id.buttonCommonItemAction)
            // Holders are recycled, so the previous row's action button, price, image and click
            // handler are cleared before filling.
            action.visibility = View.GONE
            price.text = ""
            image.setImageDrawable(null)
            itemView.setOnClickListener(null)
            // The first non-null field wins, in the order parts, phaeton parts, service, post,
            // notification. A container with none shows the "nothing found" text.
            when {
                item.parts != null -> {
                    title.text = item.parts.title
                    price.text = item.parts.priceStr
                    item.parts.images.firstOrNull()?.let { image.loadImage(it.small) }
                    // запчасть открывается на своей странице
                    itemView.setOnClickListener { context.startActivity(Intent(context, PartsViewActivity::class.java)
                        .putExtra(BaseActivity.PARTS_LIST, item.parts).putExtra(BaseActivity.POSITION, position)) }
                }
                item.phaetonParts != null -> {
                    // An empty fullTitle falls back to the short title.
                    title.text = item.phaetonParts.fullTitle.ifEmpty { item.phaetonParts.title }
                    price.text = item.phaetonParts.priceStr
                    item.phaetonParts.images.firstOrNull()?.let { image.loadImage(it.small) }
                    action.visibility = View.VISIBLE
                    action.setText(R.string.buy)
                    action.setOnClickListener { listener.buyPartClicked(item.phaetonParts) }
                }
                // Service and notification rows get no click handler.
                item.service != null -> {
                    title.text = item.service.title
                    item.service.images.firstOrNull()?.let { image.loadImage(it.small) }
                }
                item.post != null -> {
                    title.text = "${item.post.car.model.brand.title} ${item.post.car.model.title}"
                    price.text = item.post.priceStr
                    itemView.setOnLongClickListener { listener.optionsPostClicked(item.post); true }
                    // объявление открывается по своему типу, как из подборок ленты: новые авто — на странице поколения
                    val page = if (item.post.type == AvtoVseApplication.NEW_CAR || item.post.type == AvtoVseApplication.NEW_CAR_GENERATION) SNViewNewCarGeneration::class.java else PostViewActivity::class.java
                    itemView.setOnClickListener { context.startActivity(Intent(context, page).putExtra(BaseActivity.POSITION, position)
                        .putExtra(BaseActivity.POST_LIST, item.post).putExtra(BaseActivity.POST_TYPE, item.post.type)) }
                }
                item.notification != null -> {
                    title.text = item.notification.title
                    image.loadImage(item.notification.image?.normal)
                }
                else -> title.text = AvtoVseApplication.cx.resources.getString(R.string.a_nichego_ne_naydeno)
            }
        }
    }
}
