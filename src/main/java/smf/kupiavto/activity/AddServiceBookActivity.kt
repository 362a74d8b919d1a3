/*
 * Lets the user add records to a service book: one editable current-mileage row, plus service
 * types fetched from the server and shown in an expandable list grouped by service group.
 * parentList is shared by the expandable adapter, the per-item edit dialog and the save button.
 * Confirming an item in the dialog copies its fields into the Children object and sets isGood. The
 * delete button clears them and unsets isGood. On save, every isGood child across all groups is
 * gathered into sendList and posted with the mileage. onViewReady must read the intent extras
 * before getCurrentMileage runs, because that method reads the lateinit currentMileage.
 */
package smf.kupiavto.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_client.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.adapter.DataInfoListAdapter
import smf.kupiavto.adapter.ExpandableParentServiceBookAdapter
import smf.kupiavto.model.Children
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.ParentClient

/**
 * Extras "code" and "mileage" supply the service book code and the starting mileage; without them
 * the defaults "servCode" and "0" are used.
 */
class AddServiceBookActivity: BaseActivity() {

    /**
     * Adapter over arrayListCompany; its row clicks open a text input that rewrites the clicked
     * model in place.
     */
    private lateinit var adapterCompany: DataInfoListAdapter
    /**
     * Holds only the current-mileage row built by getCurrentMileage, so the save loop visits a
     * single required entry.
     */
    private var arrayListCompany: ArrayList<DataInfoModel> = ArrayList()
    /**
     * Groups with at least one child; the !! on children elsewhere depends on the filter in
     * getParents.
     */
    private var parentList: ArrayList<ParentClient> = ArrayList()
    /**
     * Rebuilt from scratch on every save click, so repeated clicks do not duplicate records.
     */
    private var sendList: ArrayList<Children> = ArrayList()
    private lateinit var serviceBookCode: String
    private lateinit var currentMileage: String

    private var listAdapter: ExpandableParentServiceBookAdapter? = null

    /**
     * The layout supplies the expandable, recyclerCurrentMileage and buttonSaveAddCompany views
     * used through the synthetic import.
     */
    override fun getContentView(): Int {
        return R.layout.activity_add_client
    }

    /**
     * The row is created as required, so an empty mileage is flagged only while its value is null,
     * and a value arrives from the intent.
     */
    private fun getCurrentMileage(): ArrayList<DataInfoModel>{
        val list = arrayListOf<DataInfoModel>()
        list.add(DataInfoModel(null, getString(R.string.current_mileage), currentMileage, "", currentMileage,
            true, 0, false, "", false))
        return list
    }

    /**
     * Row order matters: the positive button reads index 0 as next mileage, 1 as master and 2 as
     * comment. Only the first row is required.
     */
    private fun getListDialog(children: Children): ArrayList<DataInfoModel>{
        val list = arrayListOf<DataInfoModel>()
        list.add(DataInfoModel(null, getString(R.string.next_subst), children.nextMileage, "", null, true, 0, false, "", false))
        // A stored non-empty next mileage sets value to "" so the required check (value == null)
        // passes without re-editing. An empty one clears txtValue instead, leaving the row failing
        // until the user types something.
        if (children.nextMileage != ""){
            list.last().value = ""
        } else{
            list.last().txtValue = ""
        }
        list.add(DataInfoModel(null, getString(R.string.master), children.master, "", null, false, 0, false, "", false))
        if (children.master != ""){
            list.last().value = ""
        } else{
            list.last().txtValue = ""
        }
        list.add(DataInfoModel(null, getString(R.string.comment), children.description, "", null, false, 0, false, "", false))
        if (children.description != ""){
            list.last().value = ""
        } else{
            list.last().txtValue = ""
        }
        return list
    }

