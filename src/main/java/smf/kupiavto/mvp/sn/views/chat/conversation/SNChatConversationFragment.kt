/*
 * Shows one chat conversation: it reads the conversation from the fragment arguments, fills the
 * header, and waits for the signed-in profile before load attaches the message list to the view
 * model. Presence comes from a socket "getStatus" call. Its reply goes into the repository's
 * currentProfile LiveData, and an observer turns that into the subtitle text. Typed text and
 * picked images both go through sendMessage, which emits over the websocket when it is connected
 * and otherwise sends through the view model. triggerHud shows and hides one shared progress HUD
 * around loading, uploads and the block and clear actions.
 */
package smf.kupiavto.mvp.sn.views.chat.conversation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fxn.pix.Pix
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kaopiz.kprogresshud.KProgressHUD

import io.socket.client.Ack

import java.io.File
import java.text.MessageFormat
import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.mvp.sn.common.ImagePickerHelper
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.common.setupAuthGuard
import smf.kupiavto.mvp.sn.models.ChatConversation
import smf.kupiavto.mvp.sn.models.ChatObject
import smf.kupiavto.mvp.sn.models.ChatObjectType
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SendMessageModel
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity

/**
 * Acts as the adapter's listener, so the message list can ask it for more pages through loadMore.
 */
class SNChatConversationFragment : SNBaseFragment(), SNChatConversationAdapter.Listener {
    /**
     * Created on first use by triggerHud and reused after that, so there is only one HUD per
     * fragment.
     */
    lateinit var hud: KProgressHUD
    private lateinit var layManager : LinearLayoutManager
    /**
     * Stays 0 until load reads the stored "userid" preference, which happens only after the
     * profile arrives.
     */
    var userId = 0
    private lateinit var adapter: SNChatConversationAdapter
    private lateinit var mViewModel: SNChatConversationViewModel
    private lateinit var imagePicker: ImagePickerHelper
    /**
     * Set only in configureViews, from the "conversation" argument. The dialog, header, photo and
     * sendMessage handlers all read it, so the fragment needs that argument.
     */
    lateinit var conversation: ChatConversation

