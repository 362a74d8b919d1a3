/*
 * Declares the app's backend HTTP contract as a Retrofit interface. Each function becomes one POST
 * request whose reply is parsed into the named model and delivered as an RxJava Observable. Three
 * functions send multipart uploads of a prepared MultipartBody.Part. All the others post a single
 * form field named data to the same path, so the server tells those operations apart by the
 * contents of that string, and the client tells them apart only by the declared return type. Most
 * requests also carry a Domain-Name header with the value api; a few use fs, ws or stat, and some
 * send none.
 */
package smf.kupiavto.api

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import smf.kupiavto.model.AvailableCountries
import smf.kupiavto.model.AvtoClubCategoriesModel
import smf.kupiavto.model.BookmarksResponse
import smf.kupiavto.model.CarAvgPriceModel
import smf.kupiavto.model.CarStatsModel
import smf.kupiavto.model.CarSubTypeModel
import smf.kupiavto.model.CategoryModel
import smf.kupiavto.model.ClientTagsModel
import smf.kupiavto.model.ClubPlacesModel
import smf.kupiavto.model.ColorSchemeModel
import smf.kupiavto.model.CompanyModel
import smf.kupiavto.model.CompanyResponse
import smf.kupiavto.model.CounterModel
import smf.kupiavto.model.CreateKaskoClient
import smf.kupiavto.model.CreatePenaltySubscriptionModel
import smf.kupiavto.model.CreatePostResponse
import smf.kupiavto.model.CrudListModel
import smf.kupiavto.model.EquipmentDataModel
import smf.kupiavto.model.FavouritesModel
import smf.kupiavto.model.FeedPostCommentsDataModel
import smf.kupiavto.model.FeedPostDataModel
import smf.kupiavto.model.FeedPostLocationDataModel
import smf.kupiavto.model.FeedPostTagDataModel
import smf.kupiavto.model.GarageModel
import smf.kupiavto.model.GetCarModel
import smf.kupiavto.model.GetCitiesModel
import smf.kupiavto.model.GetCityModel
import smf.kupiavto.model.GetCouponModel
import smf.kupiavto.model.InvoiceDataModel
import smf.kupiavto.model.KaskoCustomerModel
import smf.kupiavto.model.KaskoRequestResultModel
import smf.kupiavto.model.MyCouponsModel
import smf.kupiavto.model.MyPerfomerRequestModel
import smf.kupiavto.model.MyPerfomerRequestModelItem
import smf.kupiavto.model.NewTabListModel
import smf.kupiavto.model.NewsListModel
import smf.kupiavto.model.NotificationBannerModel
import smf.kupiavto.model.NotificationItemModel
import smf.kupiavto.model.NotificationTypeModel
import smf.kupiavto.model.PartModel
import smf.kupiavto.model.PartsDataModel
import smf.kupiavto.model.PartsModel
import smf.kupiavto.model.PaymentsModel
import smf.kupiavto.model.PenaltyAllModel
import smf.kupiavto.model.PenaltyModel
import smf.kupiavto.model.PenaltyPaymentsModel
import smf.kupiavto.model.PenaltySubscriptionModel
import smf.kupiavto.model.PerfomerRequestModel
import smf.kupiavto.model.PlainFileUploadModel
import smf.kupiavto.model.PlainUploadModel
import smf.kupiavto.model.PostDataModel
import smf.kupiavto.model.PostHistoryDataModel
import smf.kupiavto.model.PostModel
import smf.kupiavto.model.PreparePenaltySubscription
import smf.kupiavto.model.PromoPaymentModel
import smf.kupiavto.model.RegisterModel
import smf.kupiavto.model.RequestFormModel
import smf.kupiavto.model.Response
import smf.kupiavto.model.ResponseModel
import smf.kupiavto.model.ResponseResult
import smf.kupiavto.model.ReviewModel
import smf.kupiavto.model.SearchPostCountModel
import smf.kupiavto.model.SearchResultDataModel
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.model.ServiceBookList
import smf.kupiavto.model.ServiceCompanyResponse
import smf.kupiavto.model.ServicesDataModel
import smf.kupiavto.model.StockModel
import smf.kupiavto.model.StoriesModel
import smf.kupiavto.model.SuggestedUsernameModel
import smf.kupiavto.model.TagsModel
import smf.kupiavto.model.UserModel
import smf.kupiavto.model.VinCheckRequestModel
import smf.kupiavto.model.WidgetModel
import smf.kupiavto.mvp.radar.RadarResponse
import smf.kupiavto.mvp.radar.WarningResponse
import smf.kupiavto.mvp.sn.models.CarReviewModel
import smf.kupiavto.mvp.sn.models.ChatConversationMessagesModel
import smf.kupiavto.mvp.sn.models.ChatConversationModel
import smf.kupiavto.mvp.sn.models.FeedPostLikeModel
import smf.kupiavto.mvp.sn.models.NotificationSettingsModel
import smf.kupiavto.mvp.sn.models.PhaetonDataModel
import smf.kupiavto.mvp.sn.models.ProfileModel
import smf.kupiavto.mvp.sn.models.ProfilesModel
import smf.kupiavto.mvp.sn.models.SubscriptionModel
import smf.kupiavto.mvp.sn.models.VinCheckPriceModel

