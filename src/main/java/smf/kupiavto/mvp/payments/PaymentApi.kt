package smf.kupiavto.mvp.payments

import android.app.Activity
import android.content.Intent

import smf.kupiavto.model.Invoice

/** Оплата счёта: счёт к оплате открывается в BalanceFillActivity (fill_balance со счётом → страница оплаты) */
object PaymentApi {

    fun pay(activity: Activity, invoice: Invoice, onSuccess: () -> Unit) {
        if (invoice.price <= 0) {
            onSuccess()
            return
        }
        val intent = Intent(activity, BalanceFillActivity::class.java)
        intent.putExtra("invoice", invoice)
        activity.startActivity(intent)
    }
}
