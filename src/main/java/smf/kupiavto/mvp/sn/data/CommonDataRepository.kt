/*
 * Keeps app-wide shared state in LiveData (the signed-in user, the profile, notification and
 * unread counters, and timeline volume) and loads it from the server or from the default
 * SharedPreferences when needed. Getters such as getAuthUser and authProfile return the same
 * LiveData instances right away and start an asynchronous reload when the cached value is missing
 * or incomplete. The reloads update the LiveData on the main thread before completing their Task.
 * Drafts and the current profile are stored as Gson JSON under fixed preference keys. The menu
 * builders turn the profile's topMenu and garageMenu into display lists, and the remaining network
 * calls each hand a closure object to task().
 */
package smf.kupiavto.mvp.sn.data

import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.profile.Attribute
import com.yandex.metrica.profile.UserProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kohii.v1.media.VolumeInfo

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.AvtoVseApplication.Companion.cx
import smf.kupiavto.R
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.model.Car
import smf.kupiavto.model.Parts
import smf.kupiavto.model.Post
import smf.kupiavto.model.RegisterModel
import smf.kupiavto.model.SearchResultDataModel
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.model.ServiceCompanyResponse
import smf.kupiavto.model.TopMenuType
import smf.kupiavto.model.UserData
import smf.kupiavto.mvp.base.Session
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.AuthGuard
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.common.task
import smf.kupiavto.mvp.sn.models.CreatePostActionItem
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostLikeModel
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.ProfileModel
import smf.kupiavto.mvp.sn.models.SearchResultItem
import smf.kupiavto.mvp.sn.models.SearchResultItemType
import smf.kupiavto.mvp.sn.models.TopMenuItem
import smf.kupiavto.mvp.sn.models.VinCheckPriceModel

/**
 * The LiveData fields are per instance, so observers only see updates made through the same
 * repository instance they observe.
 */
class CommonDataRepository {

    /**
     * Starts with a default VolumeInfo, so observers get a non-null value before anything sets it.
     */
    val timelineVolume: MutableLiveData<VolumeInfo> = MutableLiveData(VolumeInfo())
    val userData: MutableLiveData<UserData> = MutableLiveData()
    val notification_count: MutableLiveData<Int> = MutableLiveData()
    val unread_messages_count: MutableLiveData<Int> = MutableLiveData()

    /**
     * LiveData.setValue must run on the main thread, so the repository must be constructed there.
     * Both counters start at 0 so observers receive a number rather than null before any count is
     * loaded.
     */
    init {
        notification_count.value = 0
        unread_messages_count.value = 0
    }

    /**
     * Returns the shared LiveData immediately; a reload, when triggered, fills it later, and only
     * observers see that. An identifier of 0 is treated like a missing user. Each call made while
     * the value is empty or zero starts another request, and the returned Task is ignored here.
     */
    fun getAuthUser(): LiveData<UserData> {
        if (null == this.userData.value)
            reloadUserData()
        else if (null != this.userData.value && this.userData.value!!.identifier == 0)
            reloadUserData()
        return this.userData
    }

    /**
     * Shared by authProfile, which may seed it from preferences, and reloadProfileData, which
     * replaces it with the server copy.
     */
    val profileData: MutableLiveData<ProfileData> = MutableLiveData()
    /**
     * Runs on every read. If nothing usable is loaded, it seeds the value from the stored profile.
     * If nothing is stored either, the value stays null, no reload starts, and nothing is
     * reported.
     */
    val authProfile: LiveData<ProfileData> get() {
        // Falls back to the locally stored profile when none is loaded yet
        if (this.profileData.value == null || TextUtils.isEmpty(this.profileData.value?.nickname)) {
            val storedProfile = getStoredProfile()
            if (storedProfile != null) {
                this.profileData.value = storedProfile!!
                // A stored profile with an empty topMenu is shown at once while reloadProfileData
                // fetches a fresh copy in the background.
                if (this.profileData.value!!.topMenu.isEmpty()) {
                    reloadProfileData()
                }
            }
        }
        // Because this sits in the getter, AuthGuard.currentProfile and the metrics user profile
        // are set again on every read, not just when the data changes.
        this.profileData.value?.let {
            AuthGuard.currentProfile = it
            YandexMetrica.setUserProfileID(it.code)
            val profile = UserProfile.newBuilder()
                .apply(Attribute.name().withValue(it.name))
                .apply(Attribute.customString("nickname").withValue(it.nickname))
                .apply(Attribute.customString("type").withValue(it.type.toString()))
                .build()
            YandexMetrica.reportUserProfile(profile)
        }
        return this.profileData
    }


