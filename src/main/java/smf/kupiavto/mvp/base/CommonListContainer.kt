/*
 * Bundles one list entry: a CommonListType tag plus nullable slots for each model it may carry,
 * all null by default, so callers fill only the fields they need.
 */
package smf.kupiavto.mvp.base

import java.io.Serializable
import smf.kupiavto.model.Banner
import smf.kupiavto.model.Notification
import smf.kupiavto.model.Parts
import smf.kupiavto.model.Post
import smf.kupiavto.model.Review
import smf.kupiavto.model.Service
import smf.kupiavto.mvp.sn.models.PhaetonPart
import smf.kupiavto.mvp.sn.models.ProfileData

/**
 * Being Serializable, every non-null model in these fields must also be serializable, or
 * serializing the whole entry fails at runtime.
 */
data class CommonListContainer (

    var type: CommonListType = CommonListType.NONE,
    val parts: Parts? = null,
    val phaetonParts: PhaetonPart? = null,
    val notification: Notification? = null,
    val post: Post? = null,
    val service: Service? = null,
    val banner: Banner? = null,
    var review: Review? = null, //не final
    val profile: ProfileData? = null,
    var isActive: Boolean = false //активен ли

) : Serializable
