/*
 * Holds four display strings for a short summary of a parts filter.
 */
package smf.kupiavto.model

data class PartsMiniFilterData (
    var brandTitle: String = "",
    var modelTitle: String = "",
    var years: String = "",
    var cityTitle: String = ""
)
