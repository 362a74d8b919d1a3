/*
 * Shows a bottom sheet where the user picks a road warning type from a fixed grid, can set a speed
 * limit and a direction, and hands the result to the host activity. getInstance packs the edit
 * flag into the arguments, plus the warning being edited when that flag is set. onViewCreated
 * reads them, fills the adapter and wires the controls. The selection lives in mCurrentSelected
 * and mPreviousSelected and the speed in mSpeed, and the confirm button reads all three. The host
 * must implement OnWarningSelectedListener, which gets either the finished item or a cancel
 * notice.
 */
package smf.kupiavto.mvp.radar

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlin.math.max
import kotlin.math.min

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R

class RadarWarningBottomFragment : BottomSheetDialogFragment() {

    private lateinit var mAdapter: WarningsAdapter
    private lateinit var mCallback: OnWarningSelectedListener
    private lateinit var mPoiResponse: PoiResponse
    /**
     * Speed limit shown in limitSpeed; the up and down buttons keep it within 10..120.
     */
    private var mSpeed: Int = 0
    /**
     * -1 in mCurrentSelected means nothing is picked yet, and the confirm button rejects that.
     * mPreviousSelected starts at -2 and is passed to onUpdateItem with each new position.
     */
    private var mPreviousSelected = -2
    private var mCurrentSelected = -1
    /**
     * Set only when the arguments carry the edit flag; mPoiResponse is then initialized and its
     * ids are copied onto the confirmed item.
     */
    private var isEditMode: Boolean = false

    /**
     * Contract the host activity must meet, checked in onAttach. onWarningUpdateCancel fires on a
     * back or outside cancel and on the tvCancel text.
     */
    interface OnWarningSelectedListener {
        fun onWarningSelected(poiResponse: PoiResponse)
        fun onWarningUpdateCancel()
    }

    companion object {
        private const val PARAM_CODE = "WarningItem"
        private const val PARAM_CODE_2 = "isEdit"

        /**
         * poiResponse is stored only when isEdit is true, and onViewCreated then requires it, so
         * edit mode needs a non-null warning.
         */
        fun getInstance(isEdit: Boolean, poiResponse: PoiResponse?): RadarWarningBottomFragment {
            val radarWarningBottomFragment = RadarWarningBottomFragment()
            val bundle = Bundle()
            bundle.putBoolean(PARAM_CODE_2, isEdit)
            if (isEdit) {
                bundle.putParcelable(PARAM_CODE, poiResponse)
            }
            radarWarningBottomFragment.setArguments(bundle)
            return radarWarningBottomFragment
        }
    }

    /**
     * Builds a new list on each call from application string resources, pairing each label and
     * icon with a type code. This order is the grid order and the index space used by
     * mCurrentSelected.
     */
    private fun getDefaults(): java.util.ArrayList<PoiResponse> {
        val items = arrayListOf<PoiResponse>()
        AvtoVseApplication.cx.resources.getString(R.string.a_statichnyy_radar).let {
            items.add(PoiResponse(it, R.drawable.ic_warning_camera, 1))
        }
        AvtoVseApplication.cx.resources.getString(R.string.kris_p).let {
            items.add(PoiResponse(it, R.drawable.ic_warning_krisp, 13))
        }
        AvtoVseApplication.cx.resources.getString(R.string.a_lezhachiy_politseyskiy).let {
            items.add(PoiResponse(it, R.drawable.ic_road_sign_1_17, 102))
        }
        AvtoVseApplication.cx.resources.getString(R.string.a_dtp).let {
            items.add(PoiResponse(it, R.drawable.ic_road_sign_3_20, 256))
        }
        AvtoVseApplication.cx.resources.getString(R.string.a_dorozhnye_raboty).let {
            items.add(PoiResponse(it, R.drawable.ic_warning_works, 257))
        }
        AvtoVseApplication.cx.resources.getString(R.string.a_yama).let {
            items.add(PoiResponse(it, R.drawable.ic_warning_gaps, 1000))
        }
        AvtoVseApplication.cx.resources.getString(R.string.a_nerabochiy_svetofor).let {
            items.add(PoiResponse(it, R.drawable.ic_warning_traff_light, 1001))
        }
        AvtoVseApplication.cx.resources.getString(R.string.a_otkrytyy_lyuk).let {
            items.add(PoiResponse(it, R.drawable.ic_warning_luke, 1002))
        }
        return items
    }

    /**
     * Returns the host activity, not the fragment's attached context; a null activity before
     * attach or after detach makes the cast throw.
     */
    override fun getContext(): Context  {
        return activity as AppCompatActivity
    }