/**
 * Retrofit builds the implementation at runtime, so the Retrofit instance needs an RxJava 2 call
 * adapter for Observable and a converter for every model named below. Each returned Observable is
 * cold: nothing is sent until it is subscribed, and each new subscription performs a fresh HTTP
 * call. With a model return type, a successful reply is emitted once and then completes, while a
 * non-2xx status arrives as an HttpException in onError. Every path starts with a slash, so
 * Retrofit resolves it against the host of the base URL and drops any path segment the base URL
 * itself has.
 */
interface AvtoVseApi {
    /**
     * The MultipartBody.Part parameter takes no part name in its annotation, because the part
     * already carries its own Content-Disposition. The fileType RequestBody goes out as an extra
     * part named fileType, so callers wrap the type string in a RequestBody themselves. Neither
     * this upload nor uploadImage sets a Domain-Name header.
     */
    @Multipart
    @POST("/files/upload")
    fun uploadFile(@Part data: MultipartBody.Part, @Part("fileType") fileType: RequestBody): Observable<PlainFileUploadModel>

    /**
     * This is the same single-part upload as uploadFile without the fileType part, and its reply
     * is parsed into PlainUploadModel instead of PlainFileUploadModel.
     */
    @Multipart
    @POST("/image/upload")
    fun uploadImage(@Part data: MultipartBody.Part): Observable<PlainUploadModel>

    /**
     * This differs from uploadImage only in its path and in adding a Domain-Name header with the
     * value fs. The reply shape is the same PlainUploadModel.
     */
    @Multipart
    @Headers("Domain-Name: fs")
    @POST("/sn/image/upload")
    fun sn_uploadImage(@Part data: MultipartBody.Part): Observable<PlainUploadModel>