    /**
     * Appends to parentList without clearing it, so it is called once from onViewReady. A failed
     * request or a non-200 status leaves the list empty, because the error callback does nothing.
     */
    private fun getParents(){
        val jsonCommand = JSONObject()
        val params = JSONObject()
        try {
            jsonCommand.put("command", "getServiceTypes")
            jsonCommand.put("params", params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonObjectString = jsonCommand.toString()

        // The request runs on a new thread; the result is delivered on the main thread, where
        // touching the adapter and view is allowed.
        AvtoVseApplication.api.getServiceTypes(jsonObjectString).
        subscribeOn(Schedulers.newThread()).
        observeOn(AndroidSchedulers.mainThread()).
        subscribe({ model ->
            if (model.status == 200) {
                val parentarrList = model.list
                // only service groups that actually contain service types are shown
                parentarrList.filter { (it.children != null) && (it.children!!.isNotEmpty()) }.forEach { parentList.add(it) }
                listAdapter = ExpandableParentServiceBookAdapter(this, parentList)
                expandable.setAdapter(listAdapter)
            }
        }, { })
    }

    /**
     * Posts {command, params: {serviceBook_code, currentMileage, records}}, with one record per
     * child in sendsList carrying its type code, next mileage, title, description and master.
     */
    private fun sendClient(serviceCode: String, serviceBook: String, currentMileage: String, sendsList: ArrayList<Children>){
        Log.i("checkcheck", sendList.size.toString())
        val jsonCommand = JSONObject()
        val params = JSONObject()
        try {
            jsonCommand.put("command", "serviceBook_addRecords")
            // params is attached before it is filled; org.json keeps the object reference, so the
            // later puts still appear in the serialized command.
            jsonCommand.put("params", params)
            params.put("serviceBook_code",serviceBook)
            params.put("currentMileage", currentMileage)
            val records = JSONArray()
            sendsList.forEach {
                val record = JSONObject()
                record.put("serviceType_code", it.code)
                record.put("nextMileage", it.nextMileage)
                record.put("title", it.title)
                record.put("description", it.description)
                record.put("master", it.master)
                records.put(record)
            }
            params.put("records", records)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonObjectString = jsonCommand.toString()

        AvtoVseApplication.api.sendClient(jsonObjectString).
        subscribeOn(Schedulers.newThread()).
        observeOn(AndroidSchedulers.mainThread()).
        subscribe({ response ->
            if (response.status == 200){
                Toast.makeText(this, resources.getString(R.string.zapis_otpr), Toast.LENGTH_SHORT).show()
                finish()
            } else{
                Toast.makeText(this, resources.getString(R.string.zapis_owib), Toast.LENGTH_SHORT).show()
            }
        }, { Toast.makeText(this, resources.getString(R.string.zapis_owib), Toast.LENGTH_SHORT).show() })

    }

    /**
     * Edits one child of parentList through a dialog holding three DataInfoModel rows. The buttons
     * are Add, Cancel and Delete.
     */
    private fun showMaterialDialog(groupPosition: Int, childPosition: Int){
        val view = layoutInflater.inflate(R.layout.material_dialog_client, null)
        val materialDialog = AlertDialog.Builder(this)
            .setView(view)
            .setTitle(parentList[groupPosition].children!![childPosition].title)
            .setPositiveButton(AvtoVseApplication.cx.resources.getString(R.string.radar_add_warning), null)
            .setNegativeButton(AvtoVseApplication.cx.resources.getString(R.string.cancel2), null)
            .setNeutralButton(AvtoVseApplication.cx.resources.getString(R.string.delete), null)
            .create()

        view.findViewById<RecyclerView>(R.id.recyclerViewMaterialDialogServiceBook).layoutManager = LinearLayoutManager(this)

        val isGood = parentList[groupPosition].children!![childPosition].isGood
        // Nulls are turned into "" before getListDialog compares against "". A null would
        // otherwise count as non-empty, set value to "" and let a missing next mileage pass
        // validation.
        if (parentList[groupPosition].children!![childPosition].description == null)
            parentList[groupPosition].children!![childPosition].description = ""
        if (parentList[groupPosition].children!![childPosition].nextMileage == null)
            parentList[groupPosition].children!![childPosition].nextMileage = ""
        if (parentList[groupPosition].children!![childPosition].master == null)
            parentList[groupPosition].children!![childPosition].master = ""

        val arrayList = getListDialog(parentList[groupPosition].children!![childPosition])
        val adapter = DataInfoListAdapter(this, arrayList)
        view.findViewById<RecyclerView>(R.id.recyclerViewMaterialDialogServiceBook).adapter = adapter

        // Edits only the dialog's row models; the child itself changes only when the positive
        // button passes validation.
        adapter.setOnClickListener { position, behavior ->
            val model = arrayList[position]
            showTextInputDialog(this, model.title, model.value.toString(), { newValue ->
                model.value = newValue as String
                model.txtValue = newValue
                model.error = false
                adapter.notifyDataSetChanged()
            })
        }

        // button handlers are set after showing so the dialog stays open when validation fails
        materialDialog.setOnShowListener {
            materialDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK)
            materialDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
            materialDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { materialDialog.dismiss() }

            // Example: if next mileage was never entered, its value stays null, the row is marked
            // in error and the dialog remains open. Once entered, all three txtValues are copied
            // to the child and it is marked isGood for sending.
            materialDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                var chcek = true
                arrayList.forEach {
                    if (it.required && it.value == null){
                        it.error = true
                        adapter.notifyDataSetChanged()
                        chcek = false
                    }
                }
                if (chcek){
                    parentList[groupPosition].children!![childPosition].nextMileage = arrayList[0].txtValue.toString()
                    parentList[groupPosition].children!![childPosition].master = arrayList[1].txtValue.toString()
                    parentList[groupPosition].children!![childPosition].description = arrayList[2].txtValue.toString()
                    parentList[groupPosition].children!![childPosition].isGood = true
                    listAdapter!!.notifyDataSetChanged()
                    materialDialog.dismiss()
                }
            }

            // Delete resets the fields and unsets isGood, so the save button leaves this child out
            // of sendList.
            materialDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                parentList[groupPosition].children!![childPosition].nextMileage = ""
                parentList[groupPosition].children!![childPosition].master = ""
                parentList[groupPosition].children!![childPosition].description = ""
                parentList[groupPosition].children!![childPosition].isGood = false
                listAdapter!!.notifyDataSetChanged()
                materialDialog.dismiss()
            }

        }
        materialDialog.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Must run before any getCurrentMileage call, since both lateinit strings are assigned only
     * here.
     */
    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.service_book_title)

