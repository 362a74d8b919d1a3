/*
 * Factory object whose invoke builds a fresh CarReviewDataRepository on every call, usable as a
 * Function0.
 */
package smf.kupiavto

import smf.kupiavto.mvp.sn.data.CarReviewDataRepository

internal object AvtoVseApplicationCarReviewDataRepositoryClosure: Function0<CarReviewDataRepository> {
    override fun invoke() = CarReviewDataRepository()
}
