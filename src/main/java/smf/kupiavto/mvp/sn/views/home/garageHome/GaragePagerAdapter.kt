/*
 * Backs a garage pager with one page per car plus a trailing page for adding a car. updateItems
 * replaces the car list and notifies the pager. getItem hands each car to a GarageCarPagerFragment
 * through its arguments and returns a GarageEmptyCarPagerFragment for the last position. Both
 * fragments are inner classes, so they read the adapter's listener and cars directly and forward
 * user taps to GarageAdapter.Listener.
 */
package smf.kupiavto.mvp.sn.views.home.garageHome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.sn.common.loadImageOrHide
import smf.kupiavto.mvp.sn.views.home.GarageAdapter

class GaragePagerAdapter(fm: FragmentManager, val listener: GarageAdapter.Listener) : FragmentPagerAdapter(fm) {
    private var cars: ArrayList<Car> = arrayListOf()

    override fun getItem(position: Int): Fragment {
        // Positions 0 to cars.size-1 are cars, and position cars.size is the add-car page. For
        // example, with 2 cars the count is 3 and position 2 returns the empty page.
        return if (position < cars.size) {
            val bundle = Bundle()
            bundle.putSerializable("car", cars[position])
            bundle.putInt("position", position)
            val gcpf = GarageCarPagerFragment()
            gcpf.arguments = bundle
            return gcpf
        } else {
            GarageEmptyCarPagerFragment()
        }
    }

    override fun getCount(): Int {
        // The +1 reserves the add-car page, so an empty list still shows one page.
        return cars.size + 1
    }

    fun updateItems(newCars: List<Car>) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        cars = ArrayList(newCars)
        notifyDataSetChanged()
    }

    inner class GarageCarPagerFragment : Fragment() {
        private lateinit var car: Car
        private var position: Int = 0
        override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.sn_row_garage_item, container, false)
        }

        /**
         * If the "car" argument is missing or is not a Car, the let block is skipped and the
         * inflated layout stays unbound.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            (requireArguments().getSerializable("car") as? Car)?.let { car ->
                this.car = car

                // Stored so the edit tap reports the pager index the car was created for.
                this.position = requireArguments().getInt("position")

                // A positive generation identifier selects the brand-and-model title and a
                // generation-plus-year subtitle. Otherwise only car.title is written, and the
                // subtitle stays as the layout left it.
                if (car.generation.identifier > 0) {
                    view.findViewById<TextView>(R.id.garageCarTitle).text = car.generation.model.brand.title + ' ' + car.generation.model.title
                    view.findViewById<TextView>(R.id.garageCarSubTitle).text = car.generation.title + ' ' + car.year + " года"
                } else {
                    view.findViewById<TextView>(R.id.garageCarTitle).text = car.title
                }

                // Visibility is set to VISIBLE before loadImageOrHide is given
                // car.brand.icon.small.
                view.findViewById<ImageView>(R.id.garageCarBrandIcon).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.garageCarBrandIcon).loadImageOrHide(car.brand.icon.small)

                // The card and viewCar both call garageItemClicked with the tapped view's id, so
                // the listener can tell which one was touched.
                view.findViewById<CardView>(R.id.linearLayoutGarageCar).setOnClickListener { v ->
                    listener.garageItemClicked(v.id, car)
                }

                view.findViewById<ImageView>(R.id.imageViewEditCar).setOnClickListener {
                    // Only the edit tap reports the stored position instead of a view id.
                    listener.garageEditClicked(this.position, car)
                }

                view.findViewById<LinearLayout>(R.id.viewCar).setOnClickListener { v ->
                    listener.garageItemClicked(v.id, car)
                }
            }


        }
    }

    inner class GarageEmptyCarPagerFragment : Fragment() {

        override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.sn_row_garage_empty_item, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Tapping the add-car area only notifies the listener.
            view.findViewById<LinearLayout>(R.id.linearLayoutGarageAddCar).setOnClickListener { _ ->
                listener.garageAddCarClicked()
            }
            // The text is chosen from the adapter's car count at the moment the view is created:
            // one string when exactly one car is held, another for any other count. It is read
            // through the application context's resources.
            if(cars.size == 1){
                view.findViewById<TextView>(R.id.addGarageCarText).text = AvtoVseApplication.cx.resources.getString(R.string.a_u_vas_poka_pustoy_garazh)
            }else{
                view.findViewById<TextView>(R.id.addGarageCarText).text = AvtoVseApplication.cx.resources.getString(R.string.a_mozhno_dobaviti_esche_avto)
            }
        }
    }
}
