/*
 * Lists VIN check kinds with their prices. onCreate asks commonDataRepository for
 * getVinCheckPrices and, on success, sets an inner adapter over the returned list. Tapping a row
 * calls openVinCheck, which starts VinCheckActivity with the chosen VinCheckType.
 */
package smf.kupiavto.mvp.vinCheck

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_main_vin_check.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.models.VinCheckType

/** Выбор проверки VIN по ценам vinCheckPrices; выбранная открывает VinCheckActivity (extra "car" передаётся дальше) */
class MainVinCheckActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_vin_check)
        toolbar.setNavigationOnClickListener { finish() }

        // The adapter is set only when the prices arrive, so the list stays empty until then and
        // after a failure.
        recyclerViewVinCheckTypes.layoutManager = LinearLayoutManager(this)

        val app = application as AvtoVseApplication
        app.commonDataRepository.getVinCheckPrices().addOnSuccessListener {
            recyclerViewVinCheckTypes.adapter = VinCheckTypesAdapter(it.list)
        }.addOnFailureListener(this)
    }

    private fun openVinCheck(vinCheck: VinCheckType) {
        val intent = Intent(this, VinCheckActivity::class.java)
        intent.putExtra("vinCheck", vinCheck)
        // An empty type string is not passed on, so VinCheckActivity then sees no type extra.
        if (vinCheck.type.isNotEmpty()) intent.putExtra("type", vinCheck.type)
        // this.intent is the one that started this screen, not the new one built above; a car
        // given to this screen passes on unchanged.
        if (this.intent.hasExtra("car")) intent.putExtra("car", this.intent.getSerializableExtra("car"))
        startActivity(intent)
    }

    inner class VinCheckTypesAdapter(private val list: List<VinCheckType>) : RecyclerView.Adapter<VinCheckTypesAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = list[position]
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = item.title
            // Price, then currency symbol: 5000 and ₸ give "5000 ₸".
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = "${item.price} ${item.currency.symbol}"
            holder.itemView.setOnClickListener { openVinCheck(item) }
        }
    }
}
