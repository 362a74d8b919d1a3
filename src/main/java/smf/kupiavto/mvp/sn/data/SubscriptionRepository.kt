/*
 * Wraps social-network API calls for likers, followers, follows and follow toggles as Play
 * Services Tasks. Each method builds a JSON payload with ApiCall, runs the Rx request on the IO
 * scheduler and completes the task source supplied by task on the main thread. The list methods
 * fail the Task on any non-200 status, while the follow toggles report such a status as a false
 * result. A stream error fails every Task with RestException.DEFALT. The class holds no state, so
 * calls can be made in any order.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.Task
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.common.task
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostLikeModel
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.ProfileModel
import smf.kupiavto.mvp.sn.models.SubscriptionModel

/** A data repository providing subscription/follow operations. */
class SubscriptionRepository {

  /**
   * Each page of likers is fixed at 15 entries, and page is passed to the server as given.
   */
  fun getPostLikers(post: FeedPost, page: Int): Task<FeedPostLikeModel> = task { taskSource ->

    val payload = ApiCall("sn_get_likes").addParameter("code", post.code)
        .addParameter("page", page).addParameter("perPage", 15).payload()

    // Because of observeOn, setResult and setException run on the main thread, so the Task
    // completes there.
    AvtoVseApplication.api.getLikes(payload).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ response ->
          if (response.status == 200) {
            taskSource.setResult(response)
          } else {
            // A non-200 status fails the Task with the server's own message, while transport or
            // parsing errors get the generic DEFALT exception instead.
            taskSource.setException(RestException(response.message))
          }
        }, { taskSource.setException(RestException.DEFALT) })

  }

  /**
   * Uses the same getSubscriptions endpoint as the method below, and only the command string
   * differs, so both yield SubscriptionModel.
   */
  fun getSubscribers(profile: ProfileData, page: Int): Task<SubscriptionModel> =
      task { taskSource ->

        val payload = ApiCall("sn_get_subscribers").addParameter("nickName", profile.nickname)
            .addParameter("page", page).addParameter("perPage", 15).payload()

        AvtoVseApplication.api.getSubscriptions(payload).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
              if (response.status == 200) {
                taskSource.setResult(response)
              } else {
                taskSource.setException(RestException(response.message))
              }
            }, { taskSource.setException(RestException.DEFALT) })

      }

  fun getSubscriptions(profile: ProfileData, page: Int): Task<SubscriptionModel> =
      task { taskSource ->

        val payload = ApiCall("sn_get_subscriptions").addParameter("nickName", profile.nickname)
            .addParameter("page", page).addParameter("perPage", 15).payload()

        AvtoVseApplication.api.getSubscriptions(payload).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
              if (response.status == 200) {
                taskSource.setResult(response)
              } else {
                taskSource.setException(RestException(response.message))
              }
            }, { taskSource.setException(RestException.DEFALT) })

      }

  /**
   * The flag picks the command: for example, subscribe = false sends sn_un_subscribe_from_profile
   * for the given nickname.
   */
  fun subscribe(nickname: String, subscribe: Boolean): Task<Boolean> = task { taskSource ->

    val command = if (subscribe) "sn_subscribe_to_profile" else "sn_un_subscribe_from_profile"
    val payload = ApiCall(command).addParameter("nickName", nickname).payload()

    // The getProfile endpoint is used here only for its status, and the response body is
    // discarded.
    AvtoVseApplication.api.getProfile(payload).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
          if (response.status == 200) {
            taskSource.setResult(true)
          } else {
            // A rejected request still completes successfully with false, so callers must check
            // the value rather than rely on failure listeners.
            taskSource.setResult(false)
          }
        }, { taskSource.setException(RestException.DEFALT) })

  }

  fun subscribeTag(tagCode: String, subscribe: Boolean): Task<Boolean> = task { taskSource ->

    val command = if (subscribe) "sn_subscribe_to_profile" else "sn_un_subscribe_from_profile"
    // Identifies the target by a code parameter rather than nickName.
    val payload = ApiCall(command).addParameter("code", tagCode).payload()

    AvtoVseApplication.api.getProfile(payload).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
          if (response.status == 200) {
            taskSource.setResult(true)
          } else {
            taskSource.setResult(false)
          }
        }, { taskSource.setException(RestException.DEFALT) })

  }

}
