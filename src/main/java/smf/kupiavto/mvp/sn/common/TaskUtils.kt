/*
 * These are helpers for Play services Tasks. task hands a completion source to a block and returns
 * its Task, and toUnit turns a success into Unit.
 */
package smf.kupiavto.mvp.sn.common

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

fun <T> task(block: (TaskCompletionSource<T>) -> Unit): Task<T> {
    val source = TaskCompletionSource<T>()
    block(source)
    return source.task
}

fun Task<*>.toUnit(): Task<Unit> =
    onSuccessTask { Tasks.forResult(Unit) }
