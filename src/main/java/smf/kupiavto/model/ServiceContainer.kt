/*
 * Pairs an integer type with several nullable payloads, such as a service, a profile, a block, a
 * notification and filter data.
 */
package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import smf.kupiavto.modelData.dto.filters.CompanyFilterDto
import smf.kupiavto.mvp.sn.models.ProfileData

/**
 * The var fields can change after construction, while service, profile and servicesBlock have no
 * defaults and must be passed, even as null.
 */
data class ServiceContainer(
    @SerializedName("type")
    var type: Int = 0,
    val service: ServiceCompany?,
    val profile: ProfileData?,
    val servicesBlock: ServiceCompanyBlock?,
    val notification: Notification? = null,
    var refresh: Boolean? = null,
    var postCount: Int = 0,
    var miniFilterData: MiniFilterData? = null,
    var companyListFilter: CompanyFilterDto? = null,
    var id: Int = 0
): Serializable
