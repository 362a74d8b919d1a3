/*
 * Shows a fixed menu of eleven actions and turns a tap into an intent for the matching screen,
 * choosing by the row's position. onViewReady reads the optional "close" and "car" extras, fills
 * listWant through getWantList, wires the adapter's click listener and restores the "iwant" toggle
 * from preferences. The position numbers in the click handler match the menu only because
 * getWantList adds entries in that exact order, so reordering one without the other sends taps to
 * the wrong screen. The toggle is saved by the back key and by the main-menu button.
 */
package smf.kupiavto.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_i_want.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.penalty.CheckPenaltyActivity
import smf.kupiavto.adapter.IWantAdapter
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.model.Car
import smf.kupiavto.model.IWantModel
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsActivity

class IWantActivity : BaseActivity() {
    /**
     * Optional car from the "car" extra; when it is set, sale, auction and exchange go to
     * AddPostFromGarageActivity instead of AddPostActivity, and parts, service and repair requests
     * receive it as well.
     */
    var car: Car? = null
    var listWant = ArrayList<IWantModel>()
    /**
     * Starts false and is only replaced by the "close" extra's value, so it is never null when
     * onBackPressed unwraps it.
     */
    var close: Boolean? = false

    /**
     * Appends rather than replaces, so it must run once: a second call would duplicate all eleven
     * rows, and positions 11 and above match no branch in the click handler.
     */
    private fun getWantList() {
        listWant.add(
            IWantModel(
                getString(R.string.iwant_buy_car),
                resources.getDrawable(R.drawable.iwant_buy_car_png)
            )
        )
        listWant.add(
            IWantModel(
                getString(R.string.iwant_sale_car),
                resources.getDrawable(R.drawable.iwant_prodat)
            )
        )
        listWant.add(
            IWantModel(
                getString(R.string.iwant_add_auction_car),
                resources.getDrawable(R.drawable.iwant_auction)
            )
        )
        listWant.add(
            IWantModel(
                getString(R.string.iwant_exchange_car),
                resources.getDrawable(R.drawable.iwant_obmen)
            )
        )
        listWant.add(
            IWantModel(
                getString(
                    R.string.iwant_find_part
                ), resources.getDrawable(R.drawable.iwant_find_parts)
            )
        )
        listWant.add(
            IWantModel(
                getString(
                    R.string.iwant_find_service
                ), resources.getDrawable(R.drawable.iwant_uslugi)
            )
        )
        listWant.add(
            IWantModel(
                getString(
                    R.string.iwant_fix_car
                ), resources.getDrawable(R.drawable.iwant_zayavka_remont)
            )
        )
        listWant.add(
            IWantModel(
                getString(
                    R.string.get_insurance
                ), resources.getDrawable(R.drawable.iwant_strahovka)
            )
        )
        listWant.add(
            IWantModel(
                getString(
                    R.string.iwant_check_penalty
                ), resources.getDrawable(R.drawable.iwant_penalty)
            )
        )
        listWant.add(
            IWantModel(
                getString(
                    R.string.add_car_garage
                ), resources.getDrawable(R.drawable.iwant_add_garage)
            )
        )
        listWant.add(
            IWantModel(
                getString(
                    R.string.add_sklad
                ), resources.getDrawable(R.drawable.iwant_add_sklad)
            )
        )
    }

    override fun getContentView() = R.layout.activity_i_want

    /**
     * The toggle is saved first so the choice persists whichever branch runs; with close true
     * MainActivity is opened and this activity stays in place, otherwise it just finishes.
     */
    override fun onBackPressed() {
        PreferenceHelper.defaultPrefs(this).edit()
            .putBoolean("iwant", toggleButtonShowIwant.isChecked)
            .apply()
        if (close!!)
            startActivity(Intent(this, MainActivity::class.java))
        else
            finish()
    }