    /**
     * The data argument is sent form-encoded: Retrofit percent-encodes it into a body of the form
     * data=..., so callers pass the raw string without encoding it first. getServerResult,
     * sendSms, betaIsTester, removeDevice and addKris have the same request shape and the same
     * ServerResponse type. Swapping one of these calls for another therefore changes nothing on
     * the wire, and only the data payload decides what the server does.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getServerResult(@Field("data") data: String): Observable<ServerResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun sendSms(@Field("data") data: String): Observable<ServerResponse>

    /**
     * This uses the same path and payload format as sendSms but parses the reply as RegisterModel.
     * The JSON the server returns for the payload sent here must fit that model rather than
     * ServerResponse.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun checkSendSms(@Field("data") data: String): Observable<RegisterModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun betaIsTester(@Field("data") data: String): Observable<ServerResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun removeDevice(@Field("data") data: String): Observable<ServerResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun addKris(@Field("data") data: String): Observable<ServerResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCategory(@Field("data") data: String): Observable<CategoryModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getUser(@Field("data") data: String): Observable<UserModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getRequestForm(@Field("data") data: String): Observable<RequestFormModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCar(@Field("data") data: String): Observable<GetCarModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun createPost(@Field("data") data: String): Observable<CreatePostResponse>

    /**
     * getLastPostData and getLastPostData2 are declared identically and both yield PostDataModel.
     * They are interchangeable at the HTTP level and differ only in the payload callers build for
     * them.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getLastPostData(@Field("data") data: String): Observable<PostDataModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getLastPostHistoryData(@Field("data") data: String): Observable<PostHistoryDataModel>

    /**
     * getLastPartsData yields PartsDataModel, getParts yields PartModel and getPartsList further
     * down yields PartsModel. The three names are close, so check which import a function resolves
     * to before changing any of them.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getLastPartsData(@Field("data") data: String): Observable<PartsDataModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getParts(@Field("data") data: String): Observable<PartModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getLastPostData2(@Field("data") data: String): Observable<PostDataModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getLastServiceData(@Field("data") data: String): Observable<ServicesDataModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getPost(@Field("data") data: String): Observable<PostModel>

    /**
     * getPostResponses, getAnswersToRequest and submitGuestFeedback all resolve to ResponseModel.
     * Code that consumes that model may be fed by any of the three.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getPostResponses(@Field("data") data: String): Observable<ResponseModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getTags(@Field("data") data: String): Observable<TagsModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getTabListNews(@Field("data") data: String): Observable<NewTabListModel>


    /**
     * carStats parses into TagsModel, the same type as getTags, while getCarStats further down
     * uses CarStatsModel. Both hit the same path, so the reply shape depends only on the function
     * the caller picks and the payload it sends.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun carStats(@Field("data") data: String): Observable<TagsModel>

    /**
     * FeedPostLikeModel, like every type imported from mvp.sn.models, lives outside the model
     * package. Changes to those classes alter how these replies are mapped too.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getLikes(@Field("data") data: String): Observable<FeedPostLikeModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getFeedPosts(@Field("data") data: String): Observable<FeedPostDataModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getAvailableListCountires(@Field("data") data: String): Observable<AvailableCountries>

    /**
     * getListNews maps to NewsListModel while getTabListNews above maps to NewTabListModel. These
     * are two separate types despite the similar names.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getListNews(@Field("data") data: String): Observable<NewsListModel>

    /**
     * createComment further down also returns FeedPostCommentsDataModel, so a comment submission
     * is read back in the same shape as the comment list fetched here.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getFeedComments(@Field("data") data: String): Observable<FeedPostCommentsDataModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCount(@Field("data") data: String): Observable<CounterModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getFeedPostTags(@Field("data") data: String): Observable<FeedPostTagDataModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getFeedPostLocations(@Field("data") data: String): Observable<FeedPostLocationDataModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCarSubTypes(@Field("data") data: String): Observable<CarSubTypeModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getPhaetonPartsData(@Field("data") data: String): Observable<PhaetonDataModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCarAvgPrice(@Field("data") data: String): Observable<CarAvgPriceModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCarReviews(@Field("data") data: String): Observable<CarReviewModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getConversations(@Field("data") data: String): Observable<ChatConversationModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getConversationMessages(@Field("data") data: String): Observable<ChatConversationMessagesModel>

    /**
     * Response here is the model from smf.kupiavto.model, chosen by the import at the top, not the
     * Retrofit or OkHttp class of the same simple name.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun sendClient(@Field("data") data: String): Observable<Response>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getGarageList(@Field("data") data: String): Observable<GarageModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getAnswersToRequest(@Field("data") data: String): Observable<ResponseModel>

    /**
     * This is the only call in the interface tagged with Domain-Name ws. The other penalty calls
     * below keep the api value, so changing the header here leaves them untouched.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: ws")
    @POST("/v1.2/app/rest")
    fun getPenalties(@Field("data") data: String): Observable<PenaltyModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getPenaltyPayments(@Field("data") data: String): Observable<PenaltyPaymentsModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getPenaltySubscriptions(@Field("data") data: String): Observable<PenaltySubscriptionModel>


    /**
     * preparePenaltySubscription and createPenaltySubscriptions use separate result models,
     * PreparePenaltySubscription and CreatePenaltySubscriptionModel. Nothing in this interface
     * links the two, and each is a standalone request.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun preparePenaltySubscription(@Field("data") data: String): Observable<PreparePenaltySubscription>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getFavourData(@Field("data") data: String): Observable<FavouritesModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun createPenaltySubscriptions(@Field("data") data: String): Observable<CreatePenaltySubscriptionModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun submitGuestFeedback(@Field("data") data: String): Observable<ResponseModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun submitParts(@Field("data") data: String): Observable<ServerResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getPartsList(@Field("data") data: String): Observable<PartsModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getNotificationItem(@Field("data") data: String): Observable<NotificationItemModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getNotificationSettings(@Field("data") data: String): Observable<NotificationSettingsModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getProfiles(@Field("data") data: String): Observable<ProfilesModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getStories(@Field("data") data: String): Observable<StoriesModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun editPostAllowContact(@Field("data") data: String): Observable<ServerResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getColorScheme(@Field("data") data: String): Observable<ColorSchemeModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getProfile(@Field("data") data: String): Observable<ProfileModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getSubscriptions(@Field("data") data: String): Observable<SubscriptionModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getNotificationBanner(@Field("data") data: String): Observable<NotificationBannerModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getNotifications(@Field("data") data: String): Observable<NotificationTypeModel>

    /**
     * This is the only call tagged with Domain-Name stat. Its reply is parsed as ClubPlacesModel,
     * the same type getClubPlaces returns.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: stat")
    @POST("/v1.2/app/rest")
    fun submitStat(@Field("data") data: String): Observable<ClubPlacesModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun submitPerformerRequest(@Field("data") data: String): Observable<ServerResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getWidgets(@Field("data") data: String): Observable<WidgetModel>

    /**
     * getUniversalSearch maps to SearchResultDataModel, whereas getSearchCount further down sends
     * to the same path but reads the reply as SearchPostCountModel.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getUniversalSearch(@Field("data") data: String): Observable<SearchResultDataModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getPerformerResponses(@Field("data") data: String): Observable<PerfomerRequestModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getClubPlaces(@Field("data") data: String): Observable<ClubPlacesModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCategories(@Field("data") data: String): Observable<AvtoClubCategoriesModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun createComment(@Field("data") data: String): Observable<FeedPostCommentsDataModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun submitResponse(@Field("data") data: String): Observable<ServerResponse>

    /**
     * getMyWarnings and getRadarCameras both return RadarResponse, while addWarnings,
     * updateWarning, voteWarnings and removeWarning all return WarningResponse. Both types come
     * from mvp.radar rather than the model package.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getMyWarnings(@Field("data") data: String): Observable<RadarResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getVinCheckPrices(@Field("data") data: String): Observable<VinCheckPriceModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun addWarnings(@Field("data") data: String): Observable<WarningResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun updateWarning(@Field("data") data: String): Observable<WarningResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getRadarCameras(@Field("data") data: String): Observable<RadarResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun voteWarnings(@Field("data") data: String): Observable<WarningResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun removeWarning(@Field("data") data: String): Observable<WarningResponse>

    /**
     * buyCoupons is parsed only as the generic ServerResponse, while getCoupon and getMyCoupons
     * below map to coupon-specific models.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun buyCoupons(@Field("data") data: String): Observable<ServerResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCoupon(@Field("data") data: String): Observable<GetCouponModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getMyCoupons(@Field("data") data: String): Observable<MyCouponsModel>

    /**
     * getPerformDataItem parses a single MyPerfomerRequestModelItem, while getPerformData parses
     * MyPerfomerRequestModel.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getPerformDataItem(@Field("data") data: String): Observable<MyPerfomerRequestModelItem>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getPerformData(@Field("data") data: String): Observable<MyPerfomerRequestModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getVinReports(@Field("data") data: String): Observable<VinCheckRequestModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCrudListData(@Field("data") data: String): Observable<CrudListModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getStocks(@Field("data") data: String): Observable<StockModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getEquipmentData(@Field("data") data: String): Observable<EquipmentDataModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getServiceTypes(@Field("data") data: String): Observable<ClientTagsModel>

    /**
     * changeRegionApi and getPromocodeLeader send no Domain-Name header, so any host choice keyed
     * on that header is not applied to them.
     */
    @FormUrlEncoded
    @POST("/v1.2/app/rest")
    fun changeRegionApi(@Field("data") data: String): Observable<ServerResponse>

