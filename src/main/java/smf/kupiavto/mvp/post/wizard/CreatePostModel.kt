/*
 * Builds the ordered list of wizard pages for creating a post, choosing one of five fixed
 * sequences from the post type and, for ordinary posts, the vehicle type. Both inputs come through
 * getters that cast the model's context to CreatePostActivity, so the model only works when that
 * activity is its context. Each page is constructed with a reference to this model and a title
 * taken from the application's string resources. That reference lets pages reach the shared state
 * declared here: the post being built, separate exchange and auction posts, and two lists of Value
 * items. Page order within each list is fixed at build time.
 */
package smf.kupiavto.mvp.post.wizard

import android.content.Context
import com.tech.freak.wizardpager.model.PageList
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Post
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.post.wizard.pages.carAdditionalFeatures.PostCarAdditionalFeaturesPage
import smf.kupiavto.mvp.post.wizard.pages.carColor.PostCarColorPage
import smf.kupiavto.mvp.post.wizard.pages.carDetails.PostCarDetailsPage
import smf.kupiavto.mvp.post.wizard.pages.carExterior.PostCarExteriorPage
import smf.kupiavto.mvp.post.wizard.pages.carFeatures.PostCarFeaturesPage
import smf.kupiavto.mvp.post.wizard.pages.carInterior.PostCarInteriorPage
import smf.kupiavto.mvp.post.wizard.pages.carMedia.PostCarMediaPage
import smf.kupiavto.mvp.post.wizard.pages.carModel.PostCarModelPage
import smf.kupiavto.mvp.post.wizard.pages.carOptic.PostCarOpticPage
import smf.kupiavto.mvp.post.wizard.pages.carPhotos.PostCarPhotosPage
import smf.kupiavto.mvp.post.wizard.pages.carState.PostCarStatePage
import smf.kupiavto.mvp.post.wizard.pages.carTechDetails.PostCarTechDetailsPage
import smf.kupiavto.mvp.post.wizard.pages.postBuy.PostBuyPage
import smf.kupiavto.mvp.post.wizard.pages.postExchange.PostExchangePage
import smf.kupiavto.mvp.post.wizard.pages.postInfo.PostInfoPage
import smf.kupiavto.mvp.post.wizard.pages.postPrice.PostPricePage
import smf.kupiavto.mvp.post.wizard.pages.postSettings.PostSettingsPage
import smf.kupiavto.utils.wizard.ValidatedModel

/**
 * Nothing here checks the context's class. If the context is not a CreatePostActivity, any read of
 * type or carType, and any call to onNewRootPageList, throws ClassCastException.
 */
class CreatePostModel(context: Context) : ValidatedModel(context) {

    /**
     * Starts false, and this class never changes it. Any true value must be set by code that holds
     * the model.
     */
    var newCarSelect: Boolean = false
    /**
     * Starts false. As with newCarSelect, only code outside this class changes it.
     */
    var updatingGrnz = false

    // Always read from the hosting activity; the stored value is only written
    var type: Int = AvtoVseApplication.PRODAM
        get() = (mContext as CreatePostActivity).getPostType()

    // Always read from the hosting activity; the stored value is only written
    var carType: String = "AUTOMOBILE"
        get() = (mContext as CreatePostActivity).getCarType()

    /**
     * Mutable list of Value items that starts empty. Because it is a var, a holder can replace the
     * whole list as well as add to it, so anyone keeping the old list object stops seeing later
     * replacements.
     */
    var photos = arrayListOf<Value>()

    /**
     * The Post the wizard fills in. It is a var, so it can be swapped for another instance; a page
     * that cached the earlier reference would then be working on an object the model no longer
     * holds.
     */
    var post = Post()
    /**
     * Kept apart from post so that exchange data does not mix with the main post. Being a val, the
     * reference stays the same for the model's lifetime, so a page may keep it without it going
     * stale.
     */
    val exchangePost = Post()
    /**
     * Fixed reference like exchangePost. It starts as its own fresh Post, independent of both post
     * and exchangePost.
     */
    val auctionPost = Post()

    /**
     * A second Value list that starts empty and is kept separate from photos. Nothing in this
     * class copies items between the two lists.
     */
    var uploadedImageCode = arrayListOf<Value>()


