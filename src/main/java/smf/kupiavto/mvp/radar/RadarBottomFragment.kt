/*
 * Shows a bottom sheet with the details of one radar marker and lets the user act on it through a
 * remote API. getInstance packs the marker and an auto-close flag into the arguments.
 * onViewCreated reads them, chooses the buttons by comparing the marker's owner with the stored
 * user id, fills in the icon and texts by marker type, and may start a five-second timer. Owners
 * can remove or edit the marker, and others can vote once; the object ids they have voted on are
 * kept in shared preferences under "voted_cameras". Results go back to the host activity through
 * OnWarningEditListener, which onAttach requires the activity to implement.
 */
package smf.kupiavto.mvp.radar

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.MessageFormat
import java.util.HashSet

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.utils.CommonUtils

/**
 * Bottom sheet for one marker. It must be created through getInstance so that the arguments read
 * in onViewCreated exist.
 */
class RadarBottomFragment : BottomSheetDialogFragment() {

    /**
     * True when the sheet should close itself after five seconds; copied from the arguments in
     * onViewCreated.
     */
    private var isTimeLimited = false
    /**
     * The marker shown. It is set in onViewCreated and read by every click handler, network
     * callback and onDismiss.
     */
    private lateinit var mPoiResponse: PoiResponse
    /**
     * Auto-close timer. It is built in onViewCreated even when it is not started, so onDismiss can
     * cancel it without checking.
     */
    private lateinit var mCountDownTimer: CountDownTimer

    /**
     * Returns the host activity, so the preference and toast calls in this class use it as their
     * context.
     */
    override fun getContext(): Context = activity as AppCompatActivity

    // для передачи данных обратно в активность
    private lateinit var mCallback: OnWarningEditListener

    /**
     * Implemented by the host activity. onBSClosed receives the objectId of the marker whose sheet
     * is closing; the other two receive the whole marker.
     */
    interface OnWarningEditListener {
        fun onEditWarning(poiResponse: PoiResponse)
        fun onRemoveWarning(poiResponse: PoiResponse)
        fun onBSClosed(objectId: String)
    }

