/*
 * Shows a company's reviews, fetched once with getPlaceReviews for the "code" extra. The adapter
 * starts empty and is filled only on status 200. The empty-state text appears whenever the adapter
 * still has no items after the reply, and a failed request shows its error message as a toast.
 */
package smf.kupiavto.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.adapter.ReviewsAdapter

// Отзывы о компании ("code" компании): getPlaceReviews
class ReviewActivity : BaseActivity() {

    /**
     * Created in onViewReady before the request starts, so the result callback can add to it.
     */
    lateinit var adapter: ReviewsAdapter

    override fun getContentView(): Int = R.layout.activity_review

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.hide()
        findViewById<TextView>(R.id.toolbar_title).text = AvtoVseApplication.cx.resources.getString(R.string.a_otzyvy)
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }
        adapter = ReviewsAdapter(false, ArrayList())
        val list = findViewById<RecyclerView>(R.id.recyclerViewReviews)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        // A missing code is sent as an empty string rather than being left out of the request.
        val json = JSONObject().put("command", "getPlaceReviews")
            .put("params", JSONObject().put("code", intent?.getStringExtra("code") ?: ""))
        AvtoVseApplication.api.getReviews(json.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 200) adapter.addItems(result.reviews)
                // Runs for any status, so a non-200 reply with nothing added also shows the empty
                // text.
                findViewById<View>(R.id.textViewReviewsEmpty).visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }, { e -> showToast(this, e.message) })
    }
}
