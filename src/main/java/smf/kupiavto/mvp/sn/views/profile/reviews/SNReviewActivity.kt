/*
 * Shows a profile's reviews as a paged list on top of the shared filter-list activity. init leads
 * to loadData(1), and search reloads from page 1. For page 1, loadData first resets the rows, then
 * it appends one REVIEWS container per review that the repository returns. Outside MY_BUSINESS
 * mode, row 0 is a REVIEWS_FILTER header that later reloads keep. deleteReview relies on that
 * layout, because it updates row 0 and removes rows by adapter position.
 */
package smf.kupiavto.mvp.sn.views.profile.reviews

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.MessageFormat
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.City
import smf.kupiavto.model.Review
import smf.kupiavto.mvp.base.CommonFilterActivity
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.base.CommonListContainer
import smf.kupiavto.mvp.base.CommonListType
import smf.kupiavto.mvp.sn.common.showToast

class SNReviewActivity: CommonFilterActivity() {

    private fun initRVPosts() {
        Log.i("parts_fragment", "starting CreatePartsActivity")
    }

    /**
     * Hides the HUD on every outcome. Rows change only when the repository reports true; a false
     * result leaves the list unchanged and shows no message.
     */
    override fun deleteReview(review: Review, position: Int) {
        triggerHud(true, AvtoVseApplication.cx.getResources().getString(R.string.wait))
        val myApp = application as AvtoVseApplication
        myApp.postDataRepository.deleteReview(review)
            .addOnSuccessListener { v ->
                run {
                    triggerHud(false, "")
                    if (v) {
                        // Row 0 is marked active and redrawn before the review row is removed, so
                        // position must index the review in adapter.lists with the header counted
                        // at 0.
                        adapter.lists.get(0).isActive = true
                        adapter.notifyItemChanged(0)
                        adapter.lists.removeAt(position)
                        adapter.notifyItemRemoved(position)
                    }
                }
            }
            .addOnFailureListener { e ->
                run {
                    triggerHud(false, "")
                    showToast(this, e.message, 0)
                }
            }
    }


