/*
 * Factory object whose invoke builds a fresh FeedPostDataRepository on every call, usable as a
 * Function0.
 */
package smf.kupiavto

import smf.kupiavto.mvp.sn.data.FeedPostDataRepository

internal object AvtoVseApplicationFeedPostDataRepositoryClosure: Function0<FeedPostDataRepository> {
    override fun invoke() = FeedPostDataRepository()
}
