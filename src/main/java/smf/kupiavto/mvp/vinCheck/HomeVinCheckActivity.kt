/*
 * Entry screen of the VIN check: the toolbar's navigation closes it, and buttonNewVinCheck opens
 * MainVinCheckActivity without any extras, so no car is passed on from here.
 */
package smf.kupiavto.mvp.vinCheck

import android.content.Intent
import android.os.Bundle

import kotlinx.android.synthetic.main.activity_home_vin_check.*

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity

class HomeVinCheckActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_vin_check)
        toolbar.setNavigationOnClickListener { finish() }

        buttonNewVinCheck.setOnClickListener { startActivity(Intent(this, MainVinCheckActivity::class.java)) }
    }
}
