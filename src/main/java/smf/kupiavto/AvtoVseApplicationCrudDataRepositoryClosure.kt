/*
 * Function0 factory object that returns a new CrudDataRepository on each invoke.
 */
package smf.kupiavto

import smf.kupiavto.mvp.sn.data.CrudDataRepository

internal object AvtoVseApplicationCrudDataRepositoryClosure: Function0<CrudDataRepository> {
    override fun invoke() = CrudDataRepository()
}
