package smf.kupiavto.activity

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_likers.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.adapter.ReviewsAdapter
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.model.Review

/** Отзывы о компании ("code" компании из AvtoClubActivity): полный список отзывов её профиля. */
class ReviewActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_likers

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        toolbar.title = getString(R.string.a_otzyvy)
        toolbar.setNavigationOnClickListener { finish() }
        val reviews = ArrayList<Review>()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = ReviewsAdapter(false, reviews)
        (application as AvtoVseApplication).postDataRepository.getReviews(1, PostFilterParams(profileCode = getIntent().getStringExtra("code") ?: ""))
            .addOnSuccessListener {
                reviews.addAll(it.reviews)
                recyclerView.adapter?.notifyDataSetChanged()
            }
            .addOnFailureListener { showToast(this, getString(R.string.try_again)) }
    }
}
