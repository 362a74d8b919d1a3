/*
 * Function0 factory object that returns a new SearchRepository on each invoke.
 */
package smf.kupiavto

import smf.kupiavto.mvp.search.data.SearchRepository

internal object AvtoVseApplicationSearchRepositoryClosure: Function0<SearchRepository> {
    override fun invoke() = SearchRepository()
}
