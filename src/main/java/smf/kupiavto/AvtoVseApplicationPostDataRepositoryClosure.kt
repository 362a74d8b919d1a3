/*
 * Function0 factory object that returns a new PostDataRepository on each invoke.
 */
package smf.kupiavto

import smf.kupiavto.mvp.sn.data.PostDataRepository

internal object AvtoVseApplicationPostDataRepositoryClosure: Function0<PostDataRepository> {
    override fun invoke() = PostDataRepository()
}
