/*
 * Resolves the story identifiers to show on a page and delivers them through a
 * TaskCompletionSource. Four page keys are answered at once from fixed lists. Any other key
 * triggers a getStories request, and its result is read on the main thread. Each path completes
 * the task once, either with a list or with a RestException.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException

internal class CommonDataRepositoryGetStoriesForPageClosure(private val page: String) : ((TaskCompletionSource<List<String>>) -> Unit) {

    override fun invoke(taskSource: TaskCompletionSource<List<String>>) {

        // Some pages use bundled stories; all others are fetched from the server
        when (page) {
            "VINCHECK" -> {
                taskSource.setResult(listOf("story_vincheck_1", "story_vincheck_2", "story_vincheck_3"))
            }

            "CREATE_FEED_POST" -> {
                taskSource.setResult(listOf("story_feedpost_1", "story_feedpost_2", "story_feedpost_3"))
            }

            "QUESTIONS" -> {
                taskSource.setResult(listOf("story_questions_1", "story_questions_2", "story_questions_3", "story_questions_4"))
            }

            "REVIEWS" -> {
                taskSource.setResult(listOf("story_reviews_1", "story_reviews_2"))
            }

            else -> {
                // Every other key falls through to here, including an empty string, and is sent
                // unchanged as the pageID parameter.
                val request = ApiCall("getStories")
                        .addParameter("pageID", page)
                        .payload()
                AvtoVseApplication
                        .api
                        .getStories(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it.status == 200) {
                                // A null or empty list from the server is turned into an empty
                                // ArrayList, so callers get a successful task with no items
                                // instead of a null result.
                                if (it.list.isNullOrEmpty()) {
                                    taskSource.setResult(ArrayList())
                                } else {
                                    taskSource.setResult(it.list)
                                }
                            } else {
                                // A non-200 status inside a delivered response becomes a
                                // RestException with the server's message; transport or parsing
                                // errors reach the error handler below.
                                taskSource.setException(RestException(it.message))
                            }
                        }, {
                            taskSource.setException(RestException.DEFALT)
                        })
            }
        }
    }
}
