package smf.kupiavto

import smf.kupiavto.mvp.sn.data.CommonDataRepository

internal object AvtoVseApplicationCommonDataRepositoryClosure2: Function0<CommonDataRepository> {
    override fun invoke() = CommonDataRepository()
}
