/*
 * Collects screen navigation and selection dialogs as companion functions, so callers need no
 * instance. Each toParts overload fills in defaults and hands off to the six-argument one, which
 * builds the intent for SNPartsListActivity. pickCarFromGarage and showPosts inflate the same
 * bottom-sheet layout and map its rows to activities, passing a vehicle category string as the
 * "carType" extra. The two pickCar functions report back through MyCallback: one from an
 * ElegantDialog prompt, the other from a bottom sheet listing cars read from the application's
 * garageDataRepository.
 */
package smf.kupiavto.mvp.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gurutouchlabs.kenneth.elegantdialog.ElegantActionListeners
import com.gurutouchlabs.kenneth.elegantdialog.ElegantDialog

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.Car
import smf.kupiavto.model.Generation
import smf.kupiavto.mvp.sn.views.CreateTabBarItem.BuyPartsActivity
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardActivity
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.sn.views.common.PickCarGarageAdapter
import smf.kupiavto.mvp.sn.views.parts.SNPartsListActivity
import smf.kupiavto.mvp.sn.views.posts.SNPostsListsActivity

class Navigator {
    companion object {

        /**
         * Выбор авто проверка
         * @property onPositive [MyCallback]
         * @property onNegative [MyCallback]
         */
        fun pickCar(mContext: Activity,
                    onPositive: MyCallback,
                    onNegative: MyCallback) {
            val dialog = ElegantDialog(mContext)
            // The dialog cannot be dismissed by tapping outside, so the user must press one of its
            // buttons or cancel it.
            dialog.setTitleIcon(mContext.getDrawable(R.drawable.ic_auto_car_dark_24dp)!!)
                .setCornerRadius(50f)
                .setCanceledOnTouchOutside(false)
                .setTitleHidden(false)
                .setElegantActionClickListener(object : ElegantActionListeners {
                    // The wiring is crossed: the dialog's positive button runs onNegative and its
                    // negative button runs onPositive. Each passes the listener object itself, not
                    // the dialog, to process.
                    override fun onPositiveListener(dialog: ElegantDialog) {
                        dialog.dismiss()
                        onNegative.process(this)
                    }

                    override fun onNegativeListener(dialog: ElegantDialog) {
                        dialog.dismiss()
                        onPositive.process(this)
                    }

                    override fun onCancelListener(dialog: DialogInterface) {
                        dialog.dismiss()
                    }

                    override fun onGotItListener(dialog: ElegantDialog) {
                        dialog.dismiss()
                    }
                })

            // Resources.getColor(int, Theme) exists only from API 23 (M), so on older devices the
            // top colour keeps the dialog's default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.setBackgroundTopColor(mContext.resources.getColor(R.color.greeen_darl, mContext.theme))
            }
            dialog.show()
            // Texts and button visibility are applied only after show() and only when
            // titleIconView is non-null. The other views are dereferenced with !!, so this block
            // assumes they are present whenever the title icon is.
            if (dialog.titleIconView!=null) {
                dialog.titleTextView!!.setText(AvtoVseApplication.cx.resources.getString(R.string.a_nastroyka_garazha))
                dialog.contentTextView!!.setText(AvtoVseApplication.cx.resources.getString(R.string.a_dobavite_vashe_avto_v_garazh_tak_my_mozhem_podbirati_interesnye_novosti_zapchasti_i_drugie_uslugi_imenno_dlya_vas))
                dialog.positiveButtonTextView!!.text =
                    AvtoVseApplication.cx.resources.getString(R.string.a_chuti_pozzhe)
                dialog.negativeButtonTextView!!.text =
                    AvtoVseApplication.cx.resources.getString(R.string.support_car_sklad)
                // Hiding both the got-it text and its button leaves only the positive and negative
                // actions.
                dialog.gotItButtonTextView!!.visibility = View.GONE
                dialog.gotItButton!!.visibility = View.GONE
            }
        }

        /**
         * Opens the parts list with no generation, car type or car, using the GENERATION parts
         * type.
         */
        fun toParts(context: Context, referrer: CommonFilterAdapter.Referrer) {
            toParts(context, referrer, null, null, null)
        }

        /**
         * Same as the referrer-only overload, but also passes the given generation.
         */
        fun toParts(requireContext: Context, main: CommonFilterAdapter.Referrer, tag: Generation) {
            toParts(requireContext, main, tag, null, null)
        }

        fun toParts(
            context: Context,
            referrer: CommonFilterAdapter.Referrer,
            carGeneration: Generation?,
            carType: String?,
            car: Car?
        ) {
            // When the caller gives no parts type, GENERATION is the default. The full overload
            // may still replace it with VIN when the car carries a usable VIN.
            toParts(context, referrer, carGeneration, carType, car, SNPartsListActivity.PartsType.GENERATION)
        }

