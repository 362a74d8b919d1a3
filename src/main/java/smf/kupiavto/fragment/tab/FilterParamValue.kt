/*
 * A single filter choice that pairs a numeric id with its title.
 */
package smf.kupiavto.fragment.tab

data class FilterParamValue(var id:Int,
                            var title:String) {}