    /**
     * Throws at attach time, naming the activity, if the host does not implement the listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mCallback = activity as OnWarningSelectedListener
        } catch (e: ClassCastException) {
            throw ClassCastException(getActivity().toString() + " must implement OnWarningSelectedListener.")
        }
    }

    /**
     * Runs when the sheet is cancelled by back press or an outside tap. dismiss() does not pass
     * through here, so tvCancel calls the listener itself.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        mCallback.onWarningUpdateCancel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_camera_warning, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getBoolean(PARAM_CODE_2, false).let {
            if (it!!) {
                val item: PoiResponse? = arguments?.getParcelable(PARAM_CODE)
                mPoiResponse = item!!
                isEditMode = true
            }
        }
        requireView().findViewById<Button>(R.id.btnAddWarning).text =
            context.getString(if (isEditMode) R.string.radar_add_warning else R.string.radar_add_warning_cancel)

        mAdapter = WarningsAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // A horizontal GridLayoutManager with span count 2 lays the tiles out in two rows that
        // scroll sideways.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // A tap makes that tile current and passes the new and old positions to the adapter. The
        // new position then becomes the previous one for the next tap.
        mAdapter.setOnClickListener { position, _ ->
            mCurrentSelected = position
            mAdapter.onUpdateItem(mCurrentSelected, mPreviousSelected)
            mPreviousSelected = mCurrentSelected
        }

        if (isEditMode) {
            val items = getDefaults()
            // Preselect the default entry matching the type of the edited warning
            for (i in items.indices) {
                val tmp = items[i];
                // If several defaults share the type, the last one wins. With no match,
                // mCurrentSelected stays -1 and confirm asks for a choice.
                if (tmp.type == mPoiResponse.type) {
                    tmp.isSelected = true
                    items[i] = tmp
                    mCurrentSelected = i
                    mPreviousSelected = i
                }
            }
            mAdapter.addItems(items)
            // A positive stored limit reopens the speed controls with that value, so a stored 60
            // shows 60 and the steppers move from there.
            if (mPoiResponse.speedLimit > 0) {
                requireView().findViewById<CheckBox>(R.id.checkBox).isChecked = true
                requireView().findViewById<RelativeLayout>(R.id.relativeLayout).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.down).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.up).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.limitSpeed).text = mPoiResponse.speedLimit.toString()
                mSpeed = mPoiResponse.speedLimit
            }
        } else {
            mAdapter.addItems(getDefaults())
        }

        // Checking always resets the limit to 40, even in edit mode. Unchecking only hides the
        // controls and leaves mSpeed, which confirm then ignores.
        requireView().findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                requireView().findViewById<RelativeLayout>(R.id.relativeLayout).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.down).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.up).visibility = View.VISIBLE
                mSpeed = 40
                requireView().findViewById<TextView>(R.id.limitSpeed).text = mSpeed.toString()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.relativeLayout).visibility = View.INVISIBLE
                requireView().findViewById<Button>(R.id.down).visibility = View.INVISIBLE
                requireView().findViewById<Button>(R.id.up).visibility = View.INVISIBLE
            }
        }

        requireView().findViewById<Button>(R.id.up).setOnClickListener {
            // Steps of 10, capped at 120: 40 becomes 50, 115 becomes 120 and 120 stays 120.
            mSpeed = min(mSpeed + 10, 120)
            requireView().findViewById<TextView>(R.id.limitSpeed).text = mSpeed.toString()
        }

        requireView().findViewById<Button>(R.id.down).setOnClickListener {
            // Steps of 10 with a floor of 10: 40 becomes 30, a stored 15 becomes 10 and 10 stays
            // 10.
            mSpeed = max(mSpeed - 10, 10)
            requireView().findViewById<TextView>(R.id.limitSpeed).text = mSpeed.toString()
        }

        requireView().findViewById<Button>(R.id.btnAddWarning).setOnClickListener {
            if (mCurrentSelected < 0) {
                Toast.makeText(
                    context, R.string.radar_warning_no_selected,
                    Toast.LENGTH_SHORT
                ).show()

                return@setOnClickListener
            }

            val item = mAdapter.getItem(mCurrentSelected)

            // rb1 maps to 1, while rb2 and no checked button (id -1) both map to 2.
            when (requireView().findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId) {
                R.id.rb1 -> item.directionType = 1
                R.id.rb2 -> item.directionType = 2
                else -> item.directionType = 2
            }

            // The limit is written only while the box is checked, so an unchecked box leaves the
            // item's speedLimit unchanged.
            if (requireView().findViewById<CheckBox>(R.id.checkBox).isChecked) {
                item.speedLimit = mSpeed
            }

            // Carries the edited warning's id, user and timestamps onto the chosen default, so the
            // listener gets that record with the new type, direction and limit.
            if (isEditMode) {
                item.objectId = mPoiResponse.objectId
                item.userId = mPoiResponse.userId
                item.createdAt = mPoiResponse.createdAt
                item.updatedAt = mPoiResponse.updatedAt
            }

            mCallback.onWarningSelected(item)
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            mCallback.onWarningUpdateCancel()
            dismiss()
        }
    }

    /**
     * Older overload kept alongside onAttach(Context); it assigns the same listener and throws the
     * same way when the activity lacks it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            mCallback = activity as OnWarningSelectedListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement OnWarningSelectedListener.")
        }
    }
}