    /**
     * All draft methods share the "draft_" + key naming, so key "parts" lives under "draft_parts".
     */
    fun deleteDraft(key: String) {
        PreferenceHelper.defaultPrefs(cx)["draft_${key}"] = null
    }

    /**
     * Checks presence only. A draft stored under a key that getDraft does not recognise still
     * makes this return true.
     */
    fun hasDraft(key: String): Boolean {
        return PreferenceHelper.defaultPrefs(cx).contains("draft_${key}")
    }

    /**
     * Any object is serialized with Gson, but getDraft can read drafts back only for the five keys
     * it maps to types.
     */
    fun storeDraft(key: String, any: Any) {
        PreferenceHelper.defaultPrefs(cx)["draft_${key}"] = Gson().toJson(any)
    }

    /**
     * The key chooses the target class; for example, "post_COMMERCIAL" parses into Post. An
     * unknown key, missing or blank JSON, or a parse exception all end in null; the exception is
     * only printed.
     */
    fun getDraft(key: String): Any? {
        // The "" default lets a missing key fall into the blank check below.
        val json = PreferenceHelper.defaultPrefs(cx).getString("draft_${key}", "")
        if (!json.isNullOrBlank()) {
            try {
                when (key) {
                    "feedPost" -> return Gson().fromJson(json, FeedPost::class.java)
                    "post_MOTORBIKE" -> return Gson().fromJson(json, Post::class.java)
                    "parts" -> return Gson().fromJson(json, Parts::class.java)
                    "post_COMMERCIAL" -> return Gson().fromJson(json, Post::class.java)
                    "post_AUTOMOBILE" -> return Gson().fromJson(json, Post::class.java)
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return null
    }

    /**
     * Builds a new, already-filled LiveData on every call, so callers don't share it. Observers
     * receive the actions in the order listed: photo/video, car, place.
     */
    fun getCreatePostActions(): LiveData<List<CreatePostActionItem>> {
        val live: MutableLiveData<List<CreatePostActionItem>> = MutableLiveData()
        live.value =
            arrayListOf(
                CreatePostActionItem(cx.resources.getString(R.string.a_dobaviti_foto_ili_video), 1, R.drawable.ic_sn_add_photo, 0),
                CreatePostActionItem(cx.resources.getString(R.string.a_otmetiti_avto), 5, R.drawable.ic_sn_add_car, 0),
                CreatePostActionItem(cx.resources.getString(R.string.a_dobaviti_mesto), 3, R.drawable.ic_sn_add_place, 0)
            )
        return live
    }

    /**
     * Fixed sample queries from string resources; only the titles are set.
     */
    fun getExampleSearchItems(): LiveData<List<SearchResultItem>> {
        val live: MutableLiveData<List<SearchResultItem>> = MutableLiveData()
        live.value =
            arrayListOf(
                SearchResultItem(
                    title = cx.resources.getString(R.string.a_tormoznoy_disk_kia_cerato_2015_goda)
                ),
                SearchResultItem(
                    title = cx.resources.getString(R.string.a_novosti_povyshenie_mrp)
                ),
                SearchResultItem(
                    title = cx.resources.getString(R.string.a_prodazha_toyota_camry_2017_goda_almaty)
                ),
                SearchResultItem(
                    title = cx.resources.getString(R.string.a_prodazha_toyota_camry_2015_goda)
                )
            )
        return live
    }

    /**
     * Same pattern as getExampleSearchItems, with three parts-related samples.
     */
    fun getExamplePartsSearchItems(): LiveData<List<SearchResultItem>> {
        val live: MutableLiveData<List<SearchResultItem>> = MutableLiveData()
        live.value =
            arrayListOf(
                SearchResultItem(
                    title = cx.resources.getString(R.string.a_fary_toyota_camry_2015_almaty)
                ),
                SearchResultItem(
                    title = cx.resources.getString(R.string.a_tormoznoy_disk_dlya_kia_cerato)
                ),
                SearchResultItem(
                    title = cx.resources.getString(R.string.a_toyota_camry_diski_17)
                )
            )
        return live
    }

    /**
     * If either menu is empty, the result is all five default items. Otherwise favorites, posts
     * and parts always come first; penalties are added only if garageMenu has PENALTIES, and
     * checks only if topMenu has VIN_CHECK. Example: garageMenu [SERVICES, PENALTIES] with topMenu
     * [POSTS] gives favorites, posts, parts, penalties.
     */
    fun getProfileTopMenuItems(profile: ProfileData): LiveData<List<TopMenuItem>> {
        val live: MutableLiveData<List<TopMenuItem>> = MutableLiveData()
        if (profile.garageMenu.isEmpty() || profile.topMenu.isEmpty()) {
            live.value = arrayListOf(
                TopMenuItem(cx.resources.getString(R.string.favorites), 2, R.drawable.ic_profile_favorite_outlined, ""),
                TopMenuItem(cx.resources.getString(R.string.my_posts), 3, R.drawable.ic_profile_posts_outlined, ""),
                TopMenuItem(cx.resources.getString(R.string.a_moi_zapchasti), 4, R.drawable.ic_profile_posts_outlined, ""),
                TopMenuItem(cx.resources.getString(R.string.a_moi_shtrafy), 5, R.drawable.ic_my_penalties, ""),
                TopMenuItem(cx.resources.getString(R.string.a_moi_proverki), 6, R.drawable.ic_my_vin_checks, "")
            )
        } else {
            val list = ArrayList<TopMenuItem>()
            list.addAll(
                arrayListOf(
                    TopMenuItem(cx.resources.getString(R.string.favorites), 2, R.drawable.ic_profile_favorite_outlined, ""),
                    TopMenuItem(cx.resources.getString(R.string.my_posts), 3, R.drawable.ic_profile_posts_outlined, ""),
                    TopMenuItem(cx.resources.getString(R.string.a_moi_zapchasti), 4, R.drawable.ic_profile_posts_outlined, "")
                )
            )
            // The scan does not stop early. Duplicates cannot add the item twice, because the add
            // happens once after the loop.
            var hasPenalty = false
            profile.garageMenu.forEach {
                if (TopMenuType.PENALTIES == it.type) {
                    hasPenalty = true
                }
            }
            var hasChecks = false
            profile.topMenu.forEach {
                if (TopMenuType.VIN_CHECK == it.type) {
                    hasChecks = true
                }
            }
            // Penalties always come before checks, whatever order the server menus use.
            if (hasPenalty)
                list.add(TopMenuItem(cx.resources.getString(R.string.a_moi_shtrafy), 5, R.drawable.ic_my_penalties, ""))

            if (hasChecks)
                list.add(TopMenuItem(cx.resources.getString(R.string.a_moi_proverki), 6, R.drawable.ic_my_vin_checks, ""))
            live.value = list
        }
        return live
    }

    /**
     * With an empty topMenu, three defaults are returned without counts; only VIN check carries
     * the "new" string. Otherwise the server order is kept with one item per entry, so topMenu
     * [RADAR, POSTS] gives radar then posts, and a repeated type gives a repeated item.
     */
    fun getTopMenuItems(profile: ProfileData): LiveData<List<TopMenuItem>> {
        val live: MutableLiveData<List<TopMenuItem>> = MutableLiveData()
        if (profile.topMenu.isEmpty()) {
            live.value = arrayListOf(
                TopMenuItem(cx.resources.getString(R.string.posts), 0, R.drawable.sn_top_menu_posts, ""),
                TopMenuItem(cx.resources.getString(R.string.a_proverka_vin), 7, R.drawable.sn_top_menu_vin_check, "new"),
                TopMenuItem(cx.resources.getString(R.string.a_radar_kamer), 8, R.drawable.sn_top_menu_radar, "")
            )
        } else {
            val list = ArrayList<TopMenuItem>()
            profile.topMenu.forEach {
                // Server counts go into both count and counts; types other than the three handled
                // here, such as PENALTIES, are dropped.
                when (it.type) {
                    TopMenuType.POSTS -> list.add(
                        TopMenuItem(
                            cx.resources.getString(R.string.posts),
                            0,
                            R.drawable.sn_top_menu_posts,
                            "",
                            "",
                            count = it.counts,
                            counts = it.counts,
                            countsStr = it.countsStr
                        )
                    )
                    TopMenuType.VIN_CHECK -> list.add(
                        TopMenuItem(
                            cx.resources.getString(R.string.a_proverka_vin),
                            7,
                            R.drawable.sn_top_menu_vin_check,
                            "new",
                            "",
                            count = it.counts,
                            counts = it.counts,
                            countsStr = it.countsStr
                        )
                    )
                    TopMenuType.RADAR -> list.add(
                        TopMenuItem(
                            cx.resources.getString(R.string.a_radar_kamer),
                            8,
                            R.drawable.sn_top_menu_radar,
                            "",
                            "",
                            count = it.counts,
                            counts = it.counts,
                            countsStr = it.countsStr
                        )
                    )
                    else -> {}
                }
            }
            live.value = list
        }
        return live
    }

    /**
     * With an empty garageMenu, four defaults are returned in the order services, parts,
     * penalties, insurance, with no descriptions and the car not consulted. Otherwise the
     * garageMenu order is followed and each item takes its description from the car.
     */
    fun getCarTopMenuItems(profile: ProfileData, car: Car): LiveData<List<TopMenuItem>> {
        val live: MutableLiveData<List<TopMenuItem>> = MutableLiveData()
        if (profile.garageMenu.isEmpty()) {
            live.value = arrayListOf(
                TopMenuItem(
                    cx.resources.getString(R.string.services_sto),
                    5,
                    R.drawable.icon_services,
                    "",
                    "#FFFAEC"
                ),
                TopMenuItem(
                    cx.resources.getString(R.string.title_parts),
                    2,
                    R.drawable.icon_parts,
                    "",
                    ""
                ),
                TopMenuItem(
                    cx.resources.getString(R.string.onboarding_penalty),
                    1,
                    R.drawable.icon_penalties,
                    "",
                    "#FFF4F4"
                ),
                TopMenuItem(
                    cx.resources.getString(R.string.onboarding_strahovka),
                    3,
                    R.drawable.icon_insurance,
                    "",
                    "#FEF4E9"
                )
            )
        } else {
            val list = ArrayList<TopMenuItem>()
            // The two zeros fill the count slots so the car description lands in the next
            // position; unhandled types are skipped.
            profile.garageMenu.forEach {
                when (it.type) {
                    TopMenuType.SERVICES -> list.add(
                        TopMenuItem(
                            cx.resources.getString(R.string.services_sto),
                            5,
                            R.drawable.icon_services,
                            "",
                            "#FFFAEC", 0, 0, car.servicesDescription
                        )
                    )
                    TopMenuType.INSURANCE -> list.add(
                        TopMenuItem(
                            cx.resources.getString(R.string.onboarding_strahovka),
                            3,
                            R.drawable.icon_insurance,
                            "",
                            "#FEF4E9", 0, 0, car.insuranceDescription
                        )
                    )
                    TopMenuType.PARTS -> list.add(
                        TopMenuItem(
                            cx.resources.getString(R.string.title_parts),
                            2,
                            R.drawable.icon_parts,
                            "",
                            "", 0, 0, car.partsDescription
                        )
                    )
                    TopMenuType.PENALTIES -> list.add(
                        TopMenuItem(
                            cx.resources.getString(R.string.onboarding_penalty),
                            1,
                            R.drawable.icon_penalties,
                            "",
                            "#FFF4F4", 0, 0, car.penaltiesDescription
                        )
                    )
                    else -> {}
                }
            }
            live.value = list
        }
        return live
    }

    /**
     * Checks contains first, so an absent entry gives null without parsing. Unlike getDraft, this
     * does not catch a Gson parse exception, so it reaches authProfile's caller.
     */
    fun getStoredProfile(): ProfileData? {
        val preferenses = PreferenceHelper.defaultPrefs(cx)
        if (preferenses.contains("current_profile_json")) {
            val json = preferenses.getString("current_profile_json", "")
            return Gson().fromJson(json, ProfileData::class.java)
        }
        return null
    }

    /**
     * Writes the full JSON and the code under separate keys; getStoredProfile reads only the JSON
     * key.
     */
    fun storeProfile(profile: ProfileData) {
        val preferenses = PreferenceHelper.defaultPrefs(cx)
        preferenses["current_profile_json"] = Gson().toJson(profile)
        preferenses["current_profile3"] = profile.code
    }

    /**
     * On status 200, the LiveData, Session.profileData and the stored copy are updated before the
     * Task completes, so observers see the new profile first. Any other status fails with the
     * server message and leaves the cached profile untouched; a transport error fails with
     * RestException.DEFALT.
     */
    fun reloadProfileData(): Task<ProfileData> {
        return task<ProfileData> { taskSource ->
            val call = ApiCall("sn_get_my_profile")
            AvtoVseApplication.api.getProfile(call.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 200) {
                        this.profileData.value = it.profileData
                        Session.profileData = it.profileData
                        storeProfile(it.profileData)
                        taskSource.setResult(it.profileData)
                    } else {
                        taskSource.setException(RestException(it.message))
                    }
                }, {
                    taskSource.setException(RestException.DEFALT)
                })
        }
    }

    /**
     * Unlike reloadProfileData, every failure clears userData to null, so the next getAuthUser
     * call starts another reload. A 401 fails with the message "401", which callers can tell apart
     * from other server messages.
     */
    fun reloadUserData(): Task<UserData> {
        return task<UserData> { taskSource ->
            val call = ApiCall("getUser")
            AvtoVseApplication.api.getUser(call.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 200) {
                        // On 200 the user list is expected to hold at least one entry; only the
                        // first is used.
                        this.userData.value = it.list[0]
                        taskSource.setResult(it.list[0])
                    } else if (it.status == 401) {
                        this.userData.value = null
                        taskSource.setException(RestException("401"))
                    } else {
                        this.userData.value = null
                        taskSource.setException(RestException(it.message))
                    }
                }, {
                    this.userData.value = null
                    taskSource.setException(RestException.DEFALT)
                })
        }
    }

    /**
     * This and the following methods each build a closure object with their arguments and pass it
     * to task(); the request logic is in those closures.
     */
    fun changeCity(city_id: Int): Task<FeedPostLikeModel> {
        return task(CommonDataRepositoryChangeCityClosure(city_id))
    }

    fun checkSMS(phone: String, code: String, service: String, deviceID: String, referrer: String): Task<RegisterModel> {
        // The closure also receives this repository, like the other sign-in and registration
        // closures below.
        return task(CommonDataRepositoryCheckSMSClosure(phone, code, service, deviceID, referrer, this))
    }

    fun checkUsername(username: String): Task<ProfileModel> {
        return task(CommonDataRepositoryCheckUsernameClosure(username))
    }

    fun genericRestorePassword(genericID: String, fingerprint: String, force: Boolean, referrer: String): Task<RegisterModel> {
        // The closure takes force before fingerprint, unlike this method's parameter order.
        return task(CommonDataRepositoryGenericRestorePasswordClosure(genericID, force, fingerprint, referrer, this))
    }

    fun genericSetPassword(restoreCode: String, password: String, fingerprint: String): Task<RegisterModel> {
        return task(CommonDataRepositoryGenericSetPasswordClosure(restoreCode, password, fingerprint, this))
    }

    fun genericSignIn(genericID: String, password: String, fingerprint: String, referrer: String): Task<RegisterModel> {
        return task(CommonDataRepositoryGenericSignInClosure(genericID, password, fingerprint, referrer, this))
    }

    fun genericSignUP(genericID: String, name: String, fingerprint: String, referrer: String): Task<RegisterModel> {
        return task(CommonDataRepositoryGenericSignUPClosure(genericID, name, fingerprint, referrer, this))
    }

    fun getInsuranceCompanies(page: Int): Task<ServiceCompanyResponse> {
        return task(CommonDataRepositoryGetInsuranceCompaniesClosure(page))
    }

    fun getNotification(type: String): Task<Int> {
        return task(CommonDataRepositoryGetNotificationClosure(type))
    }

    fun getStoriesForPage(page: String): Task<List<String>> {
        return task(CommonDataRepositoryGetStoriesForPageClosure(page))
    }

    fun getUsersCount(): Task<Int> {
        // Passed by name without construction, unlike the closures that take arguments, because
        // this call has no parameters.
        return task(CommonDataRepositoryGetUsersCountClosure)
    }

    fun getVinCheckPrices(): Task<VinCheckPriceModel> {
        return task(CommonDataRepositoryGetVinCheckPricesClosure)
    }

    fun installInfo(fingerprint: String, referrer: String, appInstallTime: Long, referrerClickTime: Long): Task<Boolean> {
        return task(CommonDataRepositoryInstallInfoClosure(fingerprint, referrer, appInstallTime, referrerClickTime))
    }

    fun loadProfileData(nickname: String): Task<ProfileData> {
        return task(CommonDataRepositoryLoadProfileDataClosure(nickname))
    }

    fun saveProfileData(profile: ProfileData): Task<Boolean> {
        return task(CommonDataRepositorySaveProfileDataClosure(profile))
    }

    fun sendSMS(phone: String, service: String, deviceID: String, referrer: String): Task<ServerResponse> {
        return task(CommonDataRepositorySendSMSClosure(phone, service, deviceID, referrer, this))
    }

    fun signInAsGuest(fingerprint: String, city_id: Int): Task<RegisterModel> {
        return task(CommonDataRepositorySignInAsGuestClosure(fingerprint, city_id, this))
    }

    fun signInWithFacebook(token: String, userID: String, appID: String, referrer: String): Task<RegisterModel> {
        // The closure takes appID first, then token and userID, unlike this method's parameter
        // order.
        return task(CommonDataRepositorySignInWithFacebookClosure(appID, token, userID, referrer, this))
    }

    fun signInWithGoogle(token: String, email: String, referrer: String): Task<RegisterModel> {
        return task(CommonDataRepositorySignInWithGoogleClosure(token, email, referrer, this))
    }

    fun subscribe(nickname: String, subscribe: Boolean): Task<Boolean> {
        // The closure takes the subscribe flag before the nickname, the reverse of this method's
        // parameters.
        return task(CommonDataRepositorySubscribeClosure(subscribe, nickname))
    }

    fun universalSearch(searchText: String, page: Int): Task<SearchResultDataModel> {
        return task(CommonDataRepositoryUniversalSearchClosure(searchText, page))
    }

    /**
     * Overload of the search above; the type narrows the search to one result kind and uses a
     * separate closure.
     */
    fun universalSearch(searchText: String, type: SearchResultItemType, page: Int): Task<SearchResultDataModel> {
        return task(CommonDataRepositoryUniversalSearchByTypeClosure(searchText, type, page))
    }
}
