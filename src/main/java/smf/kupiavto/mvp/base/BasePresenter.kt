/*
 * Presenter contract: bind a view, release it, and show or hide a loading dialog.
 */
package smf.kupiavto.mvp.base

interface BasePresenter<in V> {
    fun attachView(view: V)

    fun detach()

    fun showLoadingDialog()

    fun hideLoadingDialog()
}
