package smf.kupiavto.model

/**
 * Данные для быстрого фильтра
 */
data class MiniFilterData(
    var carType: String = "AUTOMOBILE",
    var brandTitle: String = "",
    var brandId: Long = 0,
    var modelTitle: String = "",
    var modelId: Long = 0,
    var years: String = "",
    var cityTitle: String = "",
    var cityId: Long = 0,
    var carStateTitle: String = "",
    var prices: String = "",
    var gasolineTypeTitle: String = "",
    var transmissionTypeTitle: String = "",
    var wheelTypeTitle: String = "",
    var carBodyTitle: String = "",
    var generationTitle: String = "",
    var generationId: Long = 0,

    var categoryTitle: String = "",
    var serviceCategoryTitle: String = "",
    var priceFrom: Int = 0,
    var priceTo: Int = 0,

    // Поисковый запрос
    var searchText: String = "",
    var searchRubric: String = "",
    var searchNear: Boolean = false,
    var sortOrder: String = "",

    // Результаты поиска
    var totalCount: Int = 0,
    var searchCompleted: Boolean = false
)
