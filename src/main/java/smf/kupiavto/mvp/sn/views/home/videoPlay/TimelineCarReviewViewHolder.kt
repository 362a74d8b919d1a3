/*
 * Binds a timeline row that holds a search field, a create button, a row of tags or rubrics, a row
 * of filter action chips and a results count, all driven by the item's carQuestionFilter. The
 * constructor keeps the two listeners, and bind() reads the filter, sets views and fills a
 * PostsFilterActionsAdapter. Clicks, typing and chip events are not handled here but forwarded to
 * CarQuestionFilterListener callbacks. Because RecyclerView reuses holders, bind() sets listeners
 * and visibility again on every call, and any view it skips keeps the state left by an earlier
 * bind.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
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
 * A TimelineViewHolder subtype that adds the filter header on top of the base timeline binding.
 */
class TimelineCarReviewViewHolder : TimelineViewHolder {
    /**
     * The same listener object the constructor passes to the base class, kept here as a property.
     */
    val listener: TimelineAdapter.Listener
    /**
     * Receives every filter event raised from this row. The base class is not given this listener,
     * so only this holder can use it.
     */
    val carQuestionFilterListener: TimelineAdapter.CarQuestionFilterListener

    /**
     * Passes itemView, listener, kohii and manager to TimelineViewHolder, then stores both
     * listeners.
     */
    constructor(
        itemView: View,
        listener: TimelineAdapter.Listener,
        carQuestionFilterListener: TimelineAdapter.CarQuestionFilterListener,
        kohii: Kohii,
        manager: Manager
    ) : super(itemView, listener, kohii, manager) {
        this.listener = listener
        this.carQuestionFilterListener = carQuestionFilterListener
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun bind(adapter: TimelineAdapter, timelineItem: TimelineItem) {
        // The base binding runs first, and the filter header is set up after it.
        super.bind(adapter, timelineItem)

        // When userProfileData is null the whole header setup is skipped, so a recycled holder
        // keeps the listeners, text and adapter from its previous bind.
        if (timelineItem.userProfileData != null) {
            adapterPosition
            // setOnClickListener replaces the previous listener, so binding the same holder again
            // does not add extra callbacks.
            itemView.findViewById<TextView>(R.id.btnCreateQuestion).setOnClickListener {
                carQuestionFilterListener.createCarQuestionClicked()
            }

            itemView.findViewById<TextView>(R.id.searchBtn).setOnClickListener {
                // The field is read when the button is clicked, not at bind time, so whatever the
                // user typed after binding is what gets sent.
                val searchText =
                    itemView.findViewById<EditText>(R.id.textViewPartsMiniFilterSearchTxt).text.toString()
                carQuestionFilterListener.searchByText(searchText)
            }

            itemView.findViewById<EditText>(R.id.textViewPartsMiniFilterSearchTxt)
                .setOnEditorActionListener { textView, i, keyEvent ->
                    val searchText = textView.text.toString()
                    carQuestionFilterListener.searchByText(searchText)
                    // Returning true marks the editor action as handled.
                    true
                }

            if (timelineItem.carQuestionFilter != null) {
                // The field is filled only when the filter text is non-empty. An empty filter text
                // leaves whatever the field already shows.
                if (timelineItem.carQuestionFilter!!.searchText.isNotEmpty()) {
                    itemView.findViewById<EditText>(R.id.textViewPartsMiniFilterSearchTxt)
                        .setText(timelineItem.carQuestionFilter!!.searchText)
                }

                // A positive rubric id shows the tags row and hides the rubrics row. Zero or
                // negative shows the rubrics row instead, so exactly one of the two is visible
                // after bind.
                if (timelineItem.carQuestionFilter!!.searchRubric.id > 0) {
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewSearchTags).visibility =
                        View.VISIBLE
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewSearchRubrics).visibility =
                        View.GONE
                    // The layout manager is created again on every bind and replaces the previous
                    // one.
                    var lm = LinearLayoutManagerWithSmoothScroller(
                        itemView.context, LinearLayoutManager.HORIZONTAL, false
                    )
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewSearchTags)
                        .layoutManager = lm

                    // At most six tags, followed by an ellipsis marker
                    var tags: MutableList<Any> = mutableListOf()
                    // For example, 9 tags give the first 6 plus "..." (7 entries), while exactly 6
                    // tags are copied as they are, with no marker.
                    if (timelineItem.carQuestionFilter!!.searchTags.size > 6) {
                        tags.addAll(timelineItem.carQuestionFilter!!.searchTags.subList(0, 6))
                        tags.add("...")
                    } else {
                        tags.addAll(timelineItem.carQuestionFilter!!.searchTags)
                    }
                } else {
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewSearchTags).visibility =
                        View.GONE
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewSearchRubrics).visibility =
                        View.VISIBLE
                    // The rubrics row gets the same kind of horizontal, non-reversed layout
                    // manager as the tags row.
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewSearchRubrics).layoutManager =
                        LinearLayoutManagerWithSmoothScroller(
                            itemView.context,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    // Builds eight fixed Rubric entries. Each one has a string resource title, an
                    // empty second argument, a drawable and a numeric id. The last entry uses -1
                    // where the others use positive ids.
                    var filterRubrics = mutableListOf<Any>()
                    filterRubrics.add(
                        Rubric(
                            AvtoVseApplication.cx.resources.getString(R.string.a_avtomoyki),
                            "",
                            R.drawable.ic_rubric_carwash,
                            405
                        )
                    )
                    filterRubrics.add(
                        Rubric(
                            AvtoVseApplication.cx.resources.getString(R.string.a_zapravki),
                            "",
                            R.drawable.ic_rubric_gasstation,
                            18547
                        )
                    )
                    filterRubrics.add(
                        Rubric(
                            AvtoVseApplication.cx.resources.getString(R.string.a_shinomontazh),
                            "",
                            R.drawable.ic_rubric_wheel,
                            7689
                        )
                    )
                    filterRubrics.add(
                        Rubric(
                            AvtoVseApplication.cx.resources.getString(R.string.a_remont_avto),
                            "",
                            R.drawable.ic_rubric_carrepair,
                            9041
                        )
                    )
                    filterRubrics.add(
                        Rubric(
                            AvtoVseApplication.cx.resources.getString(R.string.title_parts),
                            "",
                            R.drawable.ic_rubric_parts,
                            54884
                        )
                    )
                    filterRubrics.add(
                        Rubric(
                            AvtoVseApplication.cx.resources.getString(R.string.a_zamena_masel),
                            "",
                            R.drawable.ic_rubric_oil,
                            7900
                        )
                    )
                    filterRubrics.add(
                        Rubric(
                            AvtoVseApplication.cx.resources.getString(R.string.a_shinydiski),
                            "",
                            R.drawable.ic_rubric_wheel_sell,
                            427
                        )
                    )
                    filterRubrics.add(
                        Rubric(
                            AvtoVseApplication.cx.resources.getString(R.string.a_esche_kategorii),
                            "",
                            R.drawable.ic_rubric_more,
                            -1
                        )
                    )
                }
            }

            //recyclerViewSearchActions
            var lm = LinearLayoutManagerWithSmoothScroller(
                itemView.context, LinearLayoutManager.HORIZONTAL, false
            )
            // The actions row is set up whether or not a filter exists. With no filter the actions
            // list stays empty.
            itemView.findViewById<RecyclerView>(R.id.recyclerViewSearchActions).layoutManager =
                lm

            // The chips are added in a fixed order: the rubric chip (only if a rubric is chosen),
            // then the city chip, then the brand chip.
            var actions = mutableListOf<PostsFilterActionBtn>()

            if (timelineItem.carQuestionFilter != null) {
                if (timelineItem.carQuestionFilter!!.searchRubric.id > 0) {
                    actions.add(
                        PostsFilterActionBtn(
                            timelineItem.carQuestionFilter!!.searchRubric.title,
                            0, if (timelineItem.carQuestionFilter!!.searchRubric.image > 0) itemView.context.getDrawable(
                                timelineItem.carQuestionFilter!!.searchRubric.image
                            ) else null
                        )
                    )
                }

                // A positive city_id shows the city title with hasValue true. Otherwise a generic
                // string resource is shown with hasValue false. Both cases use the same location
                // icon.
                if (timelineItem.carQuestionFilter!!.city_id > 0) {
                    var actionObj = PostsFilterActionBtn(
                        timelineItem.carQuestionFilter!!.cityTitle,
                        0, itemView.context.getDrawable(R.drawable.ic_location_near)
                    )
                    actionObj.hasValue = true
                    actions.add(actionObj)
                } else {
                    var actionObj = PostsFilterActionBtn(
                        AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony),
                        0, itemView.context.getDrawable(R.drawable.ic_location_near)
                    )
                    actionObj.hasValue = false
                    actions.add(actionObj)
                }



                // When the count is positive, both result views are shown and the count goes to
                // getFormattedText together with three string resources.
                if (timelineItem.carQuestionFilter!!.totalCount > 0) {
                    itemView.findViewById<TextView>(R.id.resultsText).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.resultsTextView).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.resultsText).text =
                        getFormattedText(timelineItem.carQuestionFilter!!.totalCount,
                            arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_otzyv),
                                AvtoVseApplication.cx.resources.getString(R.string.a_otzyva),AvtoVseApplication.cx.resources.getString(R.string.a_otzyvov)))
                } else {
                    // When the count is zero or less, resultsText gets a fixed resource string and
                    // resultsTextView is hidden. resultsText's own visibility is left as it was.
                    itemView.findViewById<TextView>(R.id.resultsText).text =
                        AvtoVseApplication.cx.resources.getString(R.string.a_net_otzyvov)
                    itemView.findViewById<View>(R.id.resultsTextView).visibility = View.GONE
                }

                // The brand title is extended with each part whose id is positive. For example,
                // brand "A" with modelId 3 "B" and generationId 5 "C" gives "A B C". With modelId
                // 0 and generationId 5 it gives "A C".
                if (timelineItem.carQuestionFilter!!.brandId > 0) {
                    var brandTitle: String = timelineItem.carQuestionFilter!!.brandTitle
                    if (timelineItem.carQuestionFilter!!.modelId > 0) {
                        brandTitle += " " + timelineItem.carQuestionFilter!!.modelTitle
                    }
                    if (timelineItem.carQuestionFilter!!.generationId > 0) {
                        brandTitle += " " + timelineItem.carQuestionFilter!!.generationTitle
                    }
                    var actionObj =
                        PostsFilterActionBtn(brandTitle, 0, null)
                    // iconObj is set only when the brand icon's big value is non-empty. Otherwise
                    // the chip has no icon.
                    if (timelineItem.carQuestionFilter!!.brandIcon.big.isNotEmpty()) {
                        actionObj.iconObj = timelineItem.carQuestionFilter!!.brandIcon
                    }
                    actionObj.hasValue = true
                    actions.add(actionObj)

                } else {
                    // With no brand chosen, a generic string resource chip is added with hasValue
                    // false.
                    var actionObj = PostsFilterActionBtn(
                        AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki_i_modeli), 0, null
                    )
                    actionObj.hasValue = false
                    actions.add(actionObj)

                }
            }
            var adapterActions =
                PostsFilterActionsAdapter(itemView.context as FragmentActivity, actions,PostFilterDataObject.postFilterParams)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewSearchActions).adapter =
                adapterActions
            // Type 0 goes to the city selection callback and type 1 to the generation selection
            // callback. Any other type does nothing.
            adapterActions.setOnGetDataSelectedListener { type, data ->
                when (type) {
                    0 -> carQuestionFilterListener.selectCityClicked()
                    1 -> carQuestionFilterListener.selectGenerationClicked()
                }
            }
            // Clearing uses the same type mapping as selecting: 0 for city, 1 for generation, and
            // no action for any other type.
            adapterActions.setOnGetDataClearedListener { type, data ->
                when (type) {
                    0 -> carQuestionFilterListener.cityClearClicked()
                    1 -> carQuestionFilterListener.generationClearClicked()
                }
            }
        }
    }

    override fun deleteClick(position: Int, post: FeedPost) {
        TODO("Not yet implemented")
    }

    override fun editClick(position: Int, post: FeedPost) {
        TODO("Not yet implemented")
    }

}
