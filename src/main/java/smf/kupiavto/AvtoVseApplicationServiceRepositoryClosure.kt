/*
 * Function0 factory object that returns a new ServiceRepository on each invoke.
 */
package smf.kupiavto

import smf.kupiavto.mvp.sn.data.ServiceRepository

internal object AvtoVseApplicationServiceRepositoryClosure: Function0<ServiceRepository> {
    override fun invoke() = ServiceRepository()
}