        fun toParts(
            context: Context,
            referrer: CommonFilterAdapter.Referrer,
            carGeneration: Generation?,
            carType: String?,
            car: Car?,
            partsType: SNPartsListActivity.PartsType
        ) {
            // Always-present extras are "partsType" and "referrer". The generation, carType and
            // car extras are added only when their arguments are non-null, so the receiving
            // activity must handle their absence.
            val intent = Intent(context, SNPartsListActivity::class.java)
            intent.putExtra("partsType", partsType)
            intent.putExtra("referrer", referrer)
            if (carGeneration != null) {
                intent.putExtra("generation", carGeneration)
            }
            if (carType != null) {
                intent.putExtra("carType", carType)
            }
            if (car != null) {
                intent.putExtra("car", car)
                // "vin" is written whenever a car is given, even when car.vin is null.
                intent.putExtra("vin", car.vin)
                // A second putExtra with the same key replaces the earlier "partsType". A
                // 17-character, non-blank VIN switches the list to VIN mode. A 16-character VIN,
                // or a blank one, keeps the caller's partsType.
                if (car.vin != null && car.vin.isNotBlank() && car.vin.length == 17) {
                    intent.putExtra("partsType", SNPartsListActivity.PartsType.VIN)
                }
            }
            context.startActivity(intent)
        }

        /**
         * Отобразить страницу Гаража
         * @property context [Context]
         * @property layoutInflater [LayoutInflater]
         */
        fun pickCarFromGarage(
            context: Context,
            carType: String,
            layoutInflater: LayoutInflater
        ) {
            // The sheet is built, wired and then shown at the end. Every row handler dismisses it
            // after starting its activity.
            val dialogView = BottomSheetDialog(context)
            val bottomSheetView: View =
                layoutInflater.inflate(R.layout.activity_post_types, null)
            dialogView.setContentView(
                bottomSheetView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            bottomSheetView.findViewById<TextView>(R.id.toolbar_title).text =
                AvtoVseApplication.cx.resources.getString(R.string.choose_auto)
            bottomSheetView.findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
                dialogView.dismiss()
            }
            // The three vehicle rows open SNPostsListsActivity and differ only in the "carType"
            // string they pass: AUTOMOBILE, COMMERCIAL or MOTORBIKE.
            bottomSheetView.findViewById<LinearLayout>(R.id.linearLayoutAuto)
                .setOnClickListener {
                    val mIntent =
                        Intent(context, SNPostsListsActivity::class.java)
                    mIntent.putExtra("carType", "AUTOMOBILE")
                    context.startActivity(mIntent)
                    dialogView.dismiss()
                }
            bottomSheetView.findViewById<LinearLayout>(R.id.linearLayoutCommercial)
                .setOnClickListener {
                    val mIntent = Intent(context, SNPostsListsActivity::class.java)
                    mIntent.putExtra("carType", "COMMERCIAL")
                    context.startActivity(mIntent)
                    dialogView.dismiss()
                }

            bottomSheetView.findViewById<LinearLayout>(R.id.linearLayoutMoto).setOnClickListener {
                val mIntent = Intent(context, SNPostsListsActivity::class.java)
                mIntent.putExtra("carType", "MOTORBIKE")
                context.startActivity(mIntent)
                dialogView.dismiss()
            }
            // The parts row opens SNPartsListActivity with no extras at all, unlike toParts, which
            // always sets "partsType" and "referrer".
            bottomSheetView.findViewById<LinearLayout>(R.id.linearLayoutViewParts)
                .setOnClickListener {
                    val mIntent = Intent(context, SNPartsListActivity::class.java)
                    context.startActivity(mIntent)
                    dialogView.dismiss()
                }

            dialogView.show()
        }

