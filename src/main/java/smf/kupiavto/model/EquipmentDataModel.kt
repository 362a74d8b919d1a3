package smf.kupiavto.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Модель данных для списка комплектации
 */
data class EquipmentDataModel(
    @SerializedName("command") val command: String? = "",
    @SerializedName("status") val status: Int? = 0,
    @SerializedName("message") val message: String = "",
    @SerializedName("specificationCategories") val specificationCategories: ArrayList<CarEquipmentSpecificationCategory> = arrayListOf(),
    @SerializedName("equipmentCategories") val equipmentCategories: ArrayList<CarEquipmentCategory> = arrayListOf(),
    @SerializedName("totalCount") val totalCount: Int? = 0,
    @SerializedName("currentPage") val currentPage: Int? = 0,
    @SerializedName("perPage") val perPage: Int? = 0
) : Serializable
