/*
 * Shows a flat list of notifications in a RecyclerView, one row per Notification.
 * onCreateViewHolder inflates a row and onBindViewHolder passes each item to the inner ViewHolder.
 * The ViewHolder formats the date and loads the image. It picks the message text and the action
 * button label from the notification type, and sets the row bold or normal by its viewed flag. The
 * listener fields are shared state read only when a tap happens, and a null listener turns that
 * tap into a no-op.
 */
package smf.kupiavto.mvp.notification.withoutCategories

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import java.text.MessageFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Notification
import smf.kupiavto.mvp.sn.common.loadImageOrHide
import smf.kupiavto.mvp.sn.models.FeedPostLikeDto
import smf.kupiavto.mvp.sn.models.FeedPostMedia
import smf.kupiavto.mvp.sn.models.FeedPostMediaType

/**
 * Keeps the caller's list reference and reads it on every count and bind, so rows change only when
 * the caller edits that list and notifies the adapter.
 */
class SimpleNotificationsAdapter(
        private val context: Context, private var lists: ArrayList<Notification>,
        private val img: String)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Gets whole-row taps with the bound position and notification; because it is read at tap
     * time, setting it after binding still affects rows already on screen.
     */
    var clickListener: UniversalClickListener? = null
    var mentionClickListener: UniversalClickListener? = null
    /**
     * Gets taps on a row's action button, with the same position and notification as the row tap.
     */
    var actionClickListener: UniversalClickListener? = null
    /**
     * The unchecked cast holds because onCreateViewHolder returns only the inner ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindData(lists[position], position)
    }

    override fun getItemCount(): Int {
        return lists.size
    }
    /**
     * Returns 0 for the groups stock, club, garage, system and post_4 and 1 for everything else. A
     * null or blank group is caught first and gives 1, so the when below sees only non-blank text.
     * For example, group garage gives 0 and group "  " gives 1.
     */
    override fun getItemViewType(position: Int): Int {
        if(lists[position].notificationGroup==null || lists[position].notificationGroup.isBlank()){
            return 1
        }
        return when (lists[position].notificationGroup) {
            "stock" -> {
                0
            }
            "club" -> {
                0
            }
            "garage" -> {
                0
            }
            "system" -> {
                0
            }
            "post_4" -> {
                0
            }
            else -> {
                1
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun getDate(timeStampStr: Long): String {
        try {
            val sdf = SimpleDateFormat("MM/dd/yyyy")
            return sdf.format( Date(timeStampStr))
        } catch (e: Exception) {
        }
        return "xx"
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates the row without attaching it (attachToRoot false), since the RecyclerView adds
        // the view itself.
        val view: View = LayoutInflater.from(context).inflate(R.layout.new_notification_item_a, parent, false)
        return ViewHolder(view)
    }
    /**
     * The three setters assign the public listener fields, so using a setter or the field directly
     * has the same effect.
     */
    fun setOnItemActionClickListener(click: UniversalClickListener) {
        actionClickListener = click
    }
    fun setOnItemClickListener(click: UniversalClickListener) {
        clickListener = click
    }
    fun setOnItemMentionClickListener(click: UniversalClickListener) {
        mentionClickListener = click
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(notification: Notification, position: Int) {
            itemView.findViewById<TextView>(R.id.notificationActionButton).visibility = View.VISIBLE;
            // The pattern prints the day, short month name and 24-hour time in the device locale
            // and time zone, e.g. 05 Mar 14:30.
            val dateStamp = Date(notification.timestamp)
            val format = SimpleDateFormat("dd MMM HH:mm")
            var dateStampStr = format.format(dateStamp)
            val notificationImage: ImageView = itemView.findViewById<ImageView>(R.id.notificationImage);


            // A non-null image has its small variant loaded by loadImageOrHide; with no image at
            // all the view is hidden so the row collapses.
            if (notification.image != null) {
                notificationImage.loadImageOrHide(notification.image.small);
            } else {
                notificationImage.visibility = View.GONE
            }


            // Defaults are the description as text and the open label; each type branch below
            // overrides one, both or neither.
            var message = notification.description;
            var actionButton = AvtoVseApplication.cx.resources.getString(R.string.a_otkryti);

            when(notification.type){
                "addCar" -> {
                    message = notification.title;
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.a_u_vas_poka_pustoy_garazh);
                }
                "openInsurance" -> {
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.a_otkryti);
                }
                "openPenalties" -> {
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.a_otkryti);
                }
                "viewPenalty" -> {
                    if(notification.title !== null && notification.title.length > 25){
                        notification.title.substring(0,25) + "...";
                    }
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.show);
                }
                "webview" -> {
                    if(notification.title !== null && notification.title.length > 25){
                        notification.title.substring(0,25) + "...";
                    }
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.a_otkryti);
                }
                "openPenaltiesSubscription" -> {
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.a_otkryti);
                }
                "requestModerate" -> {
                    // Title and description are joined with a colon and newline, e.g. Request and
                    // Approved give "Request:\nApproved". Without a title the default description
                    // stays.
                    if(notification.title != null){
                        message = notification.title + ":\n" + notification.description;
                    }
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.show);
                }
                "vinCheck" -> {
                    message = notification.title;
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.a_proveriti_avto);
                }
                "createQuestion" -> {
                    message = notification.title;
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.a_zadati_vopros);
                }
                "performerResponse" -> {
                    if(notification.title != null){
                        message = notification.title + ":\n" + notification.description;
                    }
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.show);
                }
                "club" -> {
                    if(notification.type == "viewClubSale"){
                        actionButton = AvtoVseApplication.cx.resources.getString(R.string.info_car);
                    }
                }
                "postModerate" -> {
                    if(notification.title != null){
                        // Joined with only a newline, unlike the colon form used by the request
                        // and performer branches.
                        message = notification.title + "\n" + notification.description;
                    }
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.a_otkryti);
                }
                "viewPerformerRequest" -> {
                    if(notification.title != null){
                        message = notification.title + ":\n" + notification.description;
                    }
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.show);
                }
                "viewDataCollection" -> {
                    // Any other dataCollectionType keeps the default open label.
                    if(notification.dataCollectionType == "serviceCompanies"){
                        actionButton = AvtoVseApplication.cx.resources.getString(R.string.show);
                    } else if(notification.dataCollectionType == "posts"){
                        actionButton = AvtoVseApplication.cx.resources.getString(R.string.show);
                    }
                }
                "leaveFeedbackForApp" -> {
                    message = notification.description;
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.rate_company);
                }
                "checkPenalty" -> {
                    message = notification.title;
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.iwant_check_penalty);
                }
                "insuranceRequestsModerate" -> {
                    // With no action URL the button is hidden; otherwise it stays visible with the
                    // default open label.
                    if(notification.actionUrl == null || notification.actionUrl.length == 0){
                        itemView.findViewById<TextView>(R.id.notificationActionButton).visibility = View.GONE;
                    }
                }
                "sn_like" -> {
                    // Likes never show a button. The title set here stays as the text if the JSON
                    // is empty or if parsing throws, because the catch leaves message unchanged.
                    itemView.findViewById<TextView>(R.id.notificationActionButton).visibility = View.GONE;
                    message = notification.title;

                    if(!notification.json.isNullOrEmpty()){
                        try {
                            val data = Gson().fromJson(notification.json, FeedPostLikeDto::class.java)
                            data.feedPost.mutateMedia();
                            val media: FeedPostMedia? = data.feedPost.media.firstOrNull();
                            if(media != null){
                                // Image media load the small file and every other type loads the
                                // thumbnail. Either replaces whatever the image view showed from
                                // the earlier image load.
                                if(media.type === FeedPostMediaType.IMAGE){
                                    Glide.with(context)
                                        .load(media.file.small)
                                        .into(itemView.findViewById<ImageView>(R.id.notificationImage));
                                } else {
                                    Glide.with(context)
                                        .load(media.file.thumbnail)
                                        .into(itemView.findViewById<ImageView>(R.id.notificationImage));
                                }
                            }
                            // likes includes the last liker, so likes minus one is passed as the
                            // count of others. With 3 likes the string gets the nickname and 2;
                            // with 1 like the single-liker string is used.
                            if(data.likes > 1){
                                message = MessageFormat.format(
                                    AvtoVseApplication.cx.resources.getString(R.string.a_likedtolastlikernickname_i_esche_likedtolikes__1_ponravilasi_vasha_zapisi_1635317402406),
                                    data.lastLiker.nickname,
                                    data.likes - 1
                                );
                            } else {
                                message = MessageFormat.format(
                                    AvtoVseApplication.cx.resources.getString(R.string.a_likedtolastlikernickname_ponravilasi_vasha_zapisi),
                                    data.lastLiker.nickname,
                                );
                            }
                        } catch (_ex: Exception) {

                        }
                    }
                }
                "sn_post" -> {
                    message = notification.title;
                    actionButton = AvtoVseApplication.cx.resources.getString(R.string.a_otkryti);
                }
                else -> {
                    // Unknown types show the title when it is non-empty and fall back to the
                    // description otherwise, with the action button hidden.
                    if(notification.title !== null && notification.title.length > 0){
                        message = notification.title
                    } else {
                        message = notification.description
                    }
                    itemView.findViewById<TextView>(R.id.notificationActionButton).visibility = View.GONE;

                }
            };


            // Label and click listener are set again on every bind. The lambda captures this
            // bind's position and notification, so a recycled row reports its current item.
            itemView.findViewById<TextView>(R.id.notificationActionButton).setText(actionButton);
            // actionClickListener is read inside the lambda, so the listener present at tap time
            // is the one called.
            itemView.findViewById<TextView>(R.id.notificationActionButton).setOnClickListener{
                actionClickListener?.onListClick(position, notification)
            }
            val titleTextView = itemView.findViewById<TextView>(R.id.text);
            // message may be null when a branch copied a null title; the TextView then shows empty
            // text.
            titleTextView.text = message;
            itemView.findViewById<TextView>(R.id.notificationDate).setText(dateStampStr);
            val notificationTitle = itemView.findViewById<TextView>(R.id.text)
            val notificationDate = itemView.findViewById<TextView>(R.id.notificationDate)
            // Unread rows get the bold style on both text and date, read rows get the normal
            // style, so each bind sets a style whatever the previous item was.
            if (!notification.viewed) {
                notificationTitle.setTypeface(notificationTitle.typeface, Typeface.BOLD)
                notificationDate.setTypeface(notificationDate.typeface, Typeface.BOLD)
            } else {
                notificationTitle.setTypeface(notificationTitle.typeface, Typeface.NORMAL)
                notificationDate.setTypeface(notificationDate.typeface, Typeface.NORMAL)
            }

            // Row taps go to clickListener with the same captured position and notification as the
            // action button.
            itemView.setOnClickListener {
                clickListener?.onListClick(position, notification)
            }
        }
    }

}
