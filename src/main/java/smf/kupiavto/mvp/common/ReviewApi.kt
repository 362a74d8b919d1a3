package smf.kupiavto.mvp.common

import android.app.Activity

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.review.ReviewManagerFactory

/** Asks Google Play to show its in-app review card; the task ends when the card is closed or could not be shown. */
object ReviewApi {
    fun requestForReview(activity: Activity): Task<Void> {
        val manager = ReviewManagerFactory.create(activity)
        return manager.requestReviewFlow().continueWithTask { request ->
            if (request.isSuccessful) manager.launchReviewFlow(activity, request.result)
            else Tasks.forException(request.exception ?: Exception())
        }
    }
}
