/*
 * Fills the post screen from a post set on the fragment, which getPost sets after loading it by
 * code. initViews draws the post and then starts three backend calls: favorite state, average
 * price for the model and year, and car statistics. Each call shows its extra view only when it
 * succeeds and ignores errors. Closing puts the position and the favorite flag into the activity
 * result. leaveResponse is a separate helper for auction bids and does not touch the fragment's
 * state.
 */
package smf.kupiavto.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.ImagesViewPagerAdapter
import smf.kupiavto.adapter.PostInfoAdapter
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.Post
import smf.kupiavto.model.PostDataInfo
import smf.kupiavto.mvp.sn.common.task

/**
 * Страница объявления (PostViewActivity): объявление из аргументов ("postItem") или загруженное по коду ("postCode"):
 * фото, цена, характеристики, описание, продавец, избранное, «Поделиться», звонок, средняя цена и статистика авто.
 */
class PostViewFragment : Fragment() {

    /**
     * The result code close() sends is 123, not the platform's Activity.RESULT_OK (-1), so callers
     * must check for this value.
     */
    private val RESULT_OK = 123
    /**
     * Must be set before initViews runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var post: Post
    /**
     * Row index in the caller's list; close() returns it unchanged.
     */
    var position: Int = 0
    /**
     * Starts false until canLike returns the server's value; postFavorite receives the current
     * value, and a confirmed toggle flips it.
     */
    private var isFavorite = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_post_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Read before loading starts, so close() can report it even if the post never loads.
        position = requireArguments().getInt("position", 0)
        view.findViewById<ImageButton>(R.id.imageButtonPostViewBack).setOnClickListener { close() }
        task(PostViewFragmentLoadClosure(requireArguments(), this, view))
    }

    // Получаем данные поста
    fun getPost(code: String, view: View) {
        (requireActivity().application as AvtoVseApplication).postDataRepository.getPost(code)
            .addOnSuccessListener { post = it; if (isAdded) initViews(view) }
            .addOnFailureListener { BaseActivity.showToast(context, AvtoVseApplication.cx.resources.getString(R.string.post_not_found)) }
    }

    /**
     * Requires post to be set. It draws every view from the post and then starts the three backend
     * calls, so a second call repeats both the calls and the listener setup.
     */
    fun initViews(view: View) {
        val car = post.car
        // With no images the pager is given no adapter at all.
        if (post.images.isNotEmpty()) {
            view.findViewById<ViewPager>(R.id.viewPagerPostViewImages).adapter =
                ImagesViewPagerAdapter(requireActivity(), post.images.map { it.big }.toTypedArray())
        }
        // An empty title falls back to the brand and model titles: brand "A" with model "B" shows
        // "A B".
        view.findViewById<TextView>(R.id.textViewPostViewTitle).text = post.title.ifEmpty { car.model.brand.title + " " + car.model.title }
        view.findViewById<TextView>(R.id.textViewPostViewPrice).text = post.priceStr
        view.findViewById<TextView>(R.id.textViewPostViewDescription).text = post.descr

        val info = arrayListOf(PostDataInfo(getString(R.string.gorod), post.city.title))
        // A year of 0 or less counts as unknown and gets no row.
        if (car.year > 0) info.add(PostDataInfo(getString(R.string.year), car.year.toString()))
        info.add(PostDataInfo(getString(R.string.obiem), post.volumeStr))
        info.add(PostDataInfo(getString(R.string.toplivo), post.gasolineStr))
        info.add(PostDataInfo(getString(R.string.karobka), post.transmissionStr))
        info.add(PostDataInfo(getString(R.string.kuzov), post.bodyStr))
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewPostView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Rows with an empty value are dropped here, so an empty city, volume, fuel, transmission
        // or body string shows no row.
        recyclerView.adapter = PostInfoAdapter(requireActivity(), info.filter { it.value.isNotEmpty() })

        view.findViewById<TextView>(R.id.textCreatorName).text = post.creator.name
        view.findViewById<View>(R.id.buttonPostViewCall).setOnClickListener {
            // ACTION_DIAL only fills in the dialer and does not place the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + post.creator.phone)))
        }
        view.findViewById<ImageButton>(R.id.sharePostButton).setOnClickListener {
            val sendIntent = Intent(Intent.ACTION_SEND)
            // Shares the title as it appears on screen, including the brand and model fallback,
            // followed by the price and the share link.
            sendIntent.putExtra(Intent.EXTRA_TEXT, view.findViewById<TextView>(R.id.textViewPostViewTitle).text.toString() + " " + post.priceStr + ". " + post.shareUrl)
            sendIntent.type = "text/plain"
            startActivity(sendIntent)
        }
        view.findViewById<FloatingActionButton>(R.id.fab_addFavorite).setOnClickListener {
            (requireActivity().application as AvtoVseApplication).postDataRepository.postFavorite(post, isFavorite)
                .addOnSuccessListener { done ->
                    if (done) {
                        // The flag flips only when the server confirms; a false result or a
                        // failure leaves the flag and icon unchanged.
                        isFavorite = !isFavorite
                        showFavorite(view)
                        BaseActivity.showToast(context, AvtoVseApplication.cx.resources.getString(R.string.a_uspeshno))
                    }
                }
        }
        // These three run independently; any of them may leave its view hidden without affecting
        // the others.
        canLike(view)
        avgPrice(view)
        carStats(view)
    }

    /**
     * The icon depends only on isFavorite; it is redrawn after canLike and after each confirmed
     * toggle.
     */
    private fun showFavorite(view: View) {
        view.findViewById<FloatingActionButton>(R.id.fab_addFavorite)
            .setImageResource(if (isFavorite) R.drawable.ic_favorite_active_24dp else R.drawable.ic_favorite_border_black)
    }

    //Favorites
    private fun canLike(view: View) {
        // The request body is a command plus params, here
        // {"command":"post_isFavorite","params":{"code":...}}.
        val json = JSONObject().put("command", "post_isFavorite").put("params", JSONObject().put("code", post.code))
        AvtoVseApplication.api.getServerResult(json.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.status == 200) {
                    // The server's value replaces the false default; any non-200 answer or error
                    // keeps the default.
                    isFavorite = response.isFavorite
                    showFavorite(view)
                }
            }, {})
    }

    // Средняя цена на такую же модель того же года
    private fun avgPrice(view: View) {
        // Asks for the average price of the same model id and year; a year of 0 is sent as it is.
        val params = JSONObject().put("modelId", post.car.model.id).put("year", post.car.year)
        AvtoVseApplication.getPenaltyApi().getCarAvgPrice(JSONObject().put("command", "car_averagePrice").put("params", params).toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.averagePrice > 0) {
                    // The line stays hidden unless averagePrice is positive; errors go to the
                    // empty handler.
                    view.findViewById<TextView>(R.id.textViewCarAvgPrice).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.textViewCarAvgPrice).text =
                        AvtoVseApplication.cx.resources.getString(R.string.a_srednyaya_tsena_na_) + post.car.model.title + ": " + result.averagePriceStr
                }
            }, {})
    }

    // Статистика по авто: запчасти, сервисы, покупатели
    private fun carStats(view: View) {
        // Statistics are keyed by the car's code, not the post's code.
        val json = JSONObject().put("command", "car_stats_by_car").put("params", JSONObject().put("code", post.car.code))
        AvtoVseApplication.penaltyApi.getCarStats(json.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val stats = result.carStatsResult
                // Needs both a 200 status and a result object; otherwise the stats line stays
                // hidden.
                if (result.status == 200 && stats != null) {
                    view.findViewById<TextView>(R.id.textViewPostViewStats).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.textViewPostViewStats).text = AvtoVseApplication.cx.resources
                        .getString(R.string.a_statistika_avto, stats.partTotalCount, stats.serviceTotalCount, stats.postBuyAndExchangeTotalCount)
                }
            }, {})
    }

    private fun close() {
        val resultIntent = Intent()
        resultIntent.putExtra("position", position)
        resultIntent.putExtra("result", isFavorite)
        // The result is set before finish so the caller receives it along with the closing
        // activity.
        requireActivity().setResult(RESULT_OK, resultIntent)
        requireActivity().finish()
    }

    companion object {
        // Предложение цены на аукционе: сумма не ниже текущей ставки (maxResponse) или стартовой цены
        fun leaveResponse(activity: Activity, post: Post, onSuccess: () -> Unit) {
            // The prefilled bid is the larger of the current top bid and the start price:
            // maxResponse 0 with price 500000 prefills 500000.
            val value = maxOf(post.maxResponse, post.price).toString()
            BaseActivity.showNumberInputDialog(activity, AvtoVseApplication.cx.resources.getString(R.string.a_sdelati_predlozhenie), value, MyCallback { price ->
                val params = JSONObject().put("code", post.code).put("price", price.toString())
                // A 200 answer runs onSuccess; any other status shows the server's message, and a
                // transport error shows the generic retry toast.
                AvtoVseApplication.api.getServerResult(JSONObject().put("command", "createResponse").put("params", params).toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        if (response.status == 200) onSuccess()
                        else BaseActivity.showToast(activity, response.message)
                    }, { BaseActivity.showToast(activity, AvtoVseApplication.cx.resources.getString(R.string.try_again)) })
            })
        }
    }
}