    /**
     * Because this is declared as Observable<String>, the body reaches the caller as a String. How
     * it is read depends on which converter the Retrofit instance has registered for String.
     */
    @FormUrlEncoded
    @POST("/v1.2/app/rest")
    fun getPromocodeLeader(@Field("data") data: String): Observable<String>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getServiceBook(@Field("data") data: String): Observable<ServiceBookList>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getInvoice(@Field("data") data: String): Observable<InvoiceDataModel>

    /**
     * getCalculateInsurance, getFioByIIN and createKaskoClient each have their own result model:
     * KaskoRequestResultModel, KaskoCustomerModel and CreateKaskoClient respectively.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCalculateInsurance(@Field("data") data: String): Observable<KaskoRequestResultModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getFioByIIN(@Field("data") data: String): Observable<KaskoCustomerModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun createKaskoClient(@Field("data") data: String): Observable<CreateKaskoClient>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getPaymentsList(@Field("data") data: String): Observable<PaymentsModel>

    /**
     * getCity and getCities differ by one letter but return GetCityModel and GetCitiesModel. A
     * swap therefore surfaces as a type mismatch wherever the result's fields are used.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCity(@Field("data") data: String): Observable<GetCityModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCities(@Field("data") data: String): Observable<GetCitiesModel>

    /**
     * getCompanies, getServiceCompanies and getCompany map to three distinct models: CompanyModel,
     * ServiceCompanyResponse and CompanyResponse.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCompanies(@Field("data") data: String): Observable<CompanyModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getServiceCompanies(@Field("data") data: String): Observable<ServiceCompanyResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCompany(@Field("data") data: String): Observable<CompanyResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getReviews(@Field("data") data: String): Observable<ReviewModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getPromoPayment(@Field("data") data: String): Observable<PromoPaymentModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getSuggestedUsername(@Field("data") data: String): Observable<SuggestedUsernameModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getBookmarks(@Field("data") data: String): Observable<BookmarksResponse>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getCarStats(@Field("data") data: String): Observable<CarStatsModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getSearchCount(@Field("data") data: String): Observable<SearchPostCountModel>

    /**
     * getPromotion maps into ResponseResult. rotateImage below maps into NotificationItemModel,
     * the same type as getNotificationItem, so edits to that model change how both replies are
     * read.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getPromotion(@Field("data") data: String): Observable<ResponseResult>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun rotateImage(@Field("data") data: String): Observable<NotificationItemModel>

    @FormUrlEncoded
    @Headers("Domain-Name: api")
    @POST("/v1.2/app/rest")
    fun getAllCarPenaltyList(@Field("data") data: String): Observable<PenaltyAllModel>

    @FormUrlEncoded
    @POST("/v1.2/app/rest")
    fun getKolesoPost(@Field("data") data: String): Observable<ResponseBody>

}
