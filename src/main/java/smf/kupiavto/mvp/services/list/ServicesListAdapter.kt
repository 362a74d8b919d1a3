/*
 * Renders a RecyclerView list of ServicesContainer entries, each of which picks one of four row
 * kinds by its type field: a service card, a mini filter header, a banner, or an empty-list
 * prompt. getItemViewType passes the container's type through, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder casts the holder back and calls its bindData
 * with the same container and position. Edit, delete, view and create actions go back to the owner
 * through Listener, while banner taps start activities directly from this class. The public
 * showStatus flag switches service cards into an owner mode with a status block and edit and
 * delete controls.
 */
package smf.kupiavto.mvp.services.list

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide

import java.net.URLEncoder

import kotlin.ranges.IntRange

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.penalty.CheckPenaltyActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.adapter.PostListPhotoAdapter
import smf.kupiavto.api.ApiList
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.model.ImageItem
import smf.kupiavto.model.Notification
import smf.kupiavto.model.N_TYPE_CREATE_PERFORMER_REQUEST
import smf.kupiavto.model.N_TYPE_SERVICE_COMPANY
import smf.kupiavto.model.N_TYPE_VIEW_PENALTY
import smf.kupiavto.model.N_TYPE_VIEW_POST
import smf.kupiavto.model.N_TYPE_WEBVIEW
import smf.kupiavto.model.Service
import smf.kupiavto.model.ServicesContainer
import smf.kupiavto.model.Status
import smf.kupiavto.utils.CommonUtils
import smf.kupiavto.utils.getFormattedText

/**
 * The adapter reads lists on every count, type and bind call, so a caller that replaces or changes
 * lists must then call one of the RecyclerView notify methods for the rows to match.
 */
