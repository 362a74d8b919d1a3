package smf.kupiavto

import smf.kupiavto.mvp.sn.data.ServiceRepository

internal object AvtoVseApplicationServiceRepositoryClosure2: Function0<ServiceRepository> {
    override fun invoke() = ServiceRepository()
}
