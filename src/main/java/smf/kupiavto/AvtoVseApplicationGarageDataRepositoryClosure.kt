/*
 * Function0 factory object that returns a new GarageDataRepository on each invoke.
 */
package smf.kupiavto

import smf.kupiavto.mvp.sn.data.GarageDataRepository

internal object AvtoVseApplicationGarageDataRepositoryClosure: Function0<GarageDataRepository> {
    override fun invoke() = GarageDataRepository()
}
