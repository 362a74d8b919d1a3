/*
 * Sets up the app process: a companion object holds shared Retrofit clients, preference keys and
 * request codes, while onCreate wires up the per-launch services. Calls made through these clients
 * pass through OkHttp interceptors. The interceptors append the stored user id, token, app version
 * and device name as query parameters, then peek at the reply for a JSON status of 401 to open the
 * session-end screen. On a transport failure they hand the failed host to
 * BackendURLManager.pickNextURL and retry once. onCreate must assign cx before any request runs,
 * because the interceptors read preferences through it.
 */
package smf.kupiavto

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log
import android.widget.ImageView

import androidx.multidex.MultiDex
import androidx.room.Room

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.StandardExceptionParser
import com.google.android.gms.analytics.Tracker
import com.google.gson.JsonParser
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

import io.socket.client.IO
import io.socket.client.Socket

import java.util.concurrent.TimeUnit

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import smf.kupiavto.activity.SessionEndActivity
import smf.kupiavto.api.AvtoVseApi
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.db.AppDatabase
import smf.kupiavto.helpers.AnalyticsTrackers
import smf.kupiavto.mvp.search.data.SearchRepository
import smf.kupiavto.mvp.sn.data.CarReviewDataRepository
import smf.kupiavto.mvp.sn.data.ChatDataRepository
import smf.kupiavto.mvp.sn.data.CommonDataRepository
import smf.kupiavto.mvp.sn.data.CrudDataRepository
import smf.kupiavto.mvp.sn.data.FeedPostDataRepository
import smf.kupiavto.mvp.sn.data.GarageDataRepository
import smf.kupiavto.mvp.sn.data.PostDataRepository
import smf.kupiavto.mvp.sn.data.ServiceRepository
import smf.kupiavto.mvp.sn.data.SubscriptionRepository
import smf.kupiavto.utils.AppConstants
import smf.kupiavto.utils.BackendURLManager

class AvtoVseApplication : Application() {
    /**
     * Each repository is built by its closure on first read and then reused for the life of the
     * process; Kotlin's default lazy mode is synchronized, so two threads reading at once still
     * get one instance. onCreate reads commonDataRepository and garageDataRepository when a user
     * is stored, so those two exist from launch in that case.
     */
    val commonDataRepository: CommonDataRepository by lazy(AvtoVseApplicationCommonDataRepositoryClosure)
    val garageDataRepository: GarageDataRepository by lazy(AvtoVseApplicationGarageDataRepositoryClosure)
    val feedPostDataRepository: FeedPostDataRepository by lazy(AvtoVseApplicationFeedPostDataRepositoryClosure)
    val postDataRepository: PostDataRepository by lazy(AvtoVseApplicationPostDataRepositoryClosure)
    val carReviewDataRepository: CarReviewDataRepository by lazy(AvtoVseApplicationCarReviewDataRepositoryClosure)
    val crudDataRepository: CrudDataRepository by lazy(AvtoVseApplicationCrudDataRepositoryClosure)
    val chatDataRepository: ChatDataRepository by lazy(AvtoVseApplicationChatDataRepositoryClosure)
    val serviceRepository: ServiceRepository by lazy(AvtoVseApplicationServiceRepositoryClosure)
    val searchRepository: SearchRepository by lazy(AvtoVseApplicationSearchRepositoryClosure)
    val subscriptionRepository: SubscriptionRepository by lazy(AvtoVseApplicationSubscriptionRepositoryClosure)

    /**
     * A plain fun named getCommonDataRepository would clash with the JVM getter the property
     * already generates, so JvmName renames it; Kotlin callers still get the same lazy instance.
     */
    @JvmName("commonDataRepositoryOf") fun getCommonDataRepository() = commonDataRepository

    /**
     * Both are assigned in onCreate; reading either earlier throws
     * UninitializedPropertyAccessException. onCreate only creates the socket, it does not connect
     * it.
     */
    lateinit var webSocket: Socket
    lateinit var db: AppDatabase