        /**
         * Отобразить страницу типов публикаций
         * @property context [Context]
         * @property layoutInflater [LayoutInflater]
         */
        fun showPosts(
            context: Context,
            layoutInflater: LayoutInflater
        ) {
            // Uses the same layout and the same three vehicle rows as pickCarFromGarage. Only the
            // title and the parts row target differ.
            val dialogView = BottomSheetDialog(context)
            val bottomSheetView: View =
                layoutInflater.inflate(R.layout.activity_post_types, null)
            dialogView.setContentView(
                bottomSheetView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            bottomSheetView.findViewById<TextView>(R.id.toolbar_title).text =
                AvtoVseApplication.cx.resources.getString(R.string.posts)
            bottomSheetView.findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
                dialogView.dismiss()
            }
            bottomSheetView.findViewById<LinearLayout>(R.id.linearLayoutAuto)
                .setOnClickListener {
                    val mIntent =
                        Intent(context, SNPostsListsActivity::class.java)
                    mIntent.putExtra("carType", "AUTOMOBILE")
                    context.startActivity(mIntent)
                    dialogView.dismiss()
                }
            bottomSheetView.findViewById<LinearLayout>(R.id.linearLayoutCommercial)
                .setOnClickListener {
                    val mIntent = Intent(context, SNPostsListsActivity::class.java)
                    mIntent.putExtra("carType", "COMMERCIAL")
                    context.startActivity(mIntent)
                    dialogView.dismiss()
                }

            bottomSheetView.findViewById<LinearLayout>(R.id.linearLayoutMoto).setOnClickListener {
                val mIntent = Intent(context, SNPostsListsActivity::class.java)
                mIntent.putExtra("carType", "MOTORBIKE")
                context.startActivity(mIntent)
                dialogView.dismiss()
            }
            bottomSheetView.findViewById<LinearLayout>(R.id.linearLayoutViewParts)
                .setOnClickListener {
                    // Here the parts row leads to BuyPartsActivity instead of the parts list.
                    val mIntent = Intent(context, BuyPartsActivity::class.java)
                    context.startActivity(mIntent)
                    dialogView.dismiss()
                }

            dialogView.show()
        }

        /**
         * A null searchText leaves out the "questionText" extra rather than sending an empty one.
         */
        fun toCreateQuestionPost(context: Context, searchText: String?) {
            val intent = Intent(context, CreateCarQuestionWizardActivity::class.java)
            if (searchText != null) intent.putExtra("questionText", searchText)
            context.startActivity(intent)
        }

        /**
         * Показать поста выбора авто.
         * @property context [Context]
         * @property layoutInflater [LayoutInflater]
         */
        fun pickCar(
            context: Activity,
            layoutInflater: LayoutInflater,
            onComplete: MyCallback,
            carType: String?
        ) {
            // The sheet is shown only after the garage list is filtered and found non-empty.
            // Otherwise it is never displayed.
            val dialogView = BottomSheetDialog(context)
            val bottomSheetView: View =
                layoutInflater.inflate(R.layout.activity_pick_car_garage, null)
            dialogView.setContentView(
                bottomSheetView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            bottomSheetView.findViewById<TextView>(R.id.toolbar_title).text = AvtoVseApplication.cx.resources.getString(R.string.choose_car)

            // The title defaults to choose_car. Only the exact strings "COMMERCIAL" and
            // "MOTORBIKE" replace it; any other non-null type keeps the default.
            if (carType != null) {
                val TYPE_ = carType
                if (TYPE_ == "COMMERCIAL") {
                    bottomSheetView.findViewById<TextView>(R.id.toolbar_title).text =
                        AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_transport_iz_garazha)
                } else if (TYPE_ == "MOTORBIKE") {
                    bottomSheetView.findViewById<TextView>(R.id.toolbar_title).text =
                        AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_moto_iz_garazha)
                }
            }
            bottomSheetView.findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
                dialogView.dismiss()
            }


            bottomSheetView.findViewById<RecyclerView>(R.id.recyclerViewPickCar).layoutManager =
                LinearLayoutManagerWithSmoothScroller(
                    context,
                    RecyclerView.VERTICAL,
                    false
                )

            // On selection the adapter's lambda closes the sheet first and then forwards the
            // chosen value to onComplete.
            val adapter = PickCarGarageAdapter(context, {
                dialogView.dismiss()
                onComplete.process(it)
            }, carType)

            bottomSheetView.findViewById<RecyclerView>(R.id.recyclerViewPickCar).adapter = adapter
            val app = context.application as AvtoVseApplication
            // The current value of the repository's cars is read once. If it is null, the let
            // block is skipped: no sheet appears and onComplete is never called.
            val carsL = app.garageDataRepository.cars.value
            carsL?.let {
                val cars: List<Car>
                // Only cars with a non-empty code are offered. With a carType, the car's brand
                // type must also equal it exactly. For example, carType "MOTORBIKE" with a garage
                // of one motorbike with code and one automobile lists just the motorbike.
                if (carType != null) {
                    cars = it.filter {
                        it.model.brand.type == carType && it.code.isNotEmpty()
                    }
                } else cars = it.filter { it.code.isNotEmpty() }

                adapter.lists = cars
                // No suitable cars in the garage: finish with an empty car instead of showing the sheet
                if (adapter.lists.isEmpty()) {
                    dialogView.dismiss()
                    // Callers receive a default-constructed Car here, so they must tell it apart
                    // from a real selection.
                    onComplete.process(Car())
                } else {
                    // The adapter is notified explicitly after lists is assigned, before the sheet
                    // becomes visible.
                    adapter.notifyDataSetChanged()
                    dialogView.show()

                }
            }
        }
    }

}