    /**
     * Fills the shared empty view with the no-reviews text and image, and hides its button so the
     * empty state offers no action.
     */
    override fun fillEmptyView() {
        findViewById<TextView>(R.id.emptyViewMessage)
            .setText(AvtoVseApplication.cx.getResources().getString(R.string.a_u_vas_poka_net_otzyvov_ot_polizovateleynotzyvy_i_otsenki_ocheni_vazhny_dlya_opredeleniya_vashey_pozitsii_v_spiske_kompaniy_i_rekomendatsiyah))
        findViewById<ImageView>(R.id.emptyViewImage)
            .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_empty_reviews))
        findViewById<TextView>(R.id.emptyViewButton).setVisibility(View.GONE)
    }

    /**
     * The checks run in order and later ones win. A MY_BUSINESS referrer always gives the
     * received-reviews title, even when profile.code is non-empty. Without it, a non-empty code
     * gives the nickname title and an empty code gives the plain title.
     */
    override fun getCustomTitle(): String {
        var ret: String = AvtoVseApplication.cx.getResources().getString(R.string.a_otzyvy)
        if (profile.code.length > 0) {
            ret = MessageFormat.format(AvtoVseApplication.cx.getResources().getString(R.string.a_otzyvy_profilenickname), profile.nickname)
        }
        if (referrer === CommonFilterAdapter.Referrer.MY_BUSINESS) {
            ret = AvtoVseApplication.cx.getResources().getString(R.string.a_poluchennye_otzyvy)
        }
        return ret
    }

    /**
     * initRVPosts only logs and initDataFilter does nothing, so the first page load is the only
     * real work here.
     */
    override fun init() {
        initRVPosts()

        initDataFilter()
        loadData(1)
    }

    override fun selectCity(city: City) {

    }

    /**
     * When p is 1, page is reset to 1 and the rows are cleared before the request. Outside
     * MY_BUSINESS, only the first row is kept, then cleanUpExceptFilter runs. In MY_BUSINESS mode,
     * both lists are emptied and no header is kept.
     */
    override fun loadData(p: Int) {
        if (p == 1) {
            page = 1
            if (referrer !== CommonFilterAdapter.Referrer.MY_BUSINESS) {
                if (lists.size > 0) {
                    val list1: CommonListContainer = lists.get(0) as CommonListContainer
                    val list2: MutableList<CommonListContainer> = arrayListOf<CommonListContainer>(list1)
                    lists.clear()
                    lists.addAll(list2)
                }
                adapter.cleanUpExceptFilter()
            } else {
                lists.clear()
                adapter.lists.clear()
                adapter.notifyDataSetChanged()
            }
            // The HUD is shown only for the first page, but both callbacks hide it for every page.
            triggerHud(true)
        }

        val myApp = application as AvtoVseApplication
        myApp.postDataRepository.getReviews(p, filterParams)
            .addOnSuccessListener { model ->
                run {
                    triggerHud(false)
                    if (model.status == 200) {
                        if (p == 1) {
                            // The header is created only when nothing was kept above, which is the
                            // first load outside MY_BUSINESS; later page-1 reloads reuse the kept
                            // header.
                            if (lists.size == 0 && referrer !== CommonFilterAdapter.Referrer.MY_BUSINESS) {
                                lists.add(CommonListContainer(CommonListType.REVIEWS_FILTER, null, null, null, null, null, null, null, profile, model.canReview))
                            }
                            adapter.notifyItemChanged(0)
                        }
                        val totalPostsCount = model.totalCount
                        // The header row is redrawn only when the total count differs from the one
                        // stored in filterParams.
                        if (filterParams.postsCount != totalPostsCount) {
                            filterParams.postsCount = totalPostsCount
                            adapter.notifyItemChanged(0)
                        }
                        totalPostCount = model.totalCount
                        // A zero total switches to the empty view only in MY_BUSINESS mode;
                        // otherwise the list stays visible with just its header.
                        if (model.totalCount == 0) {
                            if (referrer === CommonFilterAdapter.Referrer.MY_BUSINESS) {
                                findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
                            }
                        } else {
                            findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE

                            if (model.reviews.size > 0) {
                                // Capturing the size before appending makes the inserted range
                                // exactly the new rows. For example, a header plus 10 reviews
                                // gives start 11, and a page of 10 inserts positions 11 to 20.
                                val start = lists.size
                                for (review in model.reviews) {
                                    // Only reviews whose creator code matches the profile code can
                                    // be deleted.
                                    review.setCanDelete(review.creator.code == profile.code)
                                    val container = CommonListContainer(CommonListType.REVIEWS)
                                    container.review = review

                                    // Unanswered reviews can be replied to from the business view
                                    if (referrer === CommonFilterAdapter.Referrer.MY_BUSINESS) {
                                        if (review.responseTime.isNullOrEmpty()) {
                                            container.review!!.setCanReply(true)
                                        }
                                    }
                                    lists.add(container)
                                }
                                adapter.notifyItemRangeInserted(start, model.reviews.size)
                                // loading is cleared only when a page adds rows; an empty page
                                // leaves it unchanged.
                                loading = false
                            }
                        }
                        if (p == 1) {
                            (findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)).smoothScrollToPosition(0)
                        }
                        Log.i("Result Success", model.toString())
                    } else {
                        // Any exception raised while formatting or showing the error toast is
                        // swallowed.
                        try {
                            BaseActivity.showToast(this, MessageFormat.format(AvtoVseApplication.cx.getResources().getString(R.string.a_oshibka_resultmessage), model.message))
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            .addOnFailureListener { e ->
                run {
                    triggerHud(false)
                    try {
                        BaseActivity.showToast(this, e.message)
                    } catch (ex: Exception) {
                    }
                }
            }
    }

    private fun initDataFilter() {

    }

    /**
     * loadData returns before the response arrives, so these flags are set while page 1 is still
     * loading.
     */
    override fun search() {
        loadData(1)
        fromSearchButton = true
        canLoad = true
    }

}
