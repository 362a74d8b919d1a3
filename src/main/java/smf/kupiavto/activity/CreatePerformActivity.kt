/*
 * Translates the extras of a request to performers into CreateRequestActivity's extras, then hands
 * off at once. Any "type" other than "parts", including none, becomes "services". "strahovka" and
 * "techosmotr" become a "service" of "insurance" or "techReview", and other values add no service.
 * A passed Car is forwarded, and finishing keeps this screen out of the back stack.
 */
package smf.kupiavto.activity

import android.content.Intent
import android.os.Bundle
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.requests.wizard.CreateRequestActivity

// Заявка исполнителям: запчасть ("type" = parts), услуга, страховка или техосмотр ("typeService") — мастер CreateRequestActivity
class CreatePerformActivity : BaseActivity() {

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        val request = Intent(this, CreateRequestActivity::class.java)
        request.putExtra("type", if (intent?.getStringExtra("type") == "parts") "parts" else "services")
        when (intent?.getStringExtra("typeService")) {
            "strahovka" -> request.putExtra("service", "insurance")
            "techosmotr" -> request.putExtra("service", "techReview")
        }
        (intent?.getSerializableExtra("car") as Car?)?.let { request.putExtra("car", it) }
        startActivity(request)
        finish()
    }
}
