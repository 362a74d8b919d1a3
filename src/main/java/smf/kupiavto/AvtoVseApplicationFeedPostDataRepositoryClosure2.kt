package smf.kupiavto

import smf.kupiavto.mvp.sn.data.FeedPostDataRepository

internal object AvtoVseApplicationFeedPostDataRepositoryClosure2: Function0<FeedPostDataRepository> {
    override fun invoke() = FeedPostDataRepository()
}