    /**
     * Binds the callback at attach time, so a host that does not implement the listener fails here
     * with a ClassCastException instead of later on a click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mCallback = activity as OnWarningEditListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement OnWarningSelectedListener.")
        }
    }

    /**
     * Same cast and error for the Activity overload.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            mCallback = activity as OnWarningEditListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement OnWarningSelectedListener.")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_camera_info, container, false)
    }

    /**
     * Stops a pending auto-close before the sheet goes, then reports the marker id as closed. Each
     * dismiss() call in this class ends up here, so the activity also gets onBSClosed from here,
     * in addition to the handlers that call it before dismissing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        mCountDownTimer.cancel()
        mCallback.onBSClosed(mPoiResponse.objectId)
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // Clears dimming on the host window so the screen behind the sheet stays undimmed. This is
        // skipped when the view's context is not an Activity.
        if (view.context is Activity) {
            (view.context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        //region добавляем элементы вьюхи
        mPoiResponse = arguments?.getParcelable(PARAM_OBJECT)!!
        // Both reads depend on arguments set by getInstance; with no arguments at all, the !!
        // throws.
        isTimeLimited = arguments?.getBoolean(PARAM_TIMER)!!
        var userOwner = false
        val prefs = PreferenceHelper.defaultPrefs(getContext())
        // Stored user id, 0 when none is stored. It is compared with the marker's userId to decide
        // ownership.
        val userId = prefs.getInt("userid", 0)

        //Проверяем, относится ли метка к пользователю
        if (mPoiResponse.userId == userId) {
            // если метка относится к пользователю, выодим кнопки "убрать метку" и "исправить"
            requireView().findViewById<Button>(R.id.btnAction1)
                .setText(getString(R.string.radar_warning_remove))
            requireView().findViewById<Button>(R.id.btnAction2)
                .setText(getString(R.string.radar_warning_edit))
            // Edit hands the marker to the activity, reports closure, then dismisses.
            requireView().findViewById<Button>(R.id.btnAction2).setOnClickListener {
                        mCallback.onEditWarning(mPoiResponse)
                        mCallback.onBSClosed(mPoiResponse.objectId)
                        this.dismiss()
                    }
            // Remove goes through the API, and the sheet closes only when the request completes or
            // fails.
            requireView().findViewById<Button>(R.id.btnAction1).setOnClickListener { removeWarning(mPoiResponse) }
            // Marks the owner case so the voting block below is skipped and the handlers set here
            // are kept.
            userOwner = true
        } else {
            // выводим кнопки "подтвердить" и "неактуально"
            requireView().findViewById<Button>(R.id.btnAction1)
                .setText(getString(R.string.radar_warning_confirm))
            requireView().findViewById<Button>(R.id.btnAction2)
                .setText(getString(R.string.radar_warning_non_relevant))
        }

        // кнопки "подтвердить" и "неактуально" если польователь уже голосовал, их выключить
        var drawable: Drawable

        if (!userOwner) {
            // Defaults to an empty set when the key is missing, so a user who has never voted sees
            // both buttons enabled.
            val votedCamsSet = prefs.getStringSet("voted_cameras", HashSet())

            // The stored set holds objectIds already voted on. A match disables both buttons,
            // shows the already-voted text and attaches no handler.
            if (votedCamsSet!!.contains(mPoiResponse.objectId)) {
                requireView().findViewById<Button>(R.id.btnAction1).isEnabled = false
                requireView().findViewById<Button>(R.id.btnAction2).isEnabled = false
                requireView().findViewById<TextView>(R.id.tvAlreadyVoted).visibility =
                    View.VISIBLE
            } else {
                // Confirm sends an up-vote (isDown false).
                requireView().findViewById<Button>(R.id.btnAction1).setOnClickListener {
                    voteWarning(
                        mPoiResponse,
                        false
                    )
                }
                // Non-relevant sends a down-vote (isDown true), which on success also removes the
                // marker in the activity.
                requireView().findViewById<Button>(R.id.btnAction2).setOnClickListener {
                    voteWarning(
                        mPoiResponse,
                        true
                    )
                }
            }
        }
        //region Images

        drawable = ContextCompat.getDrawable(
            view.context,
            R.drawable.ic_camera_marker
        )!!
        // Chooses the icon and the text by marker type. For types 1 and 13, a speedLimit of 60
        // gives the camera info string, a line break, "60", a space and the km/h string. Types 102
        // to 1002 show dangerDescription, and 1003 shows a fixed string. Any other type keeps the
        // default camera icon and the layout's own text.
        when (mPoiResponse.type) {
            1 -> {
                drawable = ContextCompat.getDrawable(
                    view.context,
                    R.drawable.ic_warning_camera
                )!!
                requireView().findViewById<TextView>(R.id.tvSpeedLimit).text =
                    resources.getString(R.string.radar_camera_info)
                        .toString() + "\n" + mPoiResponse.speedLimit + " " + AvtoVseApplication.cx.resources.getString(
                        R.string.km_h
                    )
            }
            13 -> {
                drawable = ContextCompat.getDrawable(
                    view.context,
                    R.drawable.ic_warning_krisp
                )!!
                requireView().findViewById<TextView>(R.id.tvSpeedLimit).text =
                    resources.getString(R.string.radar_camera_info)
                        .toString() + "\n" + mPoiResponse.speedLimit + " " + AvtoVseApplication.cx.resources.getString(
                        R.string.km_h
                    )
            }
            102 -> {
                drawable = ContextCompat.getDrawable(
                    view.context,
                    R.drawable.ic_road_sign_1_17
                )!!
                requireView().findViewById<TextView>(R.id.tvSpeedLimit).text =
                    mPoiResponse.dangerDescription
            }
            256 -> {
                drawable = ContextCompat.getDrawable(
                    view.context,
                    R.drawable.ic_road_sign_3_20
                )!!
                requireView().findViewById<TextView>(R.id.tvSpeedLimit).text =
                    mPoiResponse.dangerDescription
            }
            257 -> {
                drawable = ContextCompat.getDrawable(
                    view.context,
                    R.drawable.ic_warning_works
                )!!
                requireView().findViewById<TextView>(R.id.tvSpeedLimit).text =
                    mPoiResponse.dangerDescription
            }
            1000 -> {
                drawable = ContextCompat.getDrawable(
                    view.context,
                    R.drawable.ic_warning_gaps
                )!!
                requireView().findViewById<TextView>(R.id.tvSpeedLimit).text =
                    mPoiResponse.dangerDescription
            }
            1001 -> {
                drawable = ContextCompat.getDrawable(
                    view.context,
                    R.drawable.ic_warning_traff_light
                )!!
                requireView().findViewById<TextView>(R.id.tvSpeedLimit).text =
                    mPoiResponse.dangerDescription
            }
            1002 -> {
                drawable = ContextCompat.getDrawable(
                    view.context,
                    R.drawable.ic_warning_luke
                )!!
                requireView().findViewById<TextView>(R.id.tvSpeedLimit).text =
                    mPoiResponse.dangerDescription
            }
            1003 -> {
                drawable = ContextCompat.getDrawable(
                    view.context,
                    R.drawable.ic_warning_sergek
                )!!
                requireView().findViewById<TextView>(R.id.tvSpeedLimit).text =
                    AvtoVseApplication.cx.resources.getString(R.string.a_sergek)
            }
        }

        // Formats updatedAt with CommonUtils.convertTime and inserts it into the resource pattern
        // through MessageFormat.
        requireView().findViewById<TextView>(R.id.tvTimestamp).text =
            MessageFormat.format(
                AvtoVseApplication.cx.resources.getString(R.string.a_obnovlen_commonutilsconverttimempoiresponseupdatedat), CommonUtils.convertTime(
                    mPoiResponse.updatedAt
                )
            )
        // Glide loads the chosen drawable into the type image, tied to this view's lifecycle.
        Glide.with(view).load(drawable).into(requireView().findViewById<ImageView>(R.id.imgType))

        //endregion
        //endregion

        mCountDownTimer = object : CountDownTimer(5000, 1000) {
            // Ticks are ignored; only the end matters, 5000 ms after start.
            override fun onTick(l: Long) {}

            // Closes the sheet if its dialog still exists, and drops any exception thrown by
            // dismiss.
            override fun onFinish() {
                if (dialog != null)
                    try {
                        this@RadarBottomFragment.dismiss()
                    } catch (e: Exception) {
                    }
            }
        }
        // The timer starts only for sheets created with isLimited true.
        if (isTimeLimited) {
            mCountDownTimer.start()
        }
    }

    /**
     * Sends {"command":"radar_delete","params":{"objectId":...}} for the marker. params is filled
     * after it has been put in, which still works because the outer object keeps a reference to
     * it.
     */
    private fun removeWarning(poiResponse: PoiResponse) {
        val jsonCommand = JSONObject()
        val params = JSONObject()
        try {
            jsonCommand.put("command", "radar_delete")
            jsonCommand.put("params", params)
            params.put("objectId", poiResponse.objectId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val command = jsonCommand.toString()

        (AvtoVseApplication).api
            .updateWarning(command)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (!isAdded) return@subscribe
                // Only status 200 counts as removed: the toast is shown and the activity drops the
                // marker. Responses that arrive after the fragment is detached are ignored by the
                // isAdded check.
                if (response.status == 200) {
                    Toast.makeText(
                        context,
                        AvtoVseApplication.cx.resources.getString(R.string.a_marker_uspeshno_udalen),
                        Toast.LENGTH_SHORT
                    ).show()
                    mCallback.onRemoveWarning(mPoiResponse)
                }
                // Closure is reported and the sheet dismissed for every response, whatever the
                // status.
                mCallback.onBSClosed(mPoiResponse.objectId)
                this.dismiss()
            }, { e ->
                if (!isAdded) return@subscribe
                // We need to dismiss this bottom sheet anyway
                mCallback.onBSClosed(mPoiResponse.objectId)
                this.dismiss()
            })
    }

