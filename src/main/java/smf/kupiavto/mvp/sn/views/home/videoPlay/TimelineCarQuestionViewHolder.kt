/*
 * Binds the header row of the car-question timeline, where the user searches questions and sets
 * filters. The create and search controls call the car-question filter listener, and the search
 * box only takes the filter's saved text when it differs. The filter decides whether the tag list
 * or the rubric list is shown. A horizontal row of action buttons is rebuilt on every bind for the
 * rubric, city, category and vehicle. Each button shows either the chosen value or an "all"
 * placeholder, and the row's select and clear callbacks go back to the listener. Nothing below the
 * base binding runs unless the item has profile data, and the filter-specific parts also need a
 * car-question filter.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import kohii.v1.core.Manager
import kohii.v1.exoplayer.Kohii

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.adapter.PostsFilterActionBtn
import smf.kupiavto.adapter.PostsFilterActionsAdapter
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.Rubric
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.utils.getFormattedText

/**
 * The general listener goes to the base holder, while every filter interaction in this header goes
 * to carQuestionFilterListener.
 */
class TimelineCarQuestionViewHolder(
    itemView: View,
    val listener: TimelineAdapter.Listener,
    val carQuestionFilterListener: TimelineAdapter.CarQuestionFilterListener,
    kohii: Kohii,
    manager: Manager
) : TimelineViewHolder(itemView, listener, kohii, manager) {

    override fun deleteClick(position: Int, post: FeedPost) {
        TODO("Not yet implemented")
    }

    override fun editClick(position: Int, post: FeedPost) {
        TODO("Not yet implemented")
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun bind(adapter: TimelineAdapter, timelineItem: TimelineItem) {
        // The base holder binds first. When userProfileData is null, the rest is skipped, so a
        // recycled holder keeps the views and click listeners from its previous binding.
        super.bind(adapter, timelineItem)
        val userProfileData = timelineItem.userProfileData
        if (userProfileData != null) {

            (itemView.findViewById<View>(R.id.btnCreateQuestion) as TextView).setOnClickListener {
                carQuestionFilterListener.createCarQuestionClicked()
            }


            (itemView.findViewById<View>(R.id.searchBtn) as TextView).setOnClickListener {
                // The field is read when the button is clicked, not at bind time, so the text sent
                // is whatever is typed at that moment, an empty string included.
                val search = (itemView.findViewById<View>(R.id.textViewPartsMiniFilterSearchTxt) as EditText).text.toString()
                carQuestionFilterListener.searchByText(search)
            }

            (itemView.findViewById<View>(R.id.textViewPartsMiniFilterSearchTxt) as EditText).setOnEditorActionListener {
                v, _, _ ->
                val search = v.text.toString()
                carQuestionFilterListener.searchByText(search)

                // Returning true consumes every editor action, whatever the IME action id, so the
                // keyboard's default handling does not run after the search.
                true
            }
            if (timelineItem.carQuestionFilter != null) {
                // Filter text is copied into the field only when it is non-empty and differs from
                // what is shown. An empty filter text leaves the typed text alone, and equal text
                // skips setText, which would otherwise replace the content and reset the cursor.
                if (!timelineItem.carQuestionFilter.searchText.isEmpty()) {
                    if ((itemView.findViewById<View>(R.id.textViewPartsMiniFilterSearchTxt) as EditText).text.toString() != timelineItem.carQuestionFilter.searchText) {
                        (itemView.findViewById<View>(R.id.textViewPartsMiniFilterSearchTxt) as EditText).setText(timelineItem.carQuestionFilter.searchText)
                    }
                }
                // A rubric id above zero means a rubric is selected: the tag list is shown and the
                // rubric list hidden. An id of zero or below reverses this.
                if (timelineItem.carQuestionFilter.searchRubric.id > 0) {
                    (itemView.findViewById<View>(R.id.recyclerViewSearchTags) as RecyclerView).visibility =
                        View.VISIBLE
                    (itemView.findViewById<View>(R.id.recyclerViewSearchRubrics) as RecyclerView).visibility =
                        View.GONE
                    run{
                        val layoutManager =
                            LinearLayoutManagerWithSmoothScroller(itemView.context, LinearLayout.HORIZONTAL, false)

                        (itemView.findViewById<View>(R.id.recyclerViewSearchTags) as RecyclerView).layoutManager =
                            layoutManager

                        // The list is typed Any? so tag entries and the "..." string can sit
                        // together. With 9 tags it gets the first 6 plus "...", 7 entries in all.
                        // With exactly 6 it gets all 6 and no marker.
                        val searchTags: MutableList<Any?> = ArrayList()

                        // Show at most six tags, followed by an ellipsis marker
                        if (timelineItem.carQuestionFilter.searchTags.size > 6) {
                            searchTags.addAll(timelineItem.carQuestionFilter.searchTags.subList(0, 6))
                            searchTags.add("...")
                        } else
                            searchTags.addAll(timelineItem.carQuestionFilter.searchTags)

                    }
                }
                else {
                    (itemView.findViewById<View>(R.id.recyclerViewSearchTags) as RecyclerView).visibility =
                        View.GONE
                    (itemView.findViewById<View>(R.id.recyclerViewSearchRubrics) as RecyclerView).visibility =
                        View.VISIBLE
                    run {
                        val layoutManager =
                            LinearLayoutManagerWithSmoothScroller(itemView.context, LinearLayout.HORIZONTAL, false)

                        (itemView.findViewById<View>(R.id.recyclerViewSearchRubrics) as RecyclerView).layoutManager =
                            layoutManager

                        // Eight fixed rubrics are built from application-context string resources,
                        // each with a drawable and a fixed id. The last one carries -1, which the
                        // id > 0 check above would not count as a selected rubric.
                        val searchRubrics: MutableList<Any?> =
                            ArrayList()

                        searchRubrics.add(Rubric(AvtoVseApplication.cx.resources.getString(R.string.a_avtomoyki),"", R.drawable.ic_rubric_carwash, 405L))
                        searchRubrics.add(Rubric(AvtoVseApplication.cx.resources.getString(R.string.a_zapravki),"", R.drawable.ic_rubric_gasstation, 18547L))
                        searchRubrics.add(Rubric(AvtoVseApplication.cx.resources.getString(R.string.a_shinomontazh),"", R.drawable.ic_rubric_wheel, 7689L))
                        searchRubrics.add(Rubric(AvtoVseApplication.cx.resources.getString(R.string.a_remont_avto),"", R.drawable.ic_rubric_carrepair, 9041L))
                        searchRubrics.add(Rubric(AvtoVseApplication.cx.resources.getString(R.string.title_parts),"", R.drawable.ic_rubric_parts, 54884L))
                        searchRubrics.add(Rubric(AvtoVseApplication.cx.resources.getString(R.string.a_zamena_masel),"", R.drawable.ic_rubric_oil, 7900L))
                        searchRubrics.add(Rubric(AvtoVseApplication.cx.resources.getString(R.string.a_shinydiski),"", R.drawable.ic_rubric_wheel_sell, 427L))
                        searchRubrics.add(Rubric(AvtoVseApplication.cx.resources.getString(R.string.a_esche_kategorii),"", R.drawable.ic_rubric_more, -1L))
                    }
                }
            }

            // The action row is rebuilt on every bind. If the item has no car-question filter, the
            // adapter gets an empty list.
            run {
                val layoutManager =
                    LinearLayoutManagerWithSmoothScroller(itemView.context, LinearLayout.HORIZONTAL, false)
                (itemView.findViewById<View>(R.id.recyclerViewSearchActions) as RecyclerView).layoutManager =
                    layoutManager

                val actionBtns: MutableList<PostsFilterActionBtn> = ArrayList()
                if (timelineItem.carQuestionFilter != null) {

                    if (timelineItem.carQuestionFilter.searchRubric.id > 0)
                    {
                        // The rubric button is added first and only when a rubric is selected. Its
                        // icon is loaded only when the image resource id is above zero, and
                        // hasValue keeps the button's default.
                        actionBtns.add(
                            PostsFilterActionBtn(
                                timelineItem.carQuestionFilter.searchRubric.title,
                                0,
                                if (timelineItem.carQuestionFilter.searchRubric.image > 0) itemView.context.getDrawable(
                                    timelineItem.carQuestionFilter.searchRubric.image
                                ) else null
                            )
                        )

                    }

                    // City, category and vehicle each add one button. An id above zero gives the
                    // chosen title with hasValue true, and zero or below gives an "all"
                    // placeholder with hasValue false. So a filter always yields at least these
                    // three buttons, in this order.
                    if (timelineItem.carQuestionFilter.city_id > 0) {
                        val cityActionBtn =
                            PostsFilterActionBtn(
                                timelineItem.carQuestionFilter.cityTitle,
                                0,
                                itemView.context.getDrawable(R.drawable.ic_location_near)
                            )
                        cityActionBtn.hasValue = true
                        actionBtns.add(cityActionBtn)
                    } else {
                        val cityActionBtn = PostsFilterActionBtn(
                            AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony),
                            0,
                            itemView.context.getDrawable(R.drawable.ic_location_near)
                        )
                        cityActionBtn.hasValue = false
                        actionBtns.add(cityActionBtn)
                    }
                    if (timelineItem.carQuestionFilter.category_id > 0) {
                        val categoryActionBtn =
                            PostsFilterActionBtn(timelineItem.carQuestionFilter.categoryTitle, 0, null)
                        categoryActionBtn.hasValue = true
                        actionBtns.add(categoryActionBtn)
                    } else {
                        val categoryActionBtn =
                            PostsFilterActionBtn(AvtoVseApplication.cx.resources.getString(R.string.a_vse_kategorii), 0, null)
                        categoryActionBtn.hasValue = false
                        actionBtns.add(categoryActionBtn)
                    }
                    // totalCount has three cases. Above zero shows both result views, with the
                    // count formatted by getFormattedText from three word forms (one, a few,
                    // many). Exactly zero sets the "no questions" text and hides only
                    // resultsTextView. A negative value hides only resultsText.
                    if (timelineItem.carQuestionFilter.totalCount > 0) {
                            (itemView.findViewById<View>(R.id.resultsText) as TextView).visibility =
                                View.VISIBLE
                        itemView.findViewById<View>(R.id.resultsTextView).visibility =
                            View.VISIBLE
                        (itemView.findViewById<View>(R.id.resultsText) as TextView).text =
                            getFormattedText(
                                timelineItem.carQuestionFilter.totalCount,
                                arrayListOf(
                                    AvtoVseApplication.cx.resources.getString(R.string.a_vopros),
                                    AvtoVseApplication.cx.resources.getString(R.string.a_voprosa),
                                    AvtoVseApplication.cx.resources.getString(R.string.a_voprosov)
                                )
                            )
                    }
                    else if (timelineItem.carQuestionFilter.totalCount == 0)
                    {
                        (itemView.findViewById<View>(R.id.resultsText) as TextView).text =
                            AvtoVseApplication.cx.resources.getString(R.string.a_net_voprosov)
                        itemView.findViewById<View>(R.id.resultsTextView).visibility =
                            View.GONE
                    }
                    else
                    {
                            (itemView.findViewById<View>(R.id.resultsText) as TextView).visibility =
                                View.GONE
                    }

                    // The vehicle label starts with the brand title, and model and generation
                    // titles are each added after a space when their ids are above zero. For
                    // example, brand "A", model id 3 titled "B" and generation id 0 give "A B".
                    if (timelineItem.carQuestionFilter.brandId > 0) {
                        var auto = timelineItem.carQuestionFilter.brandTitle
                        if (timelineItem.carQuestionFilter.modelId > 0) {
                            auto += " " + timelineItem.carQuestionFilter.modelTitle
                        }
                        if (timelineItem.carQuestionFilter.generationId > 0) {
                            auto += " " + timelineItem.carQuestionFilter.generationTitle
                        }
                        val autoActionBtn =
                            PostsFilterActionBtn(auto, 0, null)
                        // The brand icon object is attached only when its big image string is
                        // non-empty.
                        if (timelineItem.carQuestionFilter.brandIcon.big.isNotEmpty())
                            autoActionBtn.iconObj = timelineItem.carQuestionFilter.brandIcon
                        autoActionBtn.hasValue = true
                        actionBtns.add(autoActionBtn)
                    } else {
                        val autoActionBtn = PostsFilterActionBtn(AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki_i_modeli), 0, null)
                        autoActionBtn.hasValue = false
                        actionBtns.add(autoActionBtn)
                    }
                }
                // The item view's context must be a FragmentActivity, or this cast throws. The
                // adapter also receives the shared post filter params.
                val filterActionsAdapter = PostsFilterActionsAdapter(
                    itemView.context as FragmentActivity,
                    actionBtns,
                    PostFilterDataObject.getPostFilterParams()
                )
                (itemView.findViewById<View>(R.id.recyclerViewSearchActions) as RecyclerView).adapter =
                    filterActionsAdapter
                // Root positions 0, 1 and 2 map to the city, category and generation select
                // callbacks. Any other position does nothing, and the second callback argument is
                // ignored.
                filterActionsAdapter.setOnGetDataSelectedListener { rootPosition, _ ->
                    when (rootPosition) {
                        0 -> carQuestionFilterListener.selectCityClicked()
                        1 -> carQuestionFilterListener.selectCategoryClicked()
                        2 -> carQuestionFilterListener.selectGenerationClicked()
                    }
                }
                // Clear events use the same position mapping as selection: 0 clears the city, 1
                // the category, 2 the generation.
                filterActionsAdapter.setOnGetDataClearedListener { rootPosition, _ ->
                    when (rootPosition) {
                        0 -> carQuestionFilterListener.cityClearClicked()
                        1 -> carQuestionFilterListener.categoryClearClicked()
                        2 -> carQuestionFilterListener.generationClearClicked()
                    }
                }


            }
        }
    }
}