class ServicesListAdapter(
    private val context: FragmentActivity,
    var lists: ArrayList<ServicesContainer>,
    val listener: Listener,
    var status: Boolean,
    var listsBanner: ArrayList<Notification>?,
    var jsonTypesHasMap: HashMap<String, Int>?,
    var postsCountsHashMap: HashMap<String, Int>?,
    var symbolCurrency1: String,
    var titleCurrency1: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigned once, in the init block at the end of the class, from PreferenceHelper.defaultPrefs
     * with the hosting activity.
     */
    val prefs: SharedPreferences
    /**
     * Starts false and is read at each bind of a service row, so changing it only affects rows
     * once they are bound again, for example after notifyDataSetChanged.
     */
    var showStatus = false

    /**
     * The owner implements these callbacks; the position passed is the one given to bindData when
     * the row was last bound, not a position looked up at the moment of the tap.
     */
    interface Listener {
        fun deleteServiceClicked(service: Service, position: Int)
        fun editServiceClicked(service: Service, position: Int)
        fun viewServiceClicked(service: Service, position: Int)
        fun createServicePostClicked()
    }

    /**
     * Every container is one row, including the header, banner and empty-list entries, so the
     * count equals the list size.
     */
    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * The container's type is returned unchanged; 0 means a service card and the other values are
     * compared against the constants in AvtoVseApplication.
     */
    override fun getItemViewType(position: Int): Int {
        return lists[position].type
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Each cast relies on onCreateViewHolder having built the matching holder class for the
        // same type value; type 0 reaches the service holder through the else branch there.
        when (getItemViewType(position)) {
            0 -> {
                (viewHolder as ViewHolderService).bindData(lists[position], position)
            }
            AvtoVseApplication.MINI_FILTER -> {
                (viewHolder as ViewHolderMiniFilter).bindData(lists[position], position)
            }
            AvtoVseApplication.BANNER -> {
                (viewHolder as ViewHolderBanner).bindData(lists[position], position)
            }
            AvtoVseApplication.EMPTY_POST_LIST -> {
                (viewHolder as ViewHolderPostListEmpty).bindData(lists[position], position)
            }
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Both values are vals assigned exactly once in whichever branch runs, so each branch must
        // set both before the return.
        val viewHolder: RecyclerView.ViewHolder
        val view: View
        when (viewType) {
            AvtoVseApplication.MINI_FILTER -> {
                // The parent is passed so the row's layout params are resolved against it, and
                // attachToRoot is false because RecyclerView adds the view itself.
                view = LayoutInflater.from(context).inflate(
                    R.layout.row_services_list_mini_filter,
                    viewGroup,
                    false
                )
                viewHolder = ViewHolderMiniFilter(view)
            }
            AvtoVseApplication.EMPTY_POST_LIST -> {
                view = LayoutInflater.from(context).inflate(
                    R.layout.row_parts_list_empty_list,
                    viewGroup,
                    false
                )
                viewHolder = ViewHolderPostListEmpty(view)
            }
            AvtoVseApplication.BANNER -> {
                view = LayoutInflater.from(context).inflate(
                    R.layout.row_post_list_banner,
                    viewGroup,
                    false
                )
                viewHolder = ViewHolderBanner(view)
            }
            else -> {
                view = LayoutInflater.from(context).inflate(
                    R.layout.row_service_item,
                    viewGroup,
                    false
                )
                viewHolder = ViewHolderService(view)
            }
        }
        return viewHolder
    }

    // region view holder service
    inner class ViewHolderService(itemView: View) : RecyclerView.ViewHolder(itemView), ServicesTagAdapter.Listener {
        /**
         * Fills a service card in two stages: the status block first, only when showStatus is
         * true, then the photos, title, description, brand tags and card click, which are set on
         * every bind. Rows are recycled, so each view touched here must be set again on every bind
         * rather than only when a value is present.
         */
        @SuppressLint("SetTextI18n")
        fun bindData(container: ServicesContainer, adapterPosition: Int) {
            if (showStatus) {
                // A type-0 container is expected to carry a service; the !! throws a
                // NullPointerException if it does not.
                val service = container.service!!
                itemView.findViewById<View>(R.id.layoutStatusMyParts).visibility =
                    View.VISIBLE
                itemView.findViewById<View>(R.id.partsEdit).visibility = View.VISIBLE
                // The lambda captures this bind's service and position; it is replaced on the next
                // bind of the reused view.
                itemView.findViewById<View>(R.id.partsEdit).setOnClickListener {
                    listener.editServiceClicked(
                        service,
                        adapterPosition
                    )
                }
                itemView.findViewById<View>(R.id.partsDelete).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.partsDelete).setOnClickListener {
                    // Deletion goes through a confirmation dialog: deleteServiceClicked fires only
                    // on the positive button, and both buttons dismiss the dialog.
                    MaterialDialog.Builder(itemView.context)
                        .title(R.string.delete)
                        .content(AvtoVseApplication.cx.resources.getString(R.string.a_vy_deystvitelino_hotite_udaliti_uslugu))
                        .positiveText(R.string.yes)
                        .onPositive { dialog: MaterialDialog, which: DialogAction ->
                            listener.deleteServiceClicked(
                                service,
                                adapterPosition
                            )
                            dialog.dismiss()
                        }
                        .negativeText(R.string.no)
                        .onNegative { dialog: MaterialDialog, which: DialogAction -> dialog.dismiss() }
                        .show()
                }
                // These three are made visible before the status switch because the OPEN branch
                // hides them, and a recycled row that last showed OPEN would otherwise keep them
                // hidden for another status.
                itemView.findViewById<View>(R.id.imageViewMyPartsStatusIcon).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.layoutStatusMyPartsBlock).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.textViewMyPartsStatusDesc).visibility = View.VISIBLE
                // Each status sets an icon, a block background, a title from ApiList.STATUS_0 to
                // STATUS_4 and usually a description; any status not listed falls to the else
                // branch, which uses the attention icon with the yellow background and STATUS_4.
                when (service.status) {
                    // For OPEN only the title remains: the icon, the coloured block and the
                    // description are all hidden.
                    Status.OPEN -> {
                        (itemView.findViewById<View>(R.id.imageViewMyPartsStatusIcon) as ImageView).setImageResource(
                            R.drawable.ic_checked
                        )
                        itemView.findViewById<View>(R.id.layoutStatusMyPartsBlock)
                            .setBackgroundResource(R.color.transparent)
                        (itemView.findViewById<View>(R.id.textViewMyPartsStatusTitle) as TextView).text =
                            ApiList.STATUS_0
                        itemView.findViewById<View>(R.id.textViewMyPartsStatusDesc).visibility =
                            View.GONE
                        itemView.findViewById<View>(R.id.imageViewMyPartsStatusIcon).visibility =
                            View.GONE
                        itemView.findViewById<View>(R.id.layoutStatusMyPartsBlock).visibility =
                            View.GONE
                    }
                    Status.CLOSED -> {
                        (itemView.findViewById<View>(R.id.imageViewMyPartsStatusIcon) as ImageView).setImageResource(
                            R.drawable.ic_attention
                        )
                        itemView.findViewById<View>(R.id.layoutStatusMyPartsBlock)
                            .setBackgroundResource(R.drawable.status_finish)
                        (itemView.findViewById<View>(R.id.textViewMyPartsStatusTitle) as TextView).text =
                            ApiList.STATUS_1
                        (itemView.findViewById<View>(R.id.textViewMyPartsStatusDesc) as TextView).text =
                            AvtoVseApplication.cx.resources.getString(R.string.status_finish)
                    }
                    Status.MODERATE -> {
                        (itemView.findViewById<View>(R.id.imageViewMyPartsStatusIcon) as ImageView).setImageResource(
                            R.drawable.ic_wait
                        )
                        itemView.findViewById<View>(R.id.layoutStatusMyPartsBlock)
                            .setBackgroundResource(R.drawable.status_yellow)
                        (itemView.findViewById<View>(R.id.textViewMyPartsStatusTitle) as TextView).text =
                            ApiList.STATUS_2
                        (itemView.findViewById<View>(R.id.textViewMyPartsStatusDesc) as TextView).text =
                            AvtoVseApplication.cx.resources.getString(R.string.status_wait)
                    }
                    Status.REJECTED -> {
                        (itemView.findViewById<View>(R.id.imageViewMyPartsStatusIcon) as ImageView).setImageResource(
                            R.drawable.ic_attention
                        )
                        itemView.findViewById<View>(R.id.layoutStatusMyPartsBlock)
                            .setBackgroundResource(R.drawable.status_red)
                        (itemView.findViewById<View>(R.id.textViewMyPartsStatusTitle) as TextView).text =
                            ApiList.STATUS_3
                        // A non-empty rejectMessage is shown as the description, and an empty one
                        // falls back to the status_error string. With a null message, neither
                        // assignment runs, so the description keeps whatever text the view already
                        // had.
                        if (service.rejectMessage != null) {
                            if (service.rejectMessage!! != "") {
                                (itemView.findViewById<View>(R.id.textViewMyPartsStatusDesc) as TextView).text =
                                    service.rejectMessage
                            } else {
                                (itemView.findViewById<View>(R.id.textViewMyPartsStatusDesc) as TextView).text =
                                    AvtoVseApplication.cx.resources.getString(R.string.status_error)
                            }
                        }
                    }
                    else -> {
                        (itemView.findViewById<View>(R.id.imageViewMyPartsStatusIcon) as ImageView).setImageResource(
                            R.drawable.ic_attention
                        )
                        itemView.findViewById<View>(R.id.layoutStatusMyPartsBlock)
                            .setBackgroundResource(R.drawable.status_yellow)
                        (itemView.findViewById<View>(R.id.textViewMyPartsStatusTitle) as TextView).text =
                            ApiList.STATUS_4
                        itemView.findViewById<View>(R.id.buttonEditParts).visibility = View.GONE
                        (itemView.findViewById<View>(R.id.textViewMyPartsStatusDesc) as TextView).text =
                            AvtoVseApplication.cx.resources.getString(R.string.status_wait)
                    }
                }
            } else {
                // In the non-owner mode the whole status container is hidden, so the inner
                // controls set in the other branch are not shown whatever state they are in.
                itemView.findViewById<View>(R.id.layoutStatusMyParts).visibility = View.GONE
            }
            val service = container.service!!
            // Null and empty image lists both hide the photo area. Visibility is toggled on
            // recycleViewPartsImages, while the adapter and layout manager go to
            // recyclerViewRowPartsPhotos.
            if (service.images != null) {
                if (!service.images!!.isEmpty()) {
                    itemView.findViewById<View>(R.id.recycleViewPartsImages).visibility =
                        View.VISIBLE
                    itemView.findViewById<View>(R.id.recycleViewPartsContacts).visibility =
                        View.GONE
                    // Each image string becomes an ImageItem with 0 as its first argument; for
                    // example, three strings give three items, all with 0.
                    val items = ArrayList<ImageItem>()
                    for (im in service.images!!) {
                        items.add(
                            ImageItem(
                                0,
                                im
                            )
                        )
                    }
                    // A new adapter and horizontal layout manager are created on every bind.
                    // Tapping any photo reports the same viewServiceClicked call as tapping the
                    // card.
                    val adapter = PostListPhotoAdapter(context, items)
                    (itemView.findViewById<View>(R.id.recyclerViewRowPartsPhotos) as RecyclerView).layoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    (itemView.findViewById<View>(R.id.recyclerViewRowPartsPhotos) as RecyclerView).adapter =
                        adapter
                    adapter.setOnItemClickListener { _, _ ->
                        listener.viewServiceClicked(
                            service,
                            adapterPosition
                        )
                    }
                } else {
                    itemView.findViewById<View>(R.id.recycleViewPartsImages).visibility = View.GONE
                }
            } else {
                itemView.findViewById<View>(R.id.recycleViewPartsImages).visibility = View.GONE
            }
            (itemView.findViewById<View>(R.id.textViewRowPartsTitle) as TextView).text =
                service.rubric.title
            (itemView.findViewById<View>(R.id.textViewRowPartsDescription) as TextView).text =
                service.description
            // The brand titles are shown as horizontal tags through ServicesTagAdapter, with this
            // holder as its listener. A null or empty brand list still shows the tag row, holding
            // one tag with the a_vse_marki string, so the row is visible in both branches.
            if (service.brands != null && !service.brands!!.isEmpty()) {
                val scroller: RecyclerView.LayoutManager
                val adapter: RecyclerView.Adapter<*>
                itemView.findViewById<View>(R.id.recyclerViewRowPartsGenerations).visibility =
                    View.VISIBLE
                scroller = LinearLayoutManagerWithSmoothScroller(context, LinearLayoutManager.HORIZONTAL, false)
                (itemView.findViewById<View>(R.id.recyclerViewRowPartsGenerations) as RecyclerView).layoutManager =
                    scroller
                // Only each brand's title is passed to the tag adapter; for example, two brands
                // give a two-tag row in the same order.
                val brands: List<String> = service.brands!!.map { it.title }
                adapter = ServicesTagAdapter(
                    this,
                    brands
                )
                (itemView.findViewById<View>(R.id.recyclerViewRowPartsGenerations) as RecyclerView).adapter =
                    adapter
                adapter.notifyDataSetChanged()
            } else {
                val scroller: RecyclerView.LayoutManager
                val adapter: RecyclerView.Adapter<*>
                itemView.findViewById<View>(R.id.recyclerViewRowPartsGenerations).visibility =
                    View.VISIBLE
                scroller = LinearLayoutManagerWithSmoothScroller(context, LinearLayoutManager.HORIZONTAL, false)
                (itemView.findViewById<View>(R.id.recyclerViewRowPartsGenerations) as RecyclerView).layoutManager =
                    scroller
                val brands: List<String> =
                    listOf(AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki))
                adapter = ServicesTagAdapter(
                    this,
                    brands
                )
                (itemView.findViewById<View>(R.id.recyclerViewRowPartsGenerations) as RecyclerView).adapter =
                    adapter
                adapter.notifyDataSetChanged()
            }
            // A tap anywhere on the card reports the service and its bound position to the owner.
            itemView.setOnClickListener {
                listener.viewServiceClicked(
                    service,
                    adapterPosition
                )
            }
        }

        /**
         * Shows a dialog listing serviceCompany.phones; the tapped index is used to read the
         * number again from that list. A CALL stat event is posted with the company code before
         * the dialer opens.
         */
        fun call(service: Service) {
            MaterialDialog.Builder(context)
                .title(R.string.choose_phone_number)
                .items(service.serviceCompany.phones)
                .itemsCallback { materialDialog: MaterialDialog?, view: View, i: Int, charSequence: CharSequence? ->
                    val phone: String = service.serviceCompany.phones!![i]
                    StatsHelper.postStatEvent(
                        StatsHelper.ViewTarget.ServiceCompany,
                        service.serviceCompany.code,
                        phone, StatsHelper.ViewEvent.CALL
                    )
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in through
                        // CommonUtils.formatPhoneForDial; it does not place the call. Any
                        // exception while starting the activity shows a short toast instead.
                        val intent = Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + CommonUtils.formatPhoneForDial(phone)))
                        view.context.startActivity(intent)
                    } catch (e: Exception) {
                        val toast = Toast.makeText(
                            view.context,
                            AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_nabore_nomera_poprobuyte_vruchnuyu),
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                    }
                }
                .show()
        }

        /**
         * Same number picker as call, but posts a WHATSAPP stat event and opens a WhatsApp send
         * link with the chosen number and a prepared message.
         */
        fun whatsapp(service: Service) {
            MaterialDialog.Builder(context)
                .title(R.string.choose_phone_number)
                .items(service.serviceCompany.phones)
                .itemsCallback { materialDialog: MaterialDialog?, view: View, i: Int, charSequence: CharSequence? ->
                    var phone: String = service.serviceCompany.phones!![i]
                    StatsHelper.postStatEvent(
                        StatsHelper.ViewTarget.ServiceCompany, service.serviceCompany.code,
                        phone, StatsHelper.ViewEvent.WHATSAPP
                    )
                    // Bring the number to the form passed to WhatsApp: leading 7, no '+'
                    if (phone[0] == '8') phone = phone.replaceRange(IntRange(0, 0), "7")
                    // Examples: "89001234567" becomes "79001234567" in the step above;
                    // "+89001234567" becomes "+79001234567" here, and the next step then removes
                    // the '+' to give "79001234567".
                    if (phone[0] == '+' && phone[1] == '8') phone =
                        phone.replaceRange(IntRange(1, 1), "7")
                    if (phone.startsWith("+")) {
                        phone = phone.substring(1)
                    }
                    // The message is the greeting string resource followed directly by the service
                    // title.
                    var text = AvtoVseApplication.cx.resources.getString(R.string.a_dobryy_deni_menya_interesuet_usluga_)
                    try {
                        text = text + service.title
                    } catch (ignored: Exception) {
                    }
                    try {
                        // The number passes through CommonUtils.formatPhoneForWhatsapp, and the
                        // text is URL-encoded as UTF-8, so spaces and non-ASCII characters stay
                        // intact in the query string.
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(
                                phone
                            ) + "&text=" + URLEncoder.encode(text, "utf-8"))
                        )
                        view.context.startActivity(intent)
                    } catch (e: Exception) {
                        val toast = Toast.makeText(
                            view.context,
                            AvtoVseApplication.cx.resources.getString(R.string.a_whatsapp_ne_ustanovlen),
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                    }
                }
                .show()
        }

        override fun itemClick(tag: String) {
        }

    }

    // endregion

    // region mini filter
    inner class ViewHolderMiniFilter(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The create button is shown unless hideCreate is set, and the results text is shown only
         * for a positive postCount.
         */
        @SuppressLint("SetTextI18n")
        fun bindData(container: ServicesContainer, adapterPosition: Int) {
            if (container.hideCreate) {
                // When hidden, the button's click listener is left as it was, but a GONE view
                // cannot be tapped.
                itemView.findViewById<View>(R.id.btnCreateServices).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.btnCreateServices).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.btnCreateServices)
                    .setOnClickListener { listener.createServicePostClicked() }
            }
            if (container.postCount > 0) {
                itemView.findViewById<View>(R.id.resultsText).visibility = View.VISIBLE
                (itemView.findViewById<View>(R.id.resultsText) as TextView).text = getFormattedText(
                    container.postCount,
                    arrayListOf(
                        AvtoVseApplication.cx.resources.getString(R.string.a_usluga),
                        AvtoVseApplication.cx.resources.getString(R.string.a_uslugi),
                        AvtoVseApplication.cx.resources.getString(R.string.a_uslug)
                    )
                )
            } else {
                itemView.findViewById<View>(R.id.resultsText).visibility = View.GONE
            }
        }

    }

    // endregion

    // region post empty list
    inner class ViewHolderPostListEmpty(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Tapping the create area reports createServicePostClicked; the container and position are
         * not used for this row.
         */
        @SuppressLint("SetTextI18n")
        fun bindData(
            container: ServicesContainer,
            adapterPosition: Int
        ) {
            itemView.findViewById<View>(R.id.layoutCreatePostClick)
                .setOnClickListener { listener.createServicePostClicked() }
        }

    }

    // endregion

    // region banner
    inner class ViewHolderBanner(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Loads the banner image, sizes it through a constraint ratio, and routes a tap to an
         * activity chosen by the notification type.
         */
        @SuppressLint("SetTextI18n")
        fun bindData(container: ServicesContainer, adapterPosition: Int) {
            val notification = container.notification

            // A banner container is expected to carry a notification; the !! throws a
            // NullPointerException if it is null.
            Glide.with(context).load(notification!!.banner.image.big)
                .into((itemView.findViewById<View>(R.id.imageViewFeedBanner2) as ImageView))
            // A ConstraintSet is cloned from the layout, changed, and applied back; the change
            // takes effect only when applyTo runs.
            val set = ConstraintSet()
            set.clone(itemView.findViewById<View>(R.id.layoutFeedBanner2) as ConstraintLayout)
            // The ratio string is ratioY, then ':', then ratioX; for example, ratioY 9 and ratioX
            // 16 give "9:16".
            set.setDimensionRatio(
                R.id.imageViewFeedBanner2,
                notification.banner.ratioY.toString() + ":" + notification.banner.ratioX
            )
            set.applyTo(itemView.findViewById<View>(R.id.layoutFeedBanner2) as ConstraintLayout)
            // The type is compared against five constants in turn, and each match starts one
            // activity with its own extras. A type matching none of them does nothing, and any
            // exception thrown while building or starting an intent is caught and ignored, so a
            // failed launch leaves the screen unchanged.
            itemView.findViewById<View>(R.id.imageViewFeedBanner2).setOnClickListener {
                if (notification.type == N_TYPE_WEBVIEW) {
                    try {
                        // For the web view type nothing starts when actionUrl is null.
                        if (notification.actionUrl != null) {
                            val intent = Intent(context, WebViewActivity::class.java)
                            intent.putExtra("type", "url")
                            intent.putExtra("url", notification.actionUrl)
                            context.startActivity(intent)
                        }
                    } catch (ignored: Exception) {
                    }
                } else if (notification.type == N_TYPE_VIEW_POST) {
                    try {
                        val intent = Intent(context, PostViewActivity::class.java)
                        // The boolean extra marks that the post is opened from a notification; the
                        // post is identified by its code.
                        intent.putExtra("notification", true)
                        intent.putExtra("code", notification.post.code)
                        context.startActivity(intent)
                    } catch (ignored: Exception) {
                    }
                } else if (notification.type == N_TYPE_VIEW_PENALTY) {
                    try {
                        // The penalty screen receives fixed "from" and "fragment" values plus the
                        // notification's grnz and tp fields.
                        val intent = Intent(context, CheckPenaltyActivity::class.java)
                        intent.putExtra("from", "notification")
                        intent.putExtra("fragment", "garage")
                        intent.putExtra("grnz", notification.grnz)
                        intent.putExtra("tp", notification.tp)
                        context.startActivity(intent)
                    } catch (ignored: Exception) {
                    }
                } else if (notification.type == N_TYPE_CREATE_PERFORMER_REQUEST) {
                    try {
                        val intent =
                            Intent(context, CreatePerformActivity::class.java)
                        // The two service-type extras are fixed strings, while the request type,
                        // category id and title come from the notification and string resources.
                        intent.putExtra("typeService", "strahovka")
                        intent.putExtra("serviceType", "services")
                        intent.putExtra("type", notification.requestType)
                        intent.putExtra("categoryId", notification.categoryId)
                        intent.putExtra("title", context.getString(R.string.add_service))
                        context.startActivity(intent)
                    } catch (ignored: Exception) {
                    }
                } else if (notification.type == N_TYPE_SERVICE_COMPANY) {
                    try {
                        // The company screen receives the notification's clubCompany under the
                        // "object" key.
                        val intent = Intent(context, AvtoClubActivity::class.java)
                        intent.putExtra("object", notification.clubCompany)
                        context.startActivity(intent)
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    // endregion
    init {
        // prefs is declared without an initializer, so this init block must assign it; Kotlin runs
        // it during construction, after the properties declared above it are initialized.
        prefs = PreferenceHelper.defaultPrefs(context)
    }
}