    /**
     * The getter locks on the application instance, so concurrent callers run the lookup one at a
     * time; it relies on AnalyticsTrackers.initialize having run in onCreate.
     */
    @get:Synchronized
    val googleAnalyticsTracker: Tracker
        get() = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // Secondary dex files must be installed before any class in them is loaded, so this runs
        // in attachBaseContext, which comes before onCreate.
        MultiDex.install(this)
    }

    companion object {

        /**
         * Holds the Application itself, assigned first thing in onCreate, so it lives as long as
         * the process and pins no activity; reading it before onCreate throws.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var cx: Context

        const val CARTYPE_OTHERS: String = "OTHERS"
        const val CARTYPE_AUTO: String = "AUTOMOBILE"
        const val CARTYPE_MOTORBIKE: String = "MOTORBIKE"
        const val CARTYPE_COMMERCIAL: String = "COMMERCIAL"

        const val EMPTY_POST_LIST = 555
        const val POST_LIST_ACTION_BTN_ROW = 999
        const val POST_LIST_COUNTS = 666

        /**
         * The same 555 as EMPTY_POST_LIST, in text form.
         */
        const val EMPTY_POST_LIST_STR = "555"

        const val MINI_FILTER_CHECKERS = 777
        const val MINI_FILTER = 888

        const val START_SEARCH = 5555

        const val POSTS_SECTION = "POSTS"
        const val PARTS_SECTION = "PARTS"
        const val SERVICES_SECTION = "SERVICES"

        /**
         * TOKEN, USER_ID, CURRENT_VERSION and DEVICE_NAME equal the literal keys the auth
         * interceptors read, so renaming only one side makes requests carry the defaults (empty
         * token, userid 0).
         */
        const val PUSH_TOKEN = "push_token"
        const val USER_ID = "userid"
        const val TOKEN = "token"
        const val CURRENT_VERSION = "current_version"
        const val CURRENT_PROFILE = "current_profile3"
        const val CURRENT_PROFILE_JSON = "current_profile_json"
        const val DEVICE_NAME = "device_name"
        const val SHARED_IS_FIRST_STARTUP = "isFirstTimeOpened"
        const val isFirst = "isFirstOpened"
        const val SHARED_IS_FIRST_COMPACT_MODE = "isFirstTimeCompact"
        const val SHARED_IS_FIRST_MIRROR_MODE = "isFirstTimeMirror"
        const val SAVED_VOTED_MARKERS = "voted_cameras"
        const val USER_LAST_URL = "user_last_selected_url"

        const val NOT_SHOW_BUY = "buy_not_show"
        const val NOT_SHOW_OBMEN = "obmen_not_show"
        const val NOT_SHOW_PRODAM = "prodam_not_show"
        const val NOT_SHOW_AUCTION = "auction_not_show"
        const val SHOW_I_WANT = "iwant"

        const val LAST_CHECK_PENALTY_BDATE = "checkPenaltiesBDate"
        const val LAST_CHECK_PENALTY_BIN = "checkPenaltiesBIN"
        const val LAST_CHECK_PENALTY_IIN = "checkPenaltiesIIN"
        const val LAST_CHECK_PENALTY_FNAME = "checkPenaltiesFNAME"
        const val LAST_CHECK_PENALTY_MNAME = "checkPenaltiesMNAME"
        const val LAST_CHECK_PENALTY_LNAME = "checkPenaltiesLNAME"
        const val LAST_CHECK_PENALTY_TECH = "checkPenaltiesTech"
        const val LAST_CHECK_PENALTY_GOV = "checkPenaltiesGov"

        val USER_CURRENCY_TITLE = ""
        val USER_CURRENCY_SYMBOL = ""
        const val NEW_CAR = 4
        const val NEW_CAR_GENERATION = 5
        const val PARTS = 6
        const val AVTO_CLUB = 5
        const val BANNER = 100

        const val SERVICE_COMPANY = 0
        const val SERVICE_COMPANY_BLOCK = 1

        /**
         * The values differ from each other so onActivityResult can tell which started screen
         * returned.
         */
        const val REQUEST_CODE_ADD_CAR = 985
        const val REQUEST_CODE_ADD_FEED_POST_LOCATION = 986
        const val REQUEST_CODE_ADD_FEED_POST_TAG = 987
        const val REQUEST_CODE_IMAGE = 989

        const val AUCTION = 0
        const val BUY = 1
        const val OBMEN = 2
        const val PRODAM = 3

        var httpLogging = getLoggingInterceptor()

        val BackendURLManager = BackendURLManager()
        /**
         * Passing the builder through RetrofitUrlManager.with lets the domains registered in
         * onCreate redirect requests from this client. The interceptors run in the order added, so
         * handleNetworkErrors sees the request already carrying the auth parameters.
         */
        private val okHttpClient =
            RetrofitUrlManager.getInstance().with(
                OkHttpClient.Builder()
                    .addInterceptor { chain -> addAuthParams(chain) }
                    .addInterceptor { chain -> handleNetworkErrors(chain) }
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS))
                .build()

        /**
         * This client is not passed through RetrofitUrlManager, so its requests keep the url1
         * host, and its read timeout is 20 seconds instead of 60.
         */
        private val okHttpClientKz = OkHttpClient.Builder()
            .addInterceptor { chain -> addAuthParamsKz(chain) }
            .addInterceptor { chain -> handleNetworkErrorsKz(chain) }
            .readTimeout(20, TimeUnit.SECONDS)
            .connectTimeout(20, TimeUnit.SECONDS)
            .build()

        /**
         * backendUrl is read once here, when the companion first loads; changing the system
         * property later does not move retrofit or retrofitKz.
         */
        val url1 = backendUrl("https://api.carportal.example/")

        /**
         * retrofit, retrofitPenalty, retrofitFS and retrofitStat share one OkHttp client, so they
         * share its interceptors, timeouts and connection pool and differ only in base URL.
         */
        val retrofit = Retrofit.Builder()
            .baseUrl(url1)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        val retrofitPenalty = Retrofit.Builder()
            .baseUrl("https://ws.carportal.example/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        val retrofitFS = Retrofit.Builder()
            .baseUrl("https://fs.carportal.example/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()


        val retrofitStat = Retrofit.Builder()
            .baseUrl("https://stat.carportal.example/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        val retrofitKz = Retrofit.Builder()
            .baseUrl(url1)
            .client(okHttpClientKz)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        /**
         * The parameters are appended to whatever query the call already has. For example, userid
         * 42, token abc and version 1.2 turn /cars?page=2 into
         * /cars?page=2&userid=42&token=abc&source=android&v=1.2&device=…. With nobody logged in,
         * userid is 0 and token is empty. addQueryParameter does not replace, so a call that
         * already sets userid ends up with it twice.
         */
        private fun addAuthParams(chain: Interceptor.Chain): Response {
            val prefs = PreferenceHelper.defaultPrefs(cx)
            val token = prefs.getString("token", "")
            val userId = prefs.getInt("userid", 0)
            val version = prefs.getString("current_version", "")
            val deviceName = prefs.getString("device_name", "undefined device")

            val request = chain.request()
            val url = request.url().newBuilder()
                .addQueryParameter("userid", userId.toString())
                .addQueryParameter("token", token)
                .addQueryParameter("source", "android")
                .addQueryParameter("v", version)
                .addQueryParameter("device", deviceName)
                .build()

            // Application interceptors run before OkHttp adds its default headers, so removing
            // User-Agent here means the server gets OkHttp's own agent string instead of any one a
            // caller set.
            val builder = request.newBuilder()
                .url(url)
                .addHeader("source", "android")
                .removeHeader("User-Agent")

            return chain.proceed(builder.build())
        }

        /**
         * Only calls that got a response are logged. The session check runs on every response,
         * whatever its HTTP code.
         */
        private fun handleNetworkErrors(chain: Interceptor.Chain): Response {
            val request = chain.request()

            try {
                val response = chain.proceed(request)
                // the token query parameter is left out of the log
                Log.d("network_debug", "url: ${request.url().newBuilder().removeAllQueryParameters("token").build()} ${request.method()}")
                return try {
                    // peekBody copies at most 2048 bytes without consuming the body, so the caller
                    // can still read the full response. A longer or non-JSON body that fails to
                    // parse from those bytes falls into the inner catch, and the response is
                    // returned unchanged.
                    val json = JsonParser.parseString(response.peekBody(2048).string()).asJsonObject
                    // The check is on the JSON status field, not the HTTP code. A missing status
                    // makes asInt throw, which the inner catch also absorbs.
                    if (json["status"].asInt == 401) {
                        val i = Intent(cx, SessionEndActivity::class.java)
                        // cx is the Application, not an Activity, and starting an activity from
                        // such a context needs FLAG_ACTIVITY_NEW_TASK.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        cx.startActivity(i)
                    }
                    response
                } catch (ex: Exception) {
                    response
                }

            } catch (e: java.lang.Exception) {
                Log.d("network_fix", "catched exception: ${e.message}")
                Log.d("network_fix", "changing penalty url from ws.carportal.example to api.carportal.example ")
                // Reached when proceed throws, such as on a timeout or no connection. The same
                // request object is sent once more, and if that retry also throws, the exception
                // goes to the caller.
                BackendURLManager.pickNextURL(request.url().host())
                return chain.proceed(request)
            }

        }

        private fun addAuthParamsKz(chain: Interceptor.Chain): Response {
            val prefs = PreferenceHelper.defaultPrefs(cx)

            val token = prefs.getString("token", "")

            val userId = prefs.getInt("userid", 0)
            val version = prefs.getString("current_version", "")
            val deviceName = prefs.getString("device_name", "undefined device")

            val request = chain.request()
            val url = request.url().newBuilder()
                ?.addQueryParameter("userid", userId.toString())
                ?.addQueryParameter("token", token)
                ?.addQueryParameter("source", "android")
                ?.addQueryParameter("v", version)
                ?.addQueryParameter("device", deviceName)
                ?.build()

            val builder = request.newBuilder()
                .url(url)
                ?.addHeader("source", "android")
                ?.removeHeader("User-Agent")

            return chain.proceed(builder?.build())
        }

        private fun handleNetworkErrorsKz(chain: Interceptor.Chain): Response {
            val request = chain.request()

            return try {
                val response = chain.proceed(request)
                // Unlike the main client, a non-2xx response is returned without peeking, so the
                // 401 status check only applies to successful HTTP replies.
                if (!response.isSuccessful) {
                    return response
                }
                try {
                    val json = JsonParser.parseString(response.peekBody(2048).string()).asJsonObject
                    if (json["status"].asInt == 401) {
                        val i = Intent(cx, SessionEndActivity::class.java)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        cx.startActivity(i)
                    }
                    response
                } catch (ex: Exception) {
                    response
                }

            } catch (e: java.lang.Exception) {
                Log.d("network_fix", "catched exception: ${e.message}")
                Log.d("network_fix", "changing penalty url from ws.carportal.example to api.carportal.example ")
                BackendURLManager.pickNextURL(request.url().host())
                return chain.proceed(request)
            }

        }


        /**
         * The one AvtoVseApi interface is bound five times, once per base URL and client. Which
         * endpoints answer depends on the host each instance points at.
         */
        val avtoVseApi = retrofit.create(AvtoVseApi::class.java)
        val avtoVseKzApi = retrofitKz.create(AvtoVseApi::class.java)
        val avtoVsePenaltyApi = retrofitPenalty.create(AvtoVseApi::class.java)
        val avtoVseFSApi = retrofitFS.create(AvtoVseApi::class.java)
        val avtoVseStatApi = retrofitStat.create(AvtoVseApi::class.java)


        val api: AvtoVseApi
            get() {
                return avtoVseApi
            }

        val kzApi: AvtoVseApi
            get() {
                return avtoVseKzApi
            }

        val penaltyApi: AvtoVseApi
            get() {
                return avtoVsePenaltyApi
            }

        val FSApi: AvtoVseApi
            get() {
                return avtoVseFSApi
            }

        val statApi: AvtoVseApi
            get() {
                return avtoVseStatApi
            }

        // the callers that name these as Java getters
        @JvmName("apiOf") fun getApi() = api
        @JvmName("penaltyApiOf") fun getPenaltyApi() = penaltyApi
        @JvmName("fsApiOf") fun getFSApi() = FSApi

        /**
         * The cast throws ClassCastException if the manifest names a different application class.
         */
        fun get(activity: Activity): AvtoVseApplication {
            return activity.application as AvtoVseApplication
        }

        @SuppressLint("HardwareIds")
        fun getDeviceID(context: Context): String {
            // Returns the platform ANDROID_ID string; on Android 8 and later its value is scoped
            // to the app's signing key and the user.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        fun loadUrl(context: Context, url: String, imageView: ImageView) {
            // The placeholder shows while the image loads. dontAnimate stops the cross-fade when
            // the image arrives.
            Glide.with(context)
                .load(url)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.placeholder_car)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform()
                )
                .into(imageView)
        }

        // the system property kupiavto.backend points every backend host at another server (the stand-in on this machine)
        fun backendUrl(url: String): String = System.getProperty("kupiavto.backend") ?: url

        /**
         * Starts with no logging; onCreate raises this shared instance to BODY.
         */
        private fun getLoggingInterceptor(): HttpLoggingInterceptor {
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            return interceptor
        }

    }


    override fun onCreate() {
        super.onCreate()
        // This must come first: it also makes the companion load, which builds the clients, and
        // the interceptors read preferences through cx.
        AvtoVseApplication.cx = this
        // IO.socket only parses the address and builds the client; a malformed kupiavto.backend
        // value makes it throw here and aborts onCreate.
        webSocket = IO.socket(backendUrl("https://ws.carportal.example/"))
        // allowMainThreadQueries lets DAO calls run on the UI thread.
        // fallbackToDestructiveMigration drops and rebuilds the tables when the schema version
        // rises with no migration, which erases stored rows.
        db = Room.databaseBuilder(
            applicationContext, AppDatabase::class.java, "avdb"
        ).allowMainThreadQueries().fallbackToDestructiveMigration().build()

        // initialize has to come before any getInstance call, including the one in the
        // googleAnalyticsTracker getter.
        AnalyticsTrackers.initialize(this)
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)

        val config = ImagePipelineConfig.newBuilder(this)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
            .setResizeAndRotateEnabledForNetwork(true)
            .setDownsampleEnabled(true)
            .build()
        // Fresco must be initialized before any Drawee view is inflated; the config enables
        // progressive JPEG, network resize and rotate, and downsampling.
        Fresco.initialize(this, config)

        httpLogging.level = HttpLoggingInterceptor.Level.BODY

        val prefs = PreferenceHelper.defaultPrefs(this)
        // Written on every launch, so it does not record whether this is the first one.
        PreferenceHelper.set(prefs, isFirst, true)
        // версия приложения, которую запросы передают серверу (v); о новой версии — не чаще раза за запуск
        PreferenceHelper.set(prefs, CURRENT_VERSION, packageManager.getPackageInfo(packageName, 0).versionName)
        // Reset to true on every start.
        PreferenceHelper.set(prefs, AppConstants.UPDATE_DIALOG_SHOW, true)

        val userId = prefs.getInt("userid", 0)

        // A stored userid of 0 (the default) means nobody is logged in, so no profile or cars are
        // fetched and those repositories stay unbuilt for now.
        if (userId > 0) {
            commonDataRepository.reloadProfileData()
            garageDataRepository.loadCars()
        }


        FacebookSdk.sdkInitialize(getApplicationContext());

        AppEventsLogger.activateApp(this);

        // The global domain applies to requests that name no domain. The four named domains can be
        // chosen per request by name, each passed through backendUrl, so the system property
        // redirects them as well.
        RetrofitUrlManager.getInstance().setGlobalDomain(backendUrl("https://api.carportal.example/"))
        RetrofitUrlManager.getInstance().putDomain("api", backendUrl("https://api.carportal.example/"))
        RetrofitUrlManager.getInstance().putDomain("fs", backendUrl("https://fs.carportal.example/"))
        RetrofitUrlManager.getInstance().putDomain("ws", backendUrl("https://ws.carportal.example/"))
        RetrofitUrlManager.getInstance().putDomain("stat", backendUrl("https://stat.carportal.example/"))

        // The config carries the AppMetrica key. Auto tracking takes the Application so it can
        // observe activity lifecycle callbacks.
        val config2: YandexMetricaConfig =
            YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build()
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config2);
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this);
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Drops Glide's in-memory caches entirely; the disk cache is left alone.
        Glide.get(this).clearMemory()
        Log.d("---------LowMemory-----", "LOW_MEMORY")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Glide frees more or less of its memory cache depending on how severe the given level is.
        Glide.get(this).trimMemory(level)
        Log.d("---------TrimMemory----", "TRIM_MEMORY")
    }

    /**
     * Sends through the shared tracker from googleAnalyticsTracker, so it needs onCreate to have
     * run.
     */
    fun trackEvent(category: String, action: String, label: String) {
        // Build and send an Event.
        googleAnalyticsTracker.send(
                HitBuilders.EventBuilder().setCategory(category)
                        .setAction(action).setLabel(label)
                        .build()
        )
    }

    /**
     * A null exception is ignored. The description is built from the current thread's name and the
     * exception, and the hit is always marked non-fatal.
     */
    fun trackException(e: Exception?) {
        if (e != null) {
            googleAnalyticsTracker.send(
                    HitBuilders.ExceptionBuilder()
                            .setDescription(StandardExceptionParser(this, null)
                                    .getDescription(Thread.currentThread().name, e))
                            .setFatal(false)
                            .build()
            )
        }
    }

    /**
     * The screen name stays set on the shared tracker, so later hits from it also carry this name.
     * dispatchLocalHits then pushes queued hits right away instead of waiting for the periodic
     * dispatch.
     */
    fun trackScreenView(screenName: String) {
        val t = googleAnalyticsTracker
        // Set screen name.
        t.setScreenName(screenName)
        // Send a screen view.
        t.send(HitBuilders.ScreenViewBuilder().build())
        GoogleAnalytics.getInstance(this).dispatchLocalHits()
    }

}