        if (intent != null){
            if (intent.hasExtra("code")){
                serviceBookCode = intent.getStringExtra("code") ?: ""
            } else serviceBookCode = "servCode"

            if (intent.hasExtra("mileage")){
                currentMileage = intent.getStringExtra("mileage") ?: "0"
            } else currentMileage = "0"

        }

        recyclerCurrentMileage.layoutManager = LinearLayoutManager(this)
        recyclerCurrentMileage.isNestedScrollingEnabled = false
        arrayListCompany = getCurrentMileage()

        adapterCompany = DataInfoListAdapter(this, arrayListCompany)
        recyclerCurrentMileage.adapter = adapterCompany

        // The text input writes both value and txtValue, and clears the error flag that the save
        // button may have set.
        adapterCompany.setOnClickListener { position, behavior ->

            val model = arrayListCompany[position]

            showTextInputDialog(this, model.title, model.value.toString(), { newValue ->
                model.value = newValue as String
                model.txtValue = newValue
                model.error = false
                adapterCompany.notifyDataSetChanged()
            })
        }

        // Returning false reports the click as not consumed by this listener.
        expandable.setOnChildClickListener { expandableListView, view, groupPosition, childPosition, id ->
            showMaterialDialog(groupPosition, childPosition)
            false
        }

        getParents()

        // Runs the gather-and-send block once per required row; arrayListCompany has one such row,
        // so one request at most is sent per click.
        buttonSaveAddCompany.setOnClickListener {
            var check = true

            arrayListCompany.forEach {
                if (it.required) {
                    if (it.value == null) {
                        it.error = true
                        adapterCompany.notifyDataSetChanged()
                        check = false
                    }
                    sendList.clear()
                    // Example: group A with children x (isGood) and y, and group B with z
                    // (isGood), gives sendList = [x, z].
                    parentList.forEach {
                        val children = it.children!!
                        children.filter { it.isGood }
                                .forEach { sendList.add(it) }
                    }
                    // Saving with no confirmed service items is refused with the missing-data
                    // toast, even if the mileage is filled.
                    if (sendList.isEmpty()){
                        check = false
                    }
                    if (check && serviceBookCode.isNotEmpty()) {
                        // The mileage row's value becomes the currentMileage sent to the server,
                        // not the field read from the intent.
                        sendClient("", serviceBookCode, it.value.toString(), sendList)
                    } else {
                        Toast.makeText(this, resources.getString(R.string.nehvatka_dannyh), Toast.LENGTH_SHORT).show()
                    }
                }
            }

        }
    }

}
