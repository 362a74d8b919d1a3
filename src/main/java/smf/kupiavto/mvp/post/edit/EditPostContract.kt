/*
 * Declares the presenter and view roles for editing a post; the view gets success, progress and
 * error callbacks.
 */
package smf.kupiavto.mvp.post.edit

import smf.kupiavto.mvp.base.BasePresenter

/**
 * Описание: контракт для фрагмента редактирования поста
 */
interface EditPostContract {

    interface EditPostPresenter : BasePresenter<EditPostView> {

    }

    interface EditPostView {
        fun onSuccess()

        fun onLoading(isDone: Boolean)

        fun onError(message: String)

    }
}
