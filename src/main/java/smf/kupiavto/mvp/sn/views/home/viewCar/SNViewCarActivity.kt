/*
 * Shows one garage car passed as the "car" extra and keeps it current. onCreate reads the extra,
 * builds SNViewCarModel through the factory, calls init, then observes the model's cars list. Each
 * list update replaces the held car with the entry that has the same code, if there is one, and
 * redraws through showCar. showCar is also called once directly, so the screen is filled before
 * the first update arrives.
 */
package smf.kupiavto.mvp.sn.views.home.viewCar

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import kotlinx.android.synthetic.main.activity_sn_view_car.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.common.loadImageOrHide

/** Авто из гаража (extra "car"): фото, название, госномер, VIN, пробег; обновляется вместе с гаражом */
class SNViewCarActivity : SNBaseActivity() {

    private lateinit var mViewModel: SNViewCarModel
    private lateinit var car: Car

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_view_car)
        toolbar.setNavigationOnClickListener { finish() }

        // A missing or null extra falls back to Car(), so car is set before showCar first reads
        // it.
        car = intent.getSerializableExtra("car") as Car? ?: Car()
        val app = application as AvtoVseApplication
        mViewModel = ViewModelProvider(this, SNViewCarActivityOnCreateViewModelFactoryClosure(app, this))
                .get(SNViewCarModel::class.java)
        mViewModel.init()
        mViewModel.cars.observe(this, Observer { cars ->
            cars.firstOrNull { it.code == car.code }?.let { car = it }
            showCar()
        })
        showCar()
    }

    private fun showCar() {
        toolbar.title = car.title
        imageViewCar.loadImageOrHide(car.images.firstOrNull()?.normal)
        // An empty title falls back to brand and model joined by a space, trimmed so that a
        // missing part leaves no stray space.
        textViewCarTitle.text = car.title.ifEmpty { "${car.brand.title} ${car.model.title}".trim() }
        textViewCarGrnz.text = car.govNumber
        textViewCarVin.text = car.vin
        textViewCarYear.text = if (car.year > 0) car.year.toString() else ""
        textViewCarMileage.text = if (car.mileage > 0) car.mileage.toString() else ""
    }
}
