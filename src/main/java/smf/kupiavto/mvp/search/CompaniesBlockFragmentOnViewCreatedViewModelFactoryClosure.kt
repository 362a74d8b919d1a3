/*
 * Creates a SearchViewModel from the application and the fragment's commonViewModel, whatever
 * class is requested, and casts it unchecked to T.
 */
package smf.kupiavto.mvp.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import smf.kupiavto.AvtoVseApplication

class CompaniesBlockFragmentOnViewCreatedViewModelFactoryClosure constructor(
    private val app: AvtoVseApplication,
    private val fragment: CompaniesBlockFragment
) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(aClass: Class<T>): T {
        return SearchViewModel(app, fragment.commonViewModel) as T
    }
}
