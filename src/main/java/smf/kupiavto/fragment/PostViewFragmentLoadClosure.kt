/*
 * Fills a PostViewFragment from its arguments as a task body. A serialized Post under "postItem"
 * is set and its views built; otherwise a "postCode" string is passed to getPost.
 */
package smf.kupiavto.fragment

import android.os.Bundle
import android.view.View
import com.google.android.gms.tasks.TaskCompletionSource
import smf.kupiavto.model.Post

internal class PostViewFragmentLoadClosure(private val arguments: Bundle, private val postFragment: PostViewFragment, private val view: View) :
        (TaskCompletionSource<Boolean>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<Boolean>) {
        if (arguments.containsKey("postItem")) {
            postFragment.post = arguments.getSerializable("postItem") as Post
            postFragment.initViews(view)
        } else {
            arguments.getString("postCode")?.let { postFragment.getPost(it, view) }
        }
        // Resolves true as soon as either branch returns, and also when neither key is present.
        taskSource.setResult(true)
    }

}
