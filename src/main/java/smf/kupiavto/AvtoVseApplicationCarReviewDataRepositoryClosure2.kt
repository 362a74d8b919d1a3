package smf.kupiavto

import smf.kupiavto.mvp.sn.data.CarReviewDataRepository

internal object AvtoVseApplicationCarReviewDataRepositoryClosure2: Function0<CarReviewDataRepository> {
    override fun invoke() = CarReviewDataRepository()
}
