package smf.kupiavto

import smf.kupiavto.mvp.search.data.SearchRepository

internal object AvtoVseApplicationSearchRepositoryClosure2: Function0<SearchRepository> {
    override fun invoke() = SearchRepository()
}
