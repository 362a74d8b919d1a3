/*
 * Function0 factory object that returns a new CommonDataRepository on each invoke.
 */
package smf.kupiavto

import smf.kupiavto.mvp.sn.data.CommonDataRepository

internal object AvtoVseApplicationCommonDataRepositoryClosure: Function0<CommonDataRepository> {
    override fun invoke() = CommonDataRepository()
}