    /**
     * Up finishes directly without going through onBackPressed, so the toggle is not saved here
     * and MainActivity is not opened even when close is true. Returning true marks every item as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return true
    }

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setTitle(R.string.iwant_title)
        // With a "close" extra, its value drives onBackPressed and no up arrow is shown; without
        // it, the up arrow appears and close stays false.
        if (this.intent.hasExtra("close"))
            close = this.intent.getBooleanExtra("close", false)
        else {
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        if (this.intent.hasExtra("car")) car = this.intent.getSerializableExtra("car") as Car
        getWantList()

        recyclerViewIWantList.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val verticalDivider = ContextCompat.getDrawable(this, R.drawable.divider)
        // The !! throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(verticalDivider!!)
        recyclerViewIWantList.addItemDecoration(dividerItemDecoration)
        recyclerViewIWantList.isNestedScrollingEnabled = false
        val adapter = IWantAdapter(this, listWant)
        recyclerViewIWantList.adapter = adapter
        // i is the tapped row's position in listWant, e.g. the third row gives 2 and opens the
        // auction flow; positions outside 0 to 10 match no branch and do nothing.
        adapter.setOnClickListener { i, it ->
            when (i) {
                0 -> {
                    val addPost = Intent(this, AddPostActivity::class.java)
                    addPost.putExtra("type", AvtoVseApplication.BUY)
                    startActivity(addPost)
                }
                // Sale, auction and exchange share one pattern: without a car they open a blank
                // AddPostActivity of that type, and with a car they open AddPostFromGarageActivity
                // with both type and car.
                1 -> if (car == null) {
                    val addPost = Intent(this, AddPostActivity::class.java)
                    addPost.putExtra("type", AvtoVseApplication.PRODAM)
                    startActivity(addPost)
                } else startActivity(Intent(this, AddPostFromGarageActivity::class.java).putExtra("type", AvtoVseApplication.PRODAM).putExtra("car", car))
                2 -> if (car == null) {
                    val addPost = Intent(this, AddPostActivity::class.java)
                    addPost.putExtra("type", AvtoVseApplication.AUCTION)
                    startActivity(addPost)
                } else startActivity(Intent(this, AddPostFromGarageActivity::class.java).putExtra("type", AvtoVseApplication.AUCTION).putExtra("car", car))
                3 -> if (car == null) {
                    val addPost = Intent(this, AddPostActivity::class.java)
                    addPost.putExtra("type", AvtoVseApplication.OBMEN)
                    startActivity(addPost)
                } else startActivity(Intent(this, AddPostFromGarageActivity::class.java).putExtra("type", AvtoVseApplication.OBMEN).putExtra("car", car))
                // Parts search is the only branch that also sends the car's city alongside the
                // car.
                4 -> {
                    val addPartIntent = Intent(this, CreatePerformActivity::class.java)
                    addPartIntent.putExtra("title", getString(R.string.iwant_find_part))
                    addPartIntent.putExtra("type", "parts")
                    addPartIntent.putExtra("action", "create")
                    if (car != null) {
                        addPartIntent.putExtra("car", car)
                        addPartIntent.putExtra("city", car?.city)
                    }
                    startActivity(addPartIntent)
                }
                // Branches 5 and 6 differ only in title and serviceType ("services" versus "fix").
                5 -> {
                    val addServiceIntent = Intent(this, CreatePerformActivity::class.java)
                    addServiceIntent.putExtra("title", getString(R.string.iwant_find_service))
                    addServiceIntent.putExtra("type", "services")
                    addServiceIntent.putExtra("serviceType", "services")
                    addServiceIntent.putExtra("action", "create")
                    if (car != null) {
                        addServiceIntent.putExtra("car", car)
                    }
                    startActivity(addServiceIntent)
                }
                6 -> {
                    val addFixIntent = Intent(this, CreatePerformActivity::class.java)
                    addFixIntent.putExtra("title", getString(R.string.iwant_fix_car))
                    addFixIntent.putExtra("type", "services")
                    addFixIntent.putExtra("serviceType", "fix")
                    addFixIntent.putExtra("action", "create")
                    if (car != null) {
                        addFixIntent.putExtra("car", car)
                    }
                    startActivity(addFixIntent)
                }
                // Insurance reuses the service-search title and adds typeService "strahovka";
                // unlike the other service branches, it never forwards the car.
                7 -> {
                    val addFixIntent = Intent(this, CreatePerformActivity::class.java)
                    addFixIntent.putExtra("title", getString(R.string.iwant_find_service))
                    addFixIntent.putExtra("type", "services")
                    addFixIntent.putExtra("typeService", "strahovka")
                    addFixIntent.putExtra("serviceType", "services")
                    addFixIntent.putExtra("action", "create")
                    startActivity(addFixIntent)
                }
                8 -> {
                    val checkPenaltyIntent = Intent(this, CheckPenaltyActivity::class.java)
                    checkPenaltyIntent.putExtra("iwant", true)
                    startActivity(checkPenaltyIntent)
                }
                9 -> {
                    val addCar = Intent(this, AddCarGarageActivity::class.java)
                    addCar.putExtra("type", "new")
                    startActivity(addCar)
                }
                10 -> startActivity(Intent(this, SNCreatePartsActivity::class.java))
            }
        }

        val sharedPreferences = PreferenceHelper.defaultPrefs(this)
        // Defaults to unchecked when no value has been saved.
        toggleButtonShowIwant.isChecked = sharedPreferences.getBoolean("iwant", false)
        Log.i("ShowIWant_1", toggleButtonShowIwant.isChecked.toString())

        buttonGetMainMenu.setOnClickListener {
            // Saves the toggle the same way onBackPressed does, then opens MainActivity without
            // finishing this activity.
            sharedPreferences.edit().putBoolean("iwant", toggleButtonShowIwant.isChecked).apply()
            startActivity(Intent(this, MainActivity::class.java))
        }
    }
}
