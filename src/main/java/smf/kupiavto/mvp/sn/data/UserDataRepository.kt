/*
 * Keeps the signed-in user's account and social profile in two shared LiveData holders and builds
 * fixed menu lists for the UI. The getAuth methods return those same holders at once. When the
 * cached value is missing or looks empty, they first start a reload whose response later updates
 * the holder on the main thread, so observers must expect a null or stale first value. The menu
 * methods make a new LiveData on each call, filled with labels read from application resources.
 * Network errors from either reload are swallowed and leave the holders unchanged.
 */
package smf.kupiavto.mvp.sn.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.UserData
import smf.kupiavto.mvp.sn.models.CreatePostActionItem
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.TopMenuItem

/** Repository provides current user data */
class UserDataRepository {

  /**
   * Shared by every caller of getAuthUser. It is set to null after a 401 so that the next call
   * reloads it.
   */
  val userData = MutableLiveData<UserData>()
  val profileData = MutableLiveData<ProfileData>()

  /**
   * A profile counts as not loaded when it is null or its nickname is null or empty. In both cases
   * a request is sent, and the holder is returned before that request completes.
   */
  fun getAuthProfile(): LiveData<ProfileData> {
    if (profileData.value != null) {
      if (profileData.value?.nickname.isNullOrEmpty()) reloadProfileData()
    } else {
      reloadProfileData()
    }
    return profileData
  }

  fun getAuthUser(): LiveData<UserData> {
    if (userData.value != null) {
      // An identifier of 0 is treated as an unloaded user and triggers a fresh request.
      if (userData.value?.identifier == 0) reloadUserData()
    } else {
      reloadUserData()
    }
    return userData
  }

  /**
   * Ids 1 to 5 identify the actions in display order, and every item gets 0 as its last argument.
   */
  fun getCreatePostActions(): LiveData<List<CreatePostActionItem>> {
    val data = MutableLiveData<List<CreatePostActionItem>>()
    data.value = arrayListOf(
        CreatePostActionItem(AvtoVseApplication.cx.resources.getString(R.string.a_dobaviti_foto),
            1, R.drawable.ic_sn_add_photo, 0),
        CreatePostActionItem(AvtoVseApplication.cx.resources.getString(R.string.a_dobaviti_video),
            2, R.drawable.ic_sn_add_video, 0),
        CreatePostActionItem(AvtoVseApplication.cx.resources.getString(R.string.a_dobaviti_mesto),
            3, R.drawable.ic_sn_add_place, 0),
        CreatePostActionItem(
            AvtoVseApplication.cx.resources.getString(R.string.a_otmetiti_polizovatelya), 4,
            R.drawable.ic_sn_add_user, 0),
        CreatePostActionItem(AvtoVseApplication.cx.resources.getString(R.string.a_otmetiti_avto), 5,
            R.drawable.ic_sn_add_car, 0))
    return data
  }

  /**
   * A fresh list is built on each call. Ids 1 to 5 follow the order shown, and every item gets an
   * empty string as its last argument.
   */
  fun getTopMenuItems(): LiveData<List<TopMenuItem>> {
    val data = MutableLiveData<List<TopMenuItem>>()
    data.value = arrayListOf(TopMenuItem(AvtoVseApplication.cx.resources.getString(R.string.onboarding_penalty), 1,
        R.drawable.icon_penalties_circled, ""),
        TopMenuItem(AvtoVseApplication.cx.resources.getString(R.string.title_parts), 2, R.drawable.icon_parts_circled,
            ""),
        TopMenuItem(AvtoVseApplication.cx.resources.getString(R.string.onboarding_strahovka), 3,
            R.drawable.icon_insurance_circled, ""),
        TopMenuItem(AvtoVseApplication.cx.resources.getString(R.string.a_prodazha), 4, R.drawable.icon_posts_circled,
            ""),
        TopMenuItem(AvtoVseApplication.cx.resources.getString(R.string.onboarding_uslugi), 5,
            R.drawable.icon_services_circled, ""))

    return data
  }

  fun reloadProfileData() {
    val jsAuth = JSONObject()
    val params = JSONObject()
    // Builds {"params": {}, "command": "sn_get_my_profile"} by hand instead of through ApiCall.
    try {
      jsAuth.put("params", params)
      jsAuth.put("command", "sn_get_my_profile")
    } catch (e: JSONException) {
      e.printStackTrace()
    }

    val payload = jsAuth.toString()

    // Returning to the main thread is required because LiveData.value may only be set there.
    AvtoVseApplication.api.getProfile(payload).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ response ->
          if (response.status == 200) {
            profileData.value = response.profileData
          } else {
            // Any non-200 status stores an empty ProfileData. If its nickname is empty, the next
            // getAuthProfile call requests the profile again.
            profileData.value = ProfileData()
          }
        }, { })
  }

  fun reloadUserData() {
    val jsAuth = JSONObject()
    val params = JSONObject()
    try {
      jsAuth.put("params", params)
      jsAuth.put("command", "getUser")
    } catch (e: JSONException) {
      e.printStackTrace()
    }

    val payload = jsAuth.toString()

    AvtoVseApplication.api.getUser(payload).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ response ->
          if (response.status == 200) {
            // Only the first user in the response list is kept.
            userData.value = response.list[0]
          } else if (response.status == 401) {
            // On a 401, clearing the value sends null to observers and makes the next getAuthUser
            // call reload. Other non-200 statuses leave the previous user in place.
            userData.value = null
          }
        }, { })
  }

}
