/*
 * Factory object whose invoke builds a fresh SubscriptionRepository on every call, usable as a
 * Function0.
 */
package smf.kupiavto

import smf.kupiavto.mvp.sn.data.SubscriptionRepository

internal object AvtoVseApplicationSubscriptionRepositoryClosure: Function0<SubscriptionRepository> {
    override fun invoke() = SubscriptionRepository()
}
