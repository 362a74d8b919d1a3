/*
 * Shows car reviews through SuggestedQuestionsAdapter. The view model gets the filter from the
 * intent and three repositories from the application, posts flow from its LiveData into the
 * adapter, and a tap opens the post's screen.
 */
package smf.kupiavto.mvp.sn.views.carReview.list

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_likers.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.home.videoPlay.CarQuestionFilterDto
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedQuestionsAdapter
import smf.kupiavto.mvp.sn.views.viewFeedPost.SNViewFeedPostActivity

/** Car reviews as feed posts, filtered by a car ("carQuestionFilterDto"); "POST_ID" names the post they were opened from.
 *  A review opens as its feed post. */
class CarReviewListActivity : SNBaseActivity(), SuggestedQuestionsAdapter.Listener {

    companion object {
        /**
         * Only POST_ID is put in the intent. Screens started this way have no
         * "carQuestionFilterDto" extra and use the default filter.
         */
        fun start(context: Context, postId: String) {
            val intent = Intent(context, CarReviewListActivity::class.java)
            intent.putExtra("POST_ID", postId)
            context.startActivity(intent)
        }
    }

    private lateinit var mViewModel: CarReviewListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_likers)
        toolbar.title = getString(R.string.a_otzyvy)
        toolbar.setNavigationOnClickListener { finish() }

        val app = application as AvtoVseApplication
        // A missing extra falls back to an empty CarQuestionFilterDto instead of failing.
        val dto = intent.getSerializableExtra("carQuestionFilterDto") as CarQuestionFilterDto? ?: CarQuestionFilterDto()
        // ViewModelProvider keeps one model per activity, so after rotation the existing model is
        // returned and this factory is not called again.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = CarReviewListViewModel(this@CarReviewListActivity, dto,
                app.commonDataRepository, app.garageDataRepository, app.feedPostDataRepository) as T
        }).get(CarReviewListViewModel::class.java)

        val adapter = SuggestedQuestionsAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Each emission replaces the adapter's items. The observer is tied to the activity's
        // lifecycle.
        mViewModel.feedPosts.observe(this) { adapter.updateItems(it) }
        // Without a signed-in profile, an empty ProfileData is used, and the same profile is
        // passed for both arguments.
        val profile = app.commonDataRepository.authProfile.value ?: ProfileData()
        // This is called on every onCreate, including when the view model is reused after
        // rotation.
        mViewModel.init(profile, profile)
    }

    override fun postsViewClicked(post: FeedPost, itemId: Int) {
        // The tapped post opens under the "feedPost" extra. itemId is not used.
        startActivity(Intent(this, SNViewFeedPostActivity::class.java).putExtra("feedPost", post))
    }
}