    companion object {
        /**
         * Sets no arguments; the caller must add a serialized ChatConversation under
         * "conversation" before the view is created.
         */
        fun newInstance(): SNChatConversationFragment {
            return SNChatConversationFragment()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            AvtoVseApplication.REQUEST_CODE_IMAGE -> {
                if(resultCode == Activity.RESULT_OK){
                    when(requestCode){
                        AvtoVseApplication.REQUEST_CODE_IMAGE ->{
                            data?.run {
                                val application = requireActivity().application as AvtoVseApplication
                                // Turns each picked file path into a file Uri. If the result extra
                                // is missing, the list is empty and nothing is uploaded.
                                val list = getStringArrayListExtra(Pix.IMAGE_RESULTS)?.toList()?.map {
                                    val file = File(it)
                                    Uri.fromFile(file)
                                } ?: arrayListOf()
                                val uploadCount = list.size
                                var at = 0
                                triggerHud(true, AvtoVseApplication.cx.resources.getString(R.string.a_zagruzhaem_fotografiyu))
                                for ((index,media) in list.withIndex()){
                                    // The uploads run asynchronously and each finishes on its own.
                                    // Each successful upload sends one IMAGE message whose body is
                                    // the Gson JSON of the upload result.
                                    application.feedPostDataRepository.uploadImage(media, requireActivity()).addOnSuccessListener {
                                        val json = Gson().toJson(it)
                                        sendMessage(json, ChatObjectType.IMAGE, "image/jpeg")
                                        triggerHud(false)
                                    }
                                    at+=1
                                    if (at == uploadCount){
                                        triggerHud(false)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    lateinit var currentProfile: ProfileData
    fun configureViews(){
        val application = requireActivity().application as  AvtoVseApplication
        // The more-actions button is made visible here; its dialog offers "block user" as the
        // positive button and "delete chat" as the negative one.
        requireView().findViewById<ImageView>(R.id.chatMoreActions).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.chatMoreActions).setOnClickListener {
            val settings = android.app.AlertDialog.Builder(activity)
                .setTitle(AvtoVseApplication.cx.resources.getString(R.string.settings))
                .setCancelable(true)
                .setPositiveButton(AvtoVseApplication.cx.resources.getString(R.string.block_user)) { dialog, id ->
                    dialog.dismiss()
                    triggerHud(true)
                    // Blocks by conversation.id. On success the host activity closes; on failure
                    // the HUD is hidden and the error message is shown as a toast.
                    application.chatDataRepository.blockUser(conversation.id).addOnSuccessListener {
                        triggerHud(false)
                        activity?.finish()
                    }.addOnFailureListener {
                        triggerHud(false)
                        BaseActivity.showToast(requireContext(), it.message)
                    }
                }
                .setNegativeButton(AvtoVseApplication.cx.resources.getString(R.string.delete_chat)) { dialog, id ->
                    dialog.dismiss()
                    triggerHud(true)
                    // Clears the chat by conversation.id, with the same finish-on-success and
                    // toast-on-failure handling as the block action.
                    application.chatDataRepository.clearChat(conversation.id).addOnSuccessListener {
                        triggerHud(false)
                        activity?.finish()
                    }.addOnFailureListener {
                        triggerHud(false)
                        BaseActivity.showToast(requireContext(), it.message)
                    }
                }
            settings.create().show()
        }
            // Everything that depends on the conversation or the profile is set up only when the
            // argument is present. The HUD shown here is hidden at the end of the profile
            // observer.
            if (arguments != null && requireArguments().containsKey("conversation")){
                triggerHud(true)
                conversation = requireArguments().getSerializable("conversation") as ChatConversation
                requireView().findViewById<ImageView>(R.id.photo).loadUserPhoto(conversation.icon?.big)
                getView()?.findViewById<TextView>(R.id.chatTitle)?.text = conversation.title
                getView()?.findViewById<TextView>(R.id.chatSubtitle)?.text = ""
                requireView().findViewById<ImageView>(R.id.back_image).setOnClickListener {
                    activity?.finish()
                }
                setupAuthGuard(this
                ) { profileLiveData ->
                    profileLiveData.observe(viewLifecycleOwner){
                        // Works on a copy, so setting me and canSubscribe does not change the
                        // object held by the LiveData.
                        currentProfile = it.copy()
                        currentProfile.me = true
                        currentProfile.canSubscribe = false
                        // Must run before the status request below, because load sets userId. The
                        // participant filter needs it to exclude the current user instead of
                        // comparing with 0.
                        load(currentProfile)
                        val jsonObject = JsonObject()
                        // Asks about the first participant whose id differs from userId. first()
                        // throws if the conversation lists no other participant.
                        jsonObject.addProperty("profile_id", conversation.participant_ids.filter { it != userId.toLong() }.first())
                        val toJson = Gson().toJson(jsonObject)
                        val getStatusJson = JSONObject(toJson)
                        // Ask the server whether the other participant is online
                        application.webSocket.emit("getStatus", getStatusJson, Ack {

                            // The ack arrives on the socket's thread. LiveData.value may only be
                            // set on the main thread, so the update is posted to the UI thread.
                            activity?.runOnUiThread {
                                var profileData = ProfileData(id = conversation.participant_ids.filter { it != userId.toLong() }.first())
                                // Expects the first ack argument to be a JSON string. "isOnline"
                                // is read without a check, while "last_activity_timestamp" is
                                // copied only when present; otherwise the ProfileData default is
                                // kept.
                                val jsonElement = JsonParser.parseString(it[0] as String)
                                profileData.isOnline = jsonElement.asJsonObject.get("isOnline").asBoolean
                                if(jsonElement.asJsonObject.has("last_activity_timestamp")){
                                    profileData.last_activity_timestamp =jsonElement.asJsonObject.get("last_activity_timestamp").asLong
                                }
                                application.chatDataRepository.currentProfile.value =profileData
                            }

                        })
                        // Renders presence whenever the repository value changes, whether it comes
                        // from the getStatus reply above or from other code that sets the same
                        // LiveData.
                        application.chatDataRepository.currentProfile.observe(viewLifecycleOwner){
                            val isOnline = it.isOnline
                            val last_timestamp = it.last_activity_timestamp
                            getView()?.findViewById<TextView>(R.id.chatSubtitle)?.visibility = View.VISIBLE
                            if (isOnline){
                                getView()?.findViewById<TextView>(R.id.chatSubtitle)?.text = AvtoVseApplication.cx.resources.getString(R.string.a_onlayn)
                            }else{
                                val conversationCal = Calendar.getInstance()
                                conversationCal.timeInMillis = last_timestamp
                                val calendar = Calendar.getInstance()
                                // Compares only the day of the year of now and of the last
                                // activity. For example, now on day 150 and a last activity on day
                                // 150 at 09:05 gives the "today at" text with "09:05".
                                if (calendar[Calendar.DAY_OF_YEAR] == conversationCal[Calendar.DAY_OF_YEAR]) {
                                    val sdf = SimpleDateFormat("HH:mm")
                                    val time = sdf.format(conversationCal.time)
                                    getView()?.findViewById<TextView>(R.id.chatSubtitle)?.text =
                                        MessageFormat.format(
                                            AvtoVseApplication.cx.resources.getString(R.string.a_posledniy_raz_byla_segodnya_v_timestr),
                                            time
                                        )
                                }
                                else if (calendar[Calendar.DAY_OF_YEAR] - 1 == conversationCal[Calendar.DAY_OF_YEAR]) {
                                    // Reached when the last activity is exactly one day-of-year
                                    // earlier. For example, day 149 when now is day 150 gives the
                                    // "yesterday at" text with an HH:mm time.
                                    val sdf = SimpleDateFormat("HH:mm")
                                    val time = sdf.format(conversationCal.time)
                                    getView()?.findViewById<TextView>(R.id.chatSubtitle)?.text =
                                        MessageFormat.format(
                                            AvtoVseApplication.cx.resources.getString(R.string.a_posledniy_raz_byla_vchera_v_timestr),
                                            time
                                        )
                                }
                                else {
                                    // In any other case the date pattern comes from a string
                                    // resource, so the full date format can differ by locale.
                                    val pattern = AvtoVseApplication.cx.resources.getString(R.string.a_ddmmyyyy_v_hhmm)
                                    val simpleDateFormat = SimpleDateFormat(pattern)
                                    val time = simpleDateFormat.format(conversationCal.time)
                                    getView()?.findViewById<TextView>(R.id.chatSubtitle)?.text =
                                        MessageFormat.format(
                                            AvtoVseApplication.cx.resources.getString(R.string.a_posledniy_raz_timestr),
                                            time
                                        )
                                }
                            }
                        }
                        triggerHud(false)

                    }
                }
            }


        // When the list shrinks (e.g. keyboard opens), scroll back to the newest message
        getView()?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewChatMessages)?.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                // The scroll is posted 100 ms later so that it runs after the current layout pass.
                // Position 0 is the bottom of the reversed list.
                getView()?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewChatMessages)?.postDelayed({
                    getView()?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewChatMessages)?.smoothScrollToPosition(0)
                }, 100)
            }
        }
        getView()?.findViewById<ImageView>(R.id.sendButton)?.setOnClickListener {
            // The message field's text is sent as a text/plain TEXT message. sendMessage ignores
            // blank input, so an empty field sends nothing.
            sendMessage(getView()?.findViewById<EditText>(R.id.messageField)?.text.toString(), ChatObjectType.TEXT, "text/plain")
        }
        getView()?.findViewById<ImageView>(R.id.pickImage)?.setOnClickListener {
            // imagePicker is assigned in onViewCreated after configureViews returns. This lambda
            // reads it only when clicked, so it is set by then.
            imagePicker.pickImage(true)
        }

        requireView().findViewById<LinearLayout>(R.id.chatHeader).setOnClickListener {
            // The profile screen gets only a nickname taken from the conversation title, not a
            // profile id.
            val profileData = ProfileData()
            profileData.nickname = conversation.title
            val intent = Intent(activity, SNProfileViewActivity::class.java)
            intent.putExtra("profile", profileData)
            activity?.startActivity(intent)
        }
        requireView().findViewById<ImageView>(R.id.photo).setOnClickListener {
            val profileData = ProfileData()
            profileData.nickname = conversation.title
            val intent = Intent(activity, SNProfileViewActivity::class.java)
            intent.putExtra("profile", profileData)
            activity?.startActivity(intent)
        }

        // Starts a connection if the socket is down, so that later sendMessage calls can take the
        // socket path.
        if (!application.webSocket.connected()){
            Log.i("websocket", "reconnecting websocket")
            application.webSocket.connect()
        }
    }

    fun load(currentProfile: ProfileData){
        // Runs on every profile emission. Each run builds a new adapter and layout manager and
        // calls init again on the same view model.
        userId = PreferenceHelper.defaultPrefs(requireActivity()).getInt("userid", 0)
        adapter = SNChatConversationAdapter(listener = this, userId = userId)
        getView()?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewChatMessages)?.adapter = adapter
        // With a reversed layout and stackFromEnd, item 0 sits at the bottom. That is why the code
        // scrolls to position 0 to reach the newest message.
        layManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        layManager.stackFromEnd = true
        getView()?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewChatMessages)?.layoutManager = layManager
            // ViewModelProvider is scoped to this fragment, so the factory is used only the first
            // time. Later calls return the existing view model, which was built with
            // commonViewModel and the application.
            mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return SNChatConversationViewModel(commonViewModel, activity?.application as AvtoVseApplication) as T
                }
            }).get(SNChatConversationViewModel::class.java)
        mViewModel.init(currentProfile, conversation, viewLifecycleOwner)
        // Every new list replaces the adapter contents and scrolls to position 0.
        mViewModel.messages.observe(viewLifecycleOwner) {
            adapter.updateList(it)
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewChatMessages).smoothScrollToPosition(0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_sn_chat_conversation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // configureViews reads the view and arguments, so it must run here, after onCreateView has
        // inflated the layout.
        configureViews()
        imagePicker = ImagePickerHelper(requireActivity())
        val application = requireActivity().application as  AvtoVseApplication
        // Logs whether a "chatevent" listener is already registered on the shared socket, to help
        // diagnose incoming messages.
        Log.i("websocket", "has listeners on chat event ${application.webSocket.hasListeners("chatevent")}")

    }

    fun search(search: String) {
        mViewModel.refresh()
    }

    override fun clickItem(item: ChatConversation, position: Int) {

    }

    override fun loadMore() {
        mViewModel.loadMore()
    }

    /**
     * Text and image messages share this path; for images the body is the upload JSON.
     */
    fun sendMessage(body: String, type : ChatObjectType, mimetype : String) {
        if (body.isNotBlank()) {
            val application = requireActivity().application as  AvtoVseApplication
            // The send time in milliseconds becomes myId, a local identifier for the message
            // before the server confirms it.
            val millisNow = System.currentTimeMillis()
            val id = conversation.id
            var room = conversation.id.toString()

            // The room is the conversation id as a string. For example, conversation 42 gives room
            // "42" with to = 42.
            val chatObject = ChatObject(to = id, from = userId.toLong(), timestamp = System.currentTimeMillis(), event = "chatevent", body = body, type = type, mimetype = mimetype, room = room, myId = millisNow)
                // The socket payload is a SendMessageModel. Its to field is the room parsed back
                // to a number, so it carries the conversation id, not a user id.
                val toJson2 = Gson().toJson(
                    SendMessageModel(
                        to = chatObject.room.toLong(),
                        from = chatObject.from,
                        room = chatObject.room,
                        body = chatObject.body,
                        event = chatObject.event,
                        mimetype = chatObject.mimetype
                    )
                )
                val chattevent = JSONObject(toJson2)
                if (application.webSocket.connected()){
                    // When connected, the message is added to the list immediately so it appears
                    // before the server answers. The ack later marks it as sent.
                    val addMessage = mViewModel.addMessage(chatObject)
                    application.webSocket.emit("chatevent", chattevent, Ack {
                        activity?.runOnUiThread {
                            Log.i("websocket", "adapted notified about sent status: " + addMessage)
                            // Sets status 1 on the same object that was added to the list, then
                            // redraws the whole adapter so the sent state shows.
                            chatObject.status = 1
                            adapter.notifyDataSetChanged()
                        }
                    })
                    requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewChatMessages).scrollToPosition(0)
                    requireView().findViewById<EditText>(R.id.messageField).setText("")
                }else{
                    Toast.makeText(context, AvtoVseApplication.cx.resources.getString(R.string.a_proverite_soedinenie_s_internet), Toast.LENGTH_LONG).show()
                    // When disconnected, a toast warns the user, the message goes through the view
                    // model, and it is added to the list only after that call succeeds. The input
                    // field is not cleared on this path.
                    mViewModel.sendMessage(requireActivity(), conversation, body, userId).addOnSuccessListener {
                        mViewModel.addMessage(chatObject)
                        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewChatMessages).smoothScrollToPosition(0)
                    }
                }
        }
    }

    /**
     * A null or default text only matters on the first call. The details label is set when the HUD
     * is created, and later text values are not applied.
     */
    fun triggerHud(loading: Boolean, text : String? = "") {
        try {
            if (loading) {
                // Creates the HUD lazily from the current context, with a fixed "please wait"
                // label, a cancellable spinner and half dimming.
                if (!::hud.isInitialized) {
                    hud = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(text)
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                }

                hud.show()
            } else {
                // Hiding before any HUD exists does nothing.
                if (::hud.isInitialized) {
                    hud.dismiss()
                }
            }
        } catch (ex: Exception) {

        }
    }
}