    /**
     * Adds objectId to the stored voted set so the next sheet for this marker shows the vote as
     * done. The copy is written back with apply, which saves asynchronously.
     */
    private fun saveSet(objectId: String) {
        //Commit what we did
        val prefs = PreferenceHelper.defaultPrefs(getContext())
        // копия: набор из getStringSet менять нельзя, иначе изменения не сохранятся
        val newSet = prefs.getStringSet("voted_cameras", HashSet())?.let { HashSet(it) }

        newSet?.add(objectId)
        prefs.edit()
            .putStringSet(
                "voted_cameras",
                newSet
            )
            .apply()
    }

    /**
     * Создаёт JSON запрос, затем передаёт запрос на апи, дожидаемся
     * ответа от сервера
     *
     * @param poiResponse
     */
    private fun voteWarning(poiResponse: PoiResponse, isDown: Boolean) {
        // Builds {"command":"radar_voteUp" or "radar_voteDown","params":{"objectId":...}}, with
        // isDown choosing the command.
        val jsonCommand = JSONObject()
        val params = JSONObject()
        try {
            if (isDown)
                jsonCommand.put(
                    "command",
                    "radar_voteDown"
                )
            else
                jsonCommand.put("command", "radar_voteUp")
            jsonCommand.put("params", params)
            params.put("objectId", poiResponse.objectId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val command = jsonCommand.toString()

        (AvtoVseApplication).api
            .voteWarnings(command)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (!isAdded) return@subscribe
                // On 200 the vote counts: a thank-you toast is shown, a down-vote also removes the
                // marker in the activity, and the id is saved. Any other status shows a different
                // message and also saves the id, so the buttons stay disabled on the next open
                // either way.
                if (response.status == 200) {
                    Toast.makeText(
                        context,
                        AvtoVseApplication.cx.resources.getString(R.string.a_spasibo_za_vash_otzyv),
                        Toast.LENGTH_SHORT
                    ).show()
                    if (isDown)
                        mCallback.onRemoveWarning(mPoiResponse)
                    saveSet(mPoiResponse.objectId)
                } else {
                    Toast.makeText(
                        context,
                        AvtoVseApplication.cx.resources.getString(R.string.a_vy_uzhe_golosovali_za_etu_tochku),
                        Toast.LENGTH_SHORT
                    ).show()
                    saveSet(mPoiResponse.objectId)
                }

                // Both the response and the error paths report closure and dismiss. The error path
                // does so without saving the vote, so the buttons are still enabled next time.
                mCallback.onBSClosed(mPoiResponse.objectId)
                this.dismiss()
            }, { e ->
                if (!isAdded) return@subscribe
                // We need to dismiss this bottom sheet anyway
                mCallback.onBSClosed(mPoiResponse.objectId)
                this.dismiss()
            })
    }

    companion object {

        /**
         * Argument keys shared by getInstance and onViewCreated.
         */
        private const val PARAM_OBJECT = "WarningItemInfo"
        private const val PARAM_TIMER = "isLimited"

        /**
         * Builds the sheet with both arguments onViewCreated reads. isLimited turns on the
         * five-second auto-close.
         */
        fun getInstance(poiResponse: PoiResponse, isLimited: Boolean): RadarBottomFragment {

            val radarBottomFragment = RadarBottomFragment()
            val arg = Bundle()
            arg.putParcelable(PARAM_OBJECT, poiResponse)
            arg.putBoolean(PARAM_TIMER, isLimited)
            radarBottomFragment.arguments = arg
            return radarBottomFragment
        }
    }

}
