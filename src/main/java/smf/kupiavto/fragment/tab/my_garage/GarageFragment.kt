/*
 * Lists the user's cars from the garage repository held by the application. onViewCreated starts
 * observing the repository's cars for the view's lifetime and then calls loadCars. Each list that
 * arrives gets a fresh GarageListAdapter, and a tap on a row opens GarageViewActivity with that
 * car's code. The add button opens AddCarGarageActivity with the extra type set to "new".
 */
package smf.kupiavto.fragment.tab.my_garage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.AddCarGarageActivity
import smf.kupiavto.activity.GarageViewActivity
import smf.kupiavto.adapter.GarageListAdapter
import smf.kupiavto.interfaces.GarageClickListener
import smf.kupiavto.model.Car

/** Мои авто (myGarage): авто открывается в GarageViewActivity, новое добавляется через AddCarGarageActivity */
class GarageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_garage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewGarage)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        val repository = (requireActivity().application as AvtoVseApplication).garageDataRepository
        // The observer is tied to viewLifecycleOwner, so updates stop once the view is destroyed,
        // and a recreated view observes again.
        repository.getCars().observe(viewLifecycleOwner, Observer { cars ->
            val adapter = GarageListAdapter(requireContext(), cars)
            adapter.setOnItemClickListener(object : GarageClickListener {
                override fun onListClick(position: Int, car: Car) {
                    val intent = Intent(requireContext(), GarageViewActivity::class.java)
                    intent.putExtra("code", car.code)
                    startActivity(intent)
                }
            })
            recyclerView.adapter = adapter
        })
        // Called after observe is set up, so whatever it loads reaches the observer above.
        repository.loadCars()

        view.findViewById<Button>(R.id.buttonAddCarGarage).setOnClickListener {
            val intent = Intent(requireContext(), AddCarGarageActivity::class.java)
            intent.putExtra("type", "new")
            startActivity(intent)
        }
    }
}