    /**
     * Builds the root pages from two inputs only: the activity's post type and car type, plus
     * string resources. It reads none of photos, post, exchangePost or auctionPost, so the result
     * reflects the activity's state at the moment of the call. Titles are resolved once, here, so
     * each page keeps the text of the locale active when the list was built.
     */
    override fun onNewRootPageList(): PageList {
        // The type getter goes back to getPostType on every read, so the when below queries the
        // activity again. It therefore branches on whatever the activity reports at that moment,
        // not on the value stored by this assignment.
        type = (mContext as CreatePostActivity).getPostType()

        // Page set depends on the post type, then on the vehicle type
        return when (type) {
            // Auction flow with 14 pages. The price page comes second and uses the start-price
            // title, and the exchange page sits just before settings.
            AvtoVseApplication.AUCTION -> {
                // Same equipment pages as the exchange flow: additional features, exterior,
                // interior, media and optic, in that order after state. Unlike the default car
                // flow, it has no color or features page.
                PageList(
                    PostCarModelPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.choose_auto)
                    ),
                    PostPricePage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.post_auction_start_price)
                    ),
                    PostCarTechDetailsPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_tehnicheskie_parametry)
                    ),
                    PostCarDetailsPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_region)
                    ),
                    PostCarStatePage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_sostoyanie_avto)
                    ),
                    PostCarAdditionalFeaturesPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_komplektaktsiya_avto)
                    ),
                    PostCarExteriorPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_naruzhnaya_komplektatsiya)
                    ),
                    PostCarInteriorPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_komlektatsiya_salona)
                    ),
                    PostCarMediaPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_zvuk__mulitimedia)
                    ),
                    PostCarOpticPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_optika)
                    ),
                    PostInfoPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_informatsiya_obiyavleniya)
                    ),
                    PostCarPhotosPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_avto)
                    ),
                    PostExchangePage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.onboarding_obmen)
                    ),
                    PostSettingsPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_nastroyka_obiyavleniya)
                    )
                )
            }

            // Buy request flow with 3 pages: desired car, search region, then desired price. It
            // has no photos, settings or equipment pages.
            AvtoVseApplication.BUY -> {
                // Starts with the buy page instead of the model page. PostCarDetailsPage and
                // PostPricePage appear here with buy-specific titles, and price comes last.
                PageList(
                    PostBuyPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_zhelaemoe_avto)
                    ),
                    PostCarDetailsPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_region_poiska)
                    ),
                    PostPricePage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_zhelaemaya_tsena)
                    )
                )
            }

            // Exchange flow with 13 pages. It matches the auction list except that the exchange
            // page moves to second place and there is no price page at all.
            AvtoVseApplication.OBMEN -> {
                // Tracing the order: model, exchange, tech details, region, state, the five
                // equipment pages, info, photos, settings. That gives 13 pages, one fewer than
                // auction because the price page is dropped.
                PageList(
                    PostCarModelPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.choose_auto)
                    ),
                    PostExchangePage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.onboarding_obmen)
                    ),
                    PostCarTechDetailsPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_tehnicheskie_parametry)
                    ),
                    PostCarDetailsPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_region)
                    ),
                    PostCarStatePage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_sostoyanie_avto)
                    ),
                    PostCarAdditionalFeaturesPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_komplektaktsiya_avto)
                    ),
                    PostCarExteriorPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_naruzhnaya_komplektatsiya)
                    ),
                    PostCarInteriorPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_komlektatsiya_salona)
                    ),
                    PostCarMediaPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_zvuk__mulitimedia)
                    ),
                    PostCarOpticPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_optika)
                    ),
                    PostInfoPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_informatsiya_obiyavleniya)
                    ),
                    PostCarPhotosPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_avto)
                    ),
                    PostSettingsPage(
                        this@CreatePostModel,
                        AvtoVseApplication.cx.resources.getString(R.string.a_nastroyka_obiyavleniya)
                    )
                )
            }

            else -> when (carType) {
                "COMMERCIAL", "MOTORBIKE" -> {
                    // Commercial and motorbike flow with 8 pages: model, details, state, color,
                    // info, price, photos, settings. It has no tech-details, equipment or exchange
                    // page. The carType match is exact and case-sensitive, so a value such as
                    // "commercial" falls through to the 16-page list below.
                    PageList(
                        PostCarModelPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_vybrati_transport)
                        ),
                        PostCarDetailsPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_parametry_transporta)
                        ),
                        PostCarStatePage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_sostoyanie_transporta)
                        ),
                        PostCarColorPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_tsvet_transporta)
                        ),
                        PostInfoPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_informatsiya_obiyavleniya)
                        ),
                        PostPricePage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_stoimosti)
                        ),
                        PostCarPhotosPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_transporta)
                        ),
                        PostSettingsPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_nastroyka_obiyavleniya)
                        )
                    )
                }

                else -> {
                    // Every other carType, including the default "AUTOMOBILE", gets the longest
                    // list at 16 pages. Example: a post type that is not AUCTION, BUY or OBMEN,
                    // with carType "AUTOMOBILE", misses every earlier branch and lands here.
                    // Compared with auction and exchange, this list adds color and features pages,
                    // moves additional features to after optic under a different title, and places
                    // price before photos.
                    PageList(
                        PostCarModelPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_informatsiya_pro_avto)
                        ),
                        PostCarTechDetailsPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_tehnicheskie_parametry)
                        ),
                        PostCarDetailsPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_region)
                        ),
                        PostCarStatePage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_sostoyanie_avto)
                        ),
                        PostCarColorPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_tsvet_avto)
                        ),
                        PostCarFeaturesPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_harakteristiki_avto)
                        ),
                        PostCarExteriorPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_naruzhnaya_komplektatsiya)
                        ),
                        PostCarInteriorPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_komlektatsiya_salona)
                        ),
                        PostCarMediaPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_zvuk__mulitimedia)
                        ),
                        PostCarOpticPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_optika)
                        ),
                        PostCarAdditionalFeaturesPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.dopolnitelno)
                        ),
                        PostInfoPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_informatsiya_obiyavleniya)
                        ),
                        PostPricePage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_stoimosti)
                        ),
                        PostCarPhotosPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_avto)
                        ),
                        PostExchangePage(
                            this@CreatePostModel,
                            ""
                        ),
                        PostSettingsPage(
                            this@CreatePostModel,
                            AvtoVseApplication.cx.resources.getString(R.string.a_nastroyka_obiyavleniya)
                        )
                    )
                }
            }
        }
    }


}
